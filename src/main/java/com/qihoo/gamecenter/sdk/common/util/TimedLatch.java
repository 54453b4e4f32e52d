package com.qihoo.gamecenter.sdk.common.util;

/**
 * A latch that counts holders and can be stopped. {@link #acquire()} adds a holder,
 * {@link #release()} (or {@link #countDown()}) takes one away; {@link #await(long)} waits until no
 * holder is left, the latch is stopped, or the time is up. {@link #stop()} (or {@link #done()})
 * ends the latch for good and wakes every waiter.
 */
public class TimedLatch {
	private int count = 0;
	private boolean stopped = false;

	public synchronized void acquire() {
		count++;
	}

	public synchronized void release() {
		if (count > 0) {
			count--;
		}
		notifyAll();
	}

	public void countDown() {
		release();
	}

	public synchronized boolean isPending() {
		return count > 0;
	}

	/**
	 * Returns without saying why it woke, so callers check isPending or isStopped. A timeout of 0
	 * or less returns at once.
	 */
	public synchronized void await(long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		long left = timeoutMillis;
		while (count > 0 && !stopped && left > 0) {
			try {
				wait(left);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set for the caller and gives up waiting.
				Thread.currentThread().interrupt();
				return;
			}
			// wait can wake early, so the time left is worked out again from the fixed end.
			left = end - System.currentTimeMillis();
		}
	}

	public synchronized void stop() {
		stopped = true;
		notifyAll();
	}

	public void done() {
		stop();
	}

	public synchronized boolean isStopped() {
		return stopped;
	}
}

package com.qihoo.gamecenter.sdk.pay.task;

import android.os.SystemClock;

/**
 * The SMS code's resend timer of an order, as the pay server gave it: the order, the interval
 * (seconds) and when the code was sent, so the SMS box counts down with the server.
 */
public enum SmsCountdownHelper {
	INSTANCE;

	private String orderId;
	private int interval;
	private long sentAt;

	public void format(String orderId, int interval, String message) {
		this.orderId = orderId;
		this.interval = interval;
		// The clock counts from boot, so changing the device's time doesn't move the countdown.
		this.sentAt = SystemClock.elapsedRealtime();
	}

	public void start(String orderId, int interval, String message) {
		format(orderId, interval, message);
	}

	/** Seconds left until the last order's code may be sent again, 0 when none is waiting. */
	public int secondsLeft() {
		// Elapsed time is truncated to whole seconds. An interval of 60 with 2500 ms gone leaves
		// 60 - 2 = 58.
		long left = interval - (SystemClock.elapsedRealtime() - sentAt) / 1000;
		// This is 0 before any start, because orderId is still null, and 0 once the interval has
		// run out.
		return orderId != null && left > 0 ? (int) left : 0;
	}
}

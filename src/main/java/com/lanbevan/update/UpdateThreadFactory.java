/*
 * Names each query-pool thread "updatethread#N", with N starting at 1. The atomic counter keeps
 * names distinct even when threads are created concurrently.
 */
package com.lanbevan.update;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程创建工厂
 * 
 * 
 */
class UpdateThreadFactory implements ThreadFactory {

	final ThreadPool pool;
	private final AtomicInteger counter;

	UpdateThreadFactory(ThreadPool pool) {
		this.pool = pool;
		counter = new AtomicInteger(1);
	}

	@Override
	public Thread newThread(Runnable runnable) {
		String name = "updatethread#" + counter.getAndIncrement();
		return new Thread(runnable,name);
	}


}

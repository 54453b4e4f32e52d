/*
 * Wraps the executor used for update queries. It has two core threads and a maximum of four.
 * Because allowCoreThreadTimeOut is on, even core threads end after 10 idle seconds.
 */
package com.lanbevan.update;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 查询线程池
 * 
 * 
 */
public class ThreadPool {
	private ThreadFactory threadFactory = null;
	private ThreadPoolExecutor executor;
	public ThreadPool(){

		threadFactory = new UpdateThreadFactory(this);
		// With an unbounded LinkedBlockingQueue the executor never creates more than the two core
		// threads; any extra queries wait in the queue.
		executor = new ThreadPoolExecutor(2, 4, 10, TimeUnit.SECONDS, new LinkedBlockingQueue(),threadFactory);
		executor.allowCoreThreadTimeOut(true);
	}

	public ExecutorService getExecutor(){
		return executor;
	}

}

package com.qihoo.gamecenter.sdk.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps callbacks under a long id, so that only the id travels in an intent ("callback_id").
 * Ids start at 1: a missing extra (read as 0) finds nothing.
 */
public class CallbackRegistry {
	private static final AtomicLong nextId = new AtomicLong();
	private static final Map<Long, IDispatcherCallback> callbacks = Collections
			.synchronizedMap(new HashMap<Long, IDispatcherCallback>());

	public static long register(IDispatcherCallback callback) {
		long id = nextId.incrementAndGet();
		callbacks.put(id, callback);
		return id;
	}

	public static IDispatcherCallback get(long id) {
		return callbacks.get(id);
	}

	public static void removeCallback(long id) {
		callbacks.remove(id);
	}
}

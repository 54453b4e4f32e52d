package com.qihoo.gamecenter.sdk.common;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CallbackRegistryTest {

	@Test
	public void aRegisteredCallbackIsFoundByItsIdUntilRemoved() {
		IDispatcherCallback callback = new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
			}
		};
		long id = CallbackRegistry.register(callback);
		// An intent without "callback_id" reads 0, which must find nothing.
		assertNotEquals(0L, id);
		assertNull(CallbackRegistry.get(0L));
		// The same instance is looked up, not a copy.
		assertSame(callback, CallbackRegistry.get(id));
		CallbackRegistry.removeCallback(id);
		// After removal the same id finds nothing.
		assertNull(CallbackRegistry.get(id));
		// A game may pass no callback to invokeActivity: it still gets an id of its own.
		long noCallback = CallbackRegistry.register(null);
		assertNotEquals(id, noCallback);
		assertNull(CallbackRegistry.get(noCallback));
	}
}

/*
 * Stand-in for the vendor's push client (com.qihoo.pushsdk.cx.PushClientAgent), a separate product
 * that can't be had here. It reaches no server: start() keeps the app's context, and a message that
 * a test or the example injects with deliver() goes, as a pushed one would, to the service the app
 * registered.
 */
package com.qihoo.pushsdk.cx;

import android.content.Context;
import android.content.Intent;

import com.qihoo.manufacturer.PushIntentService;

public class PushClientAgent {
	private static final PushClientAgent INSTANCE = new PushClientAgent();

	private Class<? extends PushIntentService> serviceClass;
	private Context context;

	public static PushClientAgent getInstance() {
		return INSTANCE;
	}

	public void registerPushIntentService(Class<? extends PushIntentService> cls) {
		serviceClass = cls;
	}

	/** The real client may reset its channel; this one has none. */
	public void setNeedRestart(boolean needRestart) {
	}

	public void start(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/** A pass-through message arrives: the registered service is started with it. False before start. */
	public boolean deliver(String messageId, String content) {
		if (context == null || serviceClass == null) {
			return false;
		}
		context.startService(new Intent(context, serviceClass).putExtra("message_id", messageId).putExtra("content", content));
		return true;
	}
}

/*
 * Stand-in for the vendor push client's service (com.qihoo.manufacturer.PushIntentService), part of
 * a separate product that can't be had here. The app registers its subclass with PushClientAgent;
 * the client starts it with each message it receives (PushClientAgent.deliver), and the service
 * hands the message to onReceivePassThroughMessage.
 */
package com.qihoo.manufacturer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class PushIntentService extends Service {
	public abstract void onConnected();

	public abstract void onDisconnected();

	public abstract void onNotificationMessageClicked(PushMessageModel model);

	public abstract void onReceivePassThroughMessage(PushMessageModel model);

	public abstract void onSetAlias(PushMessageModel model);

	public abstract void onToken(PushMessageModel model);

	public abstract void onExtra(Intent intent, PushMessageModel model);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("content")) {
			PushMessageModel model = new PushMessageModel();
			model.messageId = intent.getStringExtra("message_id");
			model.content = intent.getStringExtra("content");
			onReceivePassThroughMessage(model);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

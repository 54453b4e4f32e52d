package com.qihoo.gamecenter.gamepush.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A click on a push notification BizEnter posted: PushClickHandler does what the message asks. */
public class DoPushNotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A new PushClickHandler handles each click; the intent carries the extras BizEnter put
		// in.
		new PushClickHandler().handleClick(context, intent, true);
	}
}

package com.qihoo.gamecenter.sdkdownload.utils.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The download engine's notifications: a {@link Notification.Builder} on the engine's own channel
 * (Android 8 and later show no notification without one).
 */
public class CompatNotification {
	private static final String CHANNEL_ID = "sdk_download";

	public static class Builder extends Notification.Builder {
		public Builder(Context context) {
			super(context);
			// Below API 26 there are no channels and setChannelId does not exist.
			if (Build.VERSION.SDK_INT >= 26) {
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Creating a channel whose id already exists only updates it, so each builder may
				// call this; low importance makes no sound.
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
				setChannelId(CHANNEL_ID);
			}
		}
	}
}

package com.qihoo.gamecenter.gamepush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.gamepush.notification.DoPushNotificationReceiver;
import com.qihoo.gamecenter.gamepush.notification.model.PushMessageInfo;
import com.qihoo.gamecenter.gamepush.notification.sounds.DownloadCallback;
import com.qihoo.gamecenter.gamepush.notification.sounds.SoundDownloadTask;
import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdkdownload.utils.notification.CompatNotification;

import java.io.File;
import java.util.HashMap;

/**
 * A pass-through push message: parsed into a PushMessageInfo and shown as a notification (with its
 * sound, fetched first, when it names one) whose click goes to DoPushNotificationReceiver with the
 * extras PushClickHandler reads. A body that doesn't parse shows nothing.
 */
public class BizEnter {
	private static final String TAG = "BizEnter";

	/**
	 * isHost changes only the log line. callback may be null.
	 */
	public void handlePushMessage(final Context context, String pushId, String content, boolean isHost, final EventReporter.HostPluginBizDataCallback callback) {
		final PushMessageInfo info = PushMessageInfo.parse(pushId, content);
		if (context == null || info == null) {
			Logger.debug(TAG, "push message not shown: ", pushId);
			return;
		}
		Logger.debug(TAG, (isHost ? "host" : "plug-in") + " shows push message ", pushId);
		// Without a sound the notification is shown at once. Otherwise it is shown when the
		// download calls back, and a null path shows it without sound.
		if (TextUtils.isEmpty(info.getSoundUrl())) {
			show(context, info, null, callback);
		} else {
			new SoundDownloadTask(context, null, new DownloadCallback() {
				@Override
				public void onResult(String path) {
					show(context, info, path, callback);
				}
			}).execute(info.getSoundUrl());
		}
	}

	private void show(Context context, PushMessageInfo info, String soundPath, EventReporter.HostPluginBizDataCallback callback) {
		Intent click = new Intent(context, DoPushNotificationReceiver.class);
		// These extra keys must match the ones PushClickHandler reads.
		click.putExtra("pushid", info.getPushId());
		click.putExtra("pushid.action", info.getAction());
		click.putExtra("pushid.packagename", info.getPackageName());
		click.putExtra("push.activity", info.getActivity());
		click.putExtra("push.webview.url", info.getUrl());
		click.putExtra("push.webview.download.url", info.getDownloadUrl());
		click.putExtra("push.notification.pkg.pname", context.getPackageName());
		click.putExtra("sdk.pushid", info.getSdkPushId());
		// Sent as a string, for example type 3 becomes "3".
		click.putExtra("sdk.push.type", info.getPushType() + "");
		// pushId must not be null. The same message id reuses the notification and request code,
		// so a repost replaces the earlier one; different ids whose hashes collide do the same.
		int id = info.getPushId().hashCode();
		// UPDATE_CURRENT lets a repost with the same id refresh the extras. IMMUTABLE is required
		// for PendingIntents when targeting API 31 or higher.
		PendingIntent pending = PendingIntent.getBroadcast(context, id, click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = new CompatNotification.Builder(context).setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setSmallIcon(DisplayUtil.getDrawableId("qihoo360_a_orange_icon", context, true))
				.setContentTitle(info.getTitle()).setContentText(info.getMessage()).setContentIntent(pending);
		if (soundPath != null) {
			builder.setSound(Uri.fromFile(new File(soundPath)));
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
		// Reported as status 1 only after notify has been called; nothing is reported without a
		// callback.
		if (callback != null) {
			HashMap param = new HashMap();
			param.put("pushid", info.getPushId());
			param.put("pushtype", info.getPushType() + "");
			param.put("push_sdk_id", info.getSdkPushId());
			callback.reportPushStatus(context, info.getSdkPushId(), 1L, param);
		}
	}
}

/*
 * Shows, updates and cancels one status-bar notification for an update download, always under
 * UPDATE_NOTIFICATION_ID, so a new post replaces the previous one. The public entry points
 * notifyDownloadProgress and notifyUpdateResult turn their arguments into a title, text and
 * progress. They then call the private builders, which fill a NotificationBuilder and post the
 * result through NotificationManager. Progress is drawn as a real bar on API 16 and above and as a
 * percentage appended to the text below that. Errors in the public methods are caught and logged
 * only in debug builds.
 */
package com.lanbevan.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lanbevan.utils.LogUtils;

public class NotificationHelper {

	private static final int UPDATE_NOTIFICATION_ID = 428344597;
	/**
	 * Action of the broadcast used as the progress notification's content intent.
	 */
	private static final String UPDATE_NULL_ACTION = "com.qihoo.update.action_NULL";

	/**
	 * Posts an ongoing notification; an empty title or content leaves that field unset.
	 */
	private static void showNotification(Context context,String title,String content , PendingIntent pi) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationBuilder builder = new NotificationBuilder(context);
        builder.setWhen(System.currentTimeMillis())
        	.setOngoing(true)
			.setSmallIcon(context.getApplicationInfo().icon);

        if(!TextUtils.isEmpty(title)){
        	builder.setTitle(title);
        }

        if(!TextUtils.isEmpty(content)){
        	builder.setText(content);
        }

		builder.setContentIntent(pi);
        // Cancelling before notify removes the previous notification entirely instead of updating
        // it in place.
        manager.cancel(UPDATE_NOTIFICATION_ID);
        Notification result = builder.build();
		// When build returns null, nothing is posted and only debug builds log it.
		if (null != result) {
			manager.notify(UPDATE_NOTIFICATION_ID, result);
		} else {
			if (LogUtils.isDebug()) {
				Log.e("NotificationHelper", "Can not get Notification");
			}
		}
	}


    /**
     *
     * @param context Context
     * @param title 标题
     * @param content 描述
     * @param pi PendingIntent
     * @param progress 当前进度
     * @param max  最大长度
     * @param indeterminate 模糊进度
     */
	static void showProgressNotification(Context context,String title,String content , PendingIntent pi ,int progress,int max, boolean indeterminate) {
        // Below API 16 progress is drawn as text. content is used only on that path, and the API
        // 16 and above branch shows the title and the bar.
        if(Build.VERSION.SDK_INT < 16){
            showProgressNotificationLegacy(context,title,content,pi,progress,max,indeterminate);
        }else{
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationBuilder builder = new NotificationBuilder(context);
            builder.setWhen(System.currentTimeMillis())
                    .setOngoing(false)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true);

            if(!TextUtils.isEmpty(title)){
                builder.setTitle(title);
            }

            // Argument order is max, progress, indeterminate, matching
            // Notification.Builder.setProgress.
            builder.setProgress(max,progress,indeterminate);

            builder.setContentIntent(pi);
            Notification result = builder.build();
            if (null != result) {
                manager.notify(UPDATE_NOTIFICATION_ID, result);
            } else {
                if (LogUtils.isDebug()) {
                    Log.e("NotificationHelper", "Can not get Notification");
                }
            }
        }
	}

    /**
     * 进度条通知 使用文字模拟进度条
     */
    private static void showProgressNotificationLegacy(Context context,String title,String content , PendingIntent pi ,int progress,int max, boolean indeterminate) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationBuilder builder = new NotificationBuilder(context);
        builder.setOngoing(false)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);

        if(!TextUtils.isEmpty(title)){
            builder.setTitle(title);
        }

        if(!TextUtils.isEmpty(content)){
            // A percentage is appended only for a determinate bar with a positive max; e.g.
            // progress 2, max 3 gives 66.67, formatted by "%.0f%%" as "67%", so the text becomes
            // content + " 67%".
            if(!indeterminate && max > 0){
                content = content + " " + String.format("%.0f%%",( (float)progress / max * 100));
            }
            builder.setText(content);
        }
        builder.setContentIntent(pi);
        Notification result = builder.build();
        if (null != result) {
            manager.notify(UPDATE_NOTIFICATION_ID, result);
        } else {
            if (LogUtils.isDebug()) {
                Log.e("NotificationHelper", "Can not get Notification");
            }
        }
    }

	private static void cancelNotification(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(UPDATE_NOTIFICATION_ID);
	}

    /**
     * 显示通知栏错误信息
     * @param isclose 是否关闭通知栏提示
     */
	public static void notifyUpdateResult(Context context , String name,boolean isclose){
		try {
			if(isclose){
				cancelNotification(context);
			}else{
                // A null name becomes "", and the empty check in showNotification then leaves the
                // title unset; the failure notice has no content intent.
                name = TextUtils.isEmpty(name) ? "" : name;
                showNotification(context,name,"更新失败",null);
			}
		} catch (Throwable t) {
			if (LogUtils.isDebug()) {
				Log.e("NotificationHelper", "notifyDownloadProgress", t);
			}
		}
	}


	public static void notifyDownloadProgress(Context context , String title , long current, long max) {
		try {
            String notifyTitle = title + "正在更新";
            String content = String.format("正在下载%s",TextUtils.isEmpty(title) ? "" : title);
			// The request code is the current time truncated to int, and the intent carries only
			// UPDATE_NULL_ACTION, which nothing in this class receives.
			PendingIntent pi = PendingIntent.getBroadcast(context,
					(int) System.currentTimeMillis(), new Intent(
							UPDATE_NULL_ACTION),
					PendingIntent.FLAG_UPDATE_CURRENT);
            // An unknown size or no bytes yet gives an indeterminate bar; otherwise the percent is
            // computed in float, e.g. current 512, max 2048 gives (int)(100.0F * 512 / 2048) = 25.
            if(max <= 0 || current  <= 0){
                showProgressNotification(context,notifyTitle,content,pi,0,100,true);
            }else{
                showProgressNotification(context,notifyTitle,content,pi,(int)(100.0F * current / max),100,false);
            }

		} catch (Throwable t) {
			if (LogUtils.isDebug()) {
				Log.e("NotificationHelper", "notifyDownloadProgress", t);
			}
		}
	}

}

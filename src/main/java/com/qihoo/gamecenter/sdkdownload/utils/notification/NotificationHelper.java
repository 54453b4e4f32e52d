/*
 * Posts and removes status-bar notifications for downloads, keyed by a pushid. The pushid is
 * mapped to an int id, so later calls for the same pushid replace or cancel the same notification.
 * notifyProgress turns byte counts into a 0–100 value and passes it to showProgressNotification.
 * On API 16 and above that method posts an ongoing progress-bar notification; below 16 it falls
 * back to a text-only form. notifyDownloadProgress either shows a plain dismissable notification
 * or, when completed, removes it. Both public entry points catch every Throwable and log it only
 * in debug builds.
 */
package com.qihoo.gamecenter.sdkdownload.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdkdownload.utils.DebugUtil;

public class NotificationHelper {
	/**
	 * Posts an auto-cancelling notification, so a click dismisses it. Any notification already
	 * shown under the same id is cancelled first, so this one is re-posted rather than updated in
	 * place.
	 */
	private static void showNotification(Context context, String title, String text, PendingIntent clickIntent, String pushid) {
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	    CompatNotification.Builder builder = new CompatNotification.Builder(context);        
	     builder.setWhen(System.currentTimeMillis()).setAutoCancel(true)
	            .setSmallIcon(DisplayUtil.getDrawableId("qihoo360_a_orange_icon", context, true));
	    
	    if ( !TextUtils.isEmpty(title) )
		    builder.setContentTitle(title);
		    
	    if ( !TextUtils.isEmpty(text) )
		    builder.setContentText(text);
		    
		builder.setContentIntent(clickIntent);
		
		notificationManager.cancel(notificationId(pushid));
		Notification notification = builder.build();
		// If build yields null, nothing is posted and the earlier notification stays cancelled.
		if ( null != notification )
			notificationManager.notify(notificationId(pushid), notification);
		else{
            if (DebugUtil.isDebug()) {
                Log.e("NotificationHelper", "Can not get Notification");
            }
        }
	}
	
	static void showProgressNotification(Context context, String title, String text, PendingIntent clickIntent, int progress, int max, boolean indeterminate, String pushid) {
        // API levels below 16 take the legacy path, which shows progress as text.
        if (Build.VERSION.SDK_INT < 16) {
            showLegacyProgressNotification(context, title, text, clickIntent, progress, max, indeterminate, pushid);
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            CompatNotification.Builder builder = new CompatNotification.Builder(context);        
            // Marked ongoing and not auto-cancelled, so the user cannot swipe it away and a click
            // does not remove it. Only-alert-once stops each progress update from sounding or
            // vibrating again.
            builder.setWhen(System.currentTimeMillis()).setAutoCancel(false)
                   .setSmallIcon(DisplayUtil.getDrawableId("qihoo360_a_orange_icon", context, true))
                   .setOngoing(true).setOnlyAlertOnce(true);
            
            if ( !TextUtils.isEmpty(title) )
        	    builder.setContentTitle(title);
            
            // On this path the text argument is ignored and a fixed literal is shown instead.
            builder.setContentText("\u70b9\u51fb\u5373\u53ef\u53d6\u6d88\u4e0b\u8f7d");
            
            // The argument order is max, then progress, then indeterminate; with indeterminate
            // true the bar ignores the numbers.
            builder.setProgress(max, progress, indeterminate);
	        
			builder.setContentIntent(clickIntent);
	        
            Notification notification = builder.build();
            if ( null != notification )
                notificationManager.notify(notificationId(pushid), notification);
            else{
                if (DebugUtil.isDebug()) {
                    Log.e("NotificationHelper", "Can not get Notification");
                }
            }
        }
    }

    private static void showLegacyProgressNotification(Context context, String title, String text, PendingIntent clickIntent, int progress, int max, boolean indeterminate, String pushid) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        CompatNotification.Builder builder = new CompatNotification.Builder(context);        
        builder.setAutoCancel(false)
               .setSmallIcon(DisplayUtil.getDrawableId("qihoo360_a_orange_icon", context, true))
               .setOngoing(true).setOnlyAlertOnce(true);
        
        if ( !TextUtils.isEmpty(title) )
    	    builder.setContentTitle(title);
        
        if ( !TextUtils.isEmpty(text) ){
        	String content = text;
        	// The ratio is computed only for determinate progress with a positive max, which
        	// avoids dividing by zero. For example, progress 25 with max 200 gives 25/200*100 =
        	// 12.5 before formatting.
        	if( indeterminate == false && max > 0 )
        	    content += " " + String.format("", (float) progress / max * 100.0F);
    	    builder.setContentText(content);
        }
        
        // The legacy form uses the content text for the progress string, so the fixed literal goes
        // into the content info slot.
        builder.setContentInfo("\u70b9\u51fb\u5373\u53ef\u53d6\u6d88\u4e0b\u8f7d");
        
		builder.setContentIntent(clickIntent);
        
        Notification notification = builder.build();
        if ( null != notification )
            notificationManager.notify(notificationId(pushid), notification);
        else{
            if (DebugUtil.isDebug()) {
                Log.e("NotificationHelper", "Can not get Notification");
            }
        }
    }
	
    private static void cancelNotification(Context context, String pushid) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id derivation as posting, so it removes exactly the notification shown for
        // this pushid.
        notificationManager.cancel(notificationId(pushid));
    }
    
    public static void notifyDownloadProgress(Context context, String title, String pushid, boolean completed, String progress) {
        try{
	        // A completed download removes the notification instead of updating it.
	        if( completed )
	            cancelNotification(context, pushid);
	        else{
	            // Posted with no click intent. A null or empty title or progress becomes an empty
	            // string before the text is built.
	            NotificationHelper.showNotification(context, 
	            									TextUtils.isEmpty(title)?"":title, 
	            									(TextUtils.isEmpty(progress) ? "" : "" + progress + ")"), 
	            									null, 
	            									pushid );
	        }
        }catch( Throwable e ){
            if (DebugUtil.isDebug()) {
                Log.e("NotificationHelper", "notifyDownloadProgress", e);
            }
        }
    }

    private static int notificationId(String pushid) {
        // The same pushid always maps to the same id. A null pushid concatenates as "null", so
        // every null pushid shares one id.
        return ("428344597.gamecenter.download.id." + pushid).hashCode();
    }
    
    public static void notifyProgress(Context context, String title, long completed, long total, String pushid, PendingIntent clickIntent ) {
        try{
	        // Both counts must be positive for a determinate bar. For example, completed 512 of
	        // total 2048 gives 100*512/2048 = 25; the multiplication is in float and the cast
	        // truncates.
	        if( total > 0 && completed > 0 ){
	            NotificationHelper.showProgressNotification( context, 
            												 title + "", 
                											 String.format("", 
                											 TextUtils.isEmpty(title) ? "" : title), 
                											 clickIntent, 
                											 (int) (100.0F * completed / total), 
                											 100, 
                											 false, 
                											 pushid );
	        }else
	            NotificationHelper.showProgressNotification(context, title + "", String.format("", TextUtils.isEmpty(title) ? "" : title ), clickIntent, 0, 100, true, pushid);
        }catch( Throwable e ){
            if (DebugUtil.isDebug()) {
                Log.e("NotificationHelper", "notifyDownloadProgress", e);
            }
        }
    }    
}

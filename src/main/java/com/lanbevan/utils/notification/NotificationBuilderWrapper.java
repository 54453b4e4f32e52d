/*
 * Wraps a framework Notification.Builder for API 16 and above. The constructor copies fields from
 * a prebuilt Notification plus explicit values, the apply methods attach one expanded style, and
 * build produces the result. addAction and the apply calls change the shared builder, so they must
 * come before build.
 */
package com.lanbevan.utils.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.util.ArrayList;

@TargetApi(16)
class NotificationBuilderWrapper {


    private Notification.Builder builder;

    public NotificationBuilderWrapper(Context context, Notification oriNotification, CharSequence contentTitle, CharSequence contentText, CharSequence contentInfo, RemoteViews tickerView, int number, PendingIntent contentIntent, PendingIntent fullScreenIntent, Bitmap largeIcon, int progressMax, int progress, boolean progressIndeterminate, boolean showWhen, int priority, CharSequence subText) {
        // Flag bits become booleans: FLAG_ONGOING_EVENT to setOngoing, FLAG_ONLY_ALERT_ONCE to
        // setOnlyAlertOnce, FLAG_AUTO_CANCEL to setAutoCancel, and FLAG_HIGH_PRIORITY becomes the
        // full-screen intent's high-priority argument. showWhen drives setUsesChronometer, and
        // tickerView is passed as the custom ticker view.
        builder = new Notification.Builder(context).setWhen(oriNotification.when).setSmallIcon(oriNotification.icon, oriNotification.iconLevel).setContent(oriNotification.contentView).setTicker(oriNotification.tickerText, tickerView).setSound(oriNotification.sound, oriNotification.audioStreamType).setVibrate(oriNotification.vibrate).setLights(oriNotification.ledARGB, oriNotification.ledOnMS, oriNotification.ledOffMS).setOngoing((oriNotification.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((oriNotification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0).setAutoCancel((oriNotification.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(oriNotification.defaults).setContentTitle(contentTitle).setContentText(contentText).setSubText(subText).setContentInfo(contentInfo).setContentIntent(contentIntent).setDeleteIntent(oriNotification.deleteIntent).setFullScreenIntent(fullScreenIntent, (oriNotification.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setLargeIcon(largeIcon).setNumber(number).setUsesChronometer(showWhen).setPriority(priority).setProgress(progressMax, progress, progressIndeterminate);
    }

    public void addAction(int icon, CharSequence title, PendingIntent actionIntent) {
        builder.addAction(icon, title, actionIntent);
    }

    /**
     * The style attaches itself to builder when constructed, so nothing is returned; the summary
     * line is set only when showSummary is true.
     */
    public void applyBigText(CharSequence title, boolean showSummary, CharSequence summary, CharSequence bigText) {
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder).setBigContentTitle(title).bigText(bigText);
        if (showSummary) {
            bigTextStyle.setSummaryText(summary);
        }
    }

    /**
     * largeIcon replaces the large icon only in the expanded view, and only when showLargeIcon is
     * true.
     */
    public void applyBigPicture(CharSequence title, boolean showSummary, CharSequence summary, Bitmap bigPicture, Bitmap largeIcon, boolean showLargeIcon) {
        Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle(builder).setBigContentTitle(title).bigPicture(bigPicture);
        if (showLargeIcon) {
            bigPictureStyle.bigLargeIcon(largeIcon);
        }
        if (showSummary) {
            bigPictureStyle.setSummaryText(summary);
        }
    }

    /**
     * Lines are added in list order; an empty list adds no lines but still sets the title.
     */
    public void applyInbox(CharSequence title, boolean showSummary, CharSequence summary, ArrayList<CharSequence> lines) {
        Notification.InboxStyle inboxStyle = new Notification.InboxStyle(builder).setBigContentTitle(title);
        if (showSummary) {
            inboxStyle.setSummaryText(summary);
        }
        for (CharSequence line : lines) {
            inboxStyle.addLine(line);
        }
    }

    /**
     * Captures everything set on the builder so far.
     */
    public Notification build() {
        return builder.build();
    }


}

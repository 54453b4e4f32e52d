package com.lanbevan.utils.notification;

import android.annotation.TargetApi;
import android.app.Notification;

/**
 * API 11-13: Notification.Builder without progress bars.
 */
@TargetApi(11)
class Api11NotificationImpl implements NotificationImpl {

    @Override
    public Notification build(NotificationBuilder builder) {
        // getNotification is the build call available on API 11-15.
        return newBuilder(builder).getNotification();
    }

    Notification.Builder newBuilder(NotificationBuilder builder) {
        Notification n = builder.notification;
        // ongoing, only-alert-once and auto-cancel are read back from the flags that
        // NotificationBuilder's setters wrote. subText, remoteViews, priority, actions, style and
        // progress do not reach the notification here.
        return new Notification.Builder(builder.context).setWhen(n.when).setSmallIcon(n.icon)
                .setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setContentTitle(builder.contentTitle).setContentText(builder.contentText)
                .setContentInfo(builder.contentInfo).setContentIntent(builder.contentIntent)
                .setLargeIcon(builder.largeIcon).setNumber(builder.number);
    }
}

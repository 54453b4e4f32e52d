/*
 * Builds a notification by mutating builder.notification in place with setLatestEventInfo, so the
 * object returned is the builder's own notification.
 */
package com.lanbevan.utils.notification;

import android.app.Notification;

class LegacyNotificationImpl implements NotificationImpl {

    @Override
    public Notification build(NotificationBuilder builder) {
        Notification notification = builder.notification;
        notification.setLatestEventInfo(builder.context, builder.contentTitle, builder.contentText, builder.contentIntent);
        // Any positive priority sets FLAG_HIGH_PRIORITY; zero or negative leaves the flags
        // unchanged.
        if (builder.priority > 0) {
            notification.flags |= Notification.FLAG_HIGH_PRIORITY;
        }
        return notification;
    }
}

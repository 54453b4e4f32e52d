/*
 * Holds one action button's icon, label and intent, which ModernNotificationImpl adds to the
 * wrapper.
 */
package com.lanbevan.utils.notification;

import android.app.PendingIntent;

public class NotificationAction {

    public int icon;
    public CharSequence title;
    public PendingIntent actionIntent;
}

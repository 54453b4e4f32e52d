/*
 * Picks one NotificationImpl by SDK level when the class is first initialized: 16 and up modern,
 * 14 to 15 and 11 to 13 their API-specific builders, below 11 the legacy one.
 */
package com.lanbevan.utils.notification;

import android.os.Build;

class NotificationImplHolder {

    static NotificationImpl impl;

    static {
        if (Build.VERSION.SDK_INT >= 16) {
            impl = new ModernNotificationImpl();
        } else if (Build.VERSION.SDK_INT >= 14) {
            impl = new Api14NotificationImpl();
        } else if (Build.VERSION.SDK_INT >= 11) {
            impl = new Api11NotificationImpl();
        } else {
            impl = new LegacyNotificationImpl();
        }
    }
}

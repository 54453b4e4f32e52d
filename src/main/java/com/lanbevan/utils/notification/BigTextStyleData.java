/*
 * Holds the long text that ModernNotificationImpl passes to applyBigText.
 */
package com.lanbevan.utils.notification;

public class BigTextStyleData extends NotificationStyle {
    CharSequence bigText;
}

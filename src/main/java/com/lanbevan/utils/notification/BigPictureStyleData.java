/*
 * Holds the big-picture style fields that ModernNotificationImpl passes to applyBigPicture.
 */
package com.lanbevan.utils.notification;

import android.graphics.Bitmap;

public class BigPictureStyleData extends NotificationStyle {

    Bitmap bigPicture;
    Bitmap largeIcon;
    /**
     * When false, largeIcon is not applied to the expanded view.
     */
    boolean showLargeIcon;
}

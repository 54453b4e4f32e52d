package com.lanbevan.utils.notification;

import android.annotation.TargetApi;
import android.app.Notification;

/**
 * API 14-15: adds the progress bar.
 */
@TargetApi(14)
class Api14NotificationImpl extends Api11NotificationImpl {

    @Override
    public Notification build(NotificationBuilder builder) {
        // The progress is set on top of the API 11 builder. Max 0 with indeterminate false shows
        // no bar.
        return newBuilder(builder).setProgress(builder.progressMax, builder.progress, builder.indeterminate)
                .getNotification();
    }
}

/*
 * Builds notifications by copying the NotificationBuilder's fields into a
 * NotificationBuilderWrapper, adding its actions in list order, and then applying at most one
 * expanded style, chosen by the style object's runtime class. A style of any other subclass is
 * ignored, and the notification is built without an expanded layout. Every wrapper call here
 * happens before builderWrapper.build, which the wrapper requires.
 */
package com.lanbevan.utils.notification;

import android.app.Notification;

class ModernNotificationImpl implements NotificationImpl {

    @Override
    public Notification build(NotificationBuilder builder) {
        NotificationBuilderWrapper builderWrapper = new NotificationBuilderWrapper(
                builder.context, builder.notification, builder.contentTitle,
                builder.contentText, builder.contentInfo, builder.remoteViews,
                builder.number, builder.contentIntent, builder.fullScreenIntent,
                builder.largeIcon, builder.progressMax, builder.progress, builder.indeterminate,
                builder.usesChronometer, builder.priority,builder.subText);

        // Each action becomes one button, in list order; an empty list adds none.
        for (NotificationAction action : builder.actions) {
            builderWrapper.addAction(action.icon, action.title,
                    action.actionIntent);
        }
        // Checked by concrete class, so each data type maps to exactly one apply method and a null
        // style skips styling.
        if (builder.style != null) {
            if (builder.style instanceof BigTextStyleData) {
                BigTextStyleData data = (BigTextStyleData) builder.style;
                builderWrapper.applyBigText(data.title, data.showSummary,
                        data.summaryText, data.bigText);
            } else if (builder.style instanceof InboxStyleData) {
                InboxStyleData data = (InboxStyleData) builder.style;
                builderWrapper.applyInbox(data.title, data.showSummary,
                        data.summaryText, data.lines);
            } else if (builder.style instanceof BigPictureStyleData) {
                BigPictureStyleData data = (BigPictureStyleData) builder.style;
                builderWrapper.applyBigPicture(data.title, data.showSummary,
                        data.summaryText, data.bigPicture, data.largeIcon,
                        data.showLargeIcon);
            }
        }

        return builderWrapper.build();
    }
}

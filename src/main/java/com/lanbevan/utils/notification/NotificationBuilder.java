package com.lanbevan.utils.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * Collects a notification's parts; the implementation for the running API level builds it.
 */
public class NotificationBuilder {

    Context context;
    /**
     * Holds when, icon and flags directly; the other parts stay in fields until build.
     */
    Notification notification = new Notification();
    CharSequence contentTitle;
    CharSequence contentText;
    CharSequence contentInfo;
    CharSequence subText;
    RemoteViews remoteViews;
    int number;
    PendingIntent contentIntent;
    PendingIntent fullScreenIntent;
    Bitmap largeIcon;
    int progressMax;
    int progress;
    boolean indeterminate;
    boolean usesChronometer;
    int priority;
    ArrayList<NotificationAction> actions = new ArrayList<NotificationAction>();
    NotificationStyle style;

    public NotificationBuilder(Context context) {
        this.context = context;
    }

    public NotificationBuilder setWhen(long when) {
        notification.when = when;
        return this;
    }

    public NotificationBuilder setOngoing(boolean ongoing) {
        setFlag(Notification.FLAG_ONGOING_EVENT, ongoing);
        return this;
    }

    public NotificationBuilder setSmallIcon(int icon) {
        notification.icon = icon;
        return this;
    }

    public NotificationBuilder setTitle(CharSequence title) {
        contentTitle = title;
        return this;
    }

    public NotificationBuilder setText(CharSequence text) {
        contentText = text;
        return this;
    }

    public NotificationBuilder setContentIntent(PendingIntent intent) {
        contentIntent = intent;
        return this;
    }

    public NotificationBuilder setOnlyAlertOnce(boolean onlyAlertOnce) {
        setFlag(Notification.FLAG_ONLY_ALERT_ONCE, onlyAlertOnce);
        return this;
    }

    public NotificationBuilder setAutoCancel(boolean autoCancel) {
        setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
        return this;
    }

    /**
     * Shown only from API 14; on API 11-13 it is dropped.
     */
    public NotificationBuilder setProgress(int max, int progress, boolean indeterminate) {
        this.progressMax = max;
        this.progress = progress;
        this.indeterminate = indeterminate;
        return this;
    }

    public Notification build() {
        // Which fields reach the Notification depends on NotificationImplHolder.impl.
        return NotificationImplHolder.impl.build(this);
    }

    /**
     * Sets or clears one bit and leaves the others. For example, flags 0x12 with FLAG_AUTO_CANCEL
     * (0x10) cleared gives 0x02.
     */
    private void setFlag(int flag, boolean on) {
        if (on) {
            notification.flags |= flag;
        } else {
            notification.flags &= ~flag;
        }
    }
}

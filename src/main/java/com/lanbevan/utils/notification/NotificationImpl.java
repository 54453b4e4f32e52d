/*
 * Builds a Notification from a NotificationBuilder; NotificationImplHolder picks one
 * implementation per SDK level.
 */
package com.lanbevan.utils.notification;

import android.app.Notification;

interface NotificationImpl {

    public Notification build(NotificationBuilder notificationBuilder);
}

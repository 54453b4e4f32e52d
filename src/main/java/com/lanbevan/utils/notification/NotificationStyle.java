/*
 * Fields shared by the expanded styles; summaryText is applied only when showSummary, false by
 * default, is true.
 */
package com.lanbevan.utils.notification;

public abstract class NotificationStyle {

    CharSequence title;
    boolean showSummary = false;
    CharSequence summaryText;
}

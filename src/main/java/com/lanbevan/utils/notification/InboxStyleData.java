/*
 * Holds inbox lines, starting empty, that applyInbox adds in list order.
 */
package com.lanbevan.utils.notification;

import java.util.ArrayList;

public class InboxStyleData extends NotificationStyle {

    ArrayList<CharSequence> lines = new ArrayList<CharSequence>();
}

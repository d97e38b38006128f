/*
 * Serializable holder for one unread notification count, which starts at zero and is read and
 * changed only through its getter and setter.
 */
package com.jalsatia.bean.notification;

import java.io.Serializable;

public class MessageNum implements Serializable {
    private int unread_notification_count;

    public void setUnread_notification_count(int unread_notification_count) {
        this.unread_notification_count = unread_notification_count;
    }

    public int getUnread_notification_count() {
        return unread_notification_count;
    }
}

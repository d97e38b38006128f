package com.jalsatia.bean.notification;

import java.io.Serializable;

/**
 * What a push message shows: title, body and a large icon's URL.
 */
public class NotificationCustom implements Serializable {
    private String title;
    private String body;
    private String largeIcon;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getLargeIcon() {
        return largeIcon;
    }
}

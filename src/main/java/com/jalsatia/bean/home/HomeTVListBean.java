/*
 * Carries one video card's id, title, duration, cover URL and name, all as strings. It has no
 * setters, so its values only come from deserialization.
 */
package com.jalsatia.bean.home;

/**
 * A video of the old home screen's video row.
 */
public class HomeTVListBean {
    private String id;
    private String title;
    /**
     * The duration is kept as text here, while Commend stores it as a long.
     */
    private String duration;
    private String front_cover;
    private String name;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getFront_cover() {
        return front_cover;
    }

    public String getName() {
        return name;
    }
}

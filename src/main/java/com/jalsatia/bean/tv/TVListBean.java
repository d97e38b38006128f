/*
 * Holds one entry of a channel's or topic's video list: the id, title, cover URL, duration as
 * text, creation time as a long, and the video's topic.
 */
package com.jalsatia.bean.tv;

import com.jalsatia.bean.channel.ChannelList;

/**
 * A video of a channel's or a topic's list.
 */
public class TVListBean {
    private int id;
    private String title;
    private String front_cover;
    private String duration;
    /**
     * The creation time is a long here but an int in Consultation; in both cases the raw number is
     * stored without conversion.
     */
    private long created_at;
    private ChannelList topic;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFront_cover() {
        return front_cover;
    }

    public String getDuration() {
        return duration;
    }

    public long getCreated_at() {
        return created_at;
    }

    public ChannelList getTopic() {
        return topic;
    }
}

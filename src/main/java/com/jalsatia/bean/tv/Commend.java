/*
 * Holds one recommended video: its id, title, cover URL, a duration stored as a long, and the
 * channel and topic it belongs to.
 */
package com.jalsatia.bean.tv;

import com.jalsatia.bean.channel.ChannelList;

/**
 * A video recommended beside a video.
 */
public class Commend {
    private int id;
    private String title;
    private String front_cover;
    private long duration;
    /**
     * The channel and the topic both use the ChannelList shape, and either one is null when the
     * response omits it.
     */
    private ChannelList channel;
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

    public long getDuration() {
        return duration;
    }

    public ChannelList getChannel() {
        return channel;
    }

    public ChannelList getTopic() {
        return topic;
    }
}

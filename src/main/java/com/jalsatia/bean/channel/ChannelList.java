/*
 * Describes a channel or topic as the server sends it: its id, name, description, avatar and
 * header image URLs, and a preview list of its videos.
 */
package com.jalsatia.bean.channel;

import java.io.Serializable;
import java.util.List;

/**
 * A channel or a topic.
 */
public class ChannelList implements Serializable {
    private int id;
    private String name;
    private String description;
    private String avatar;
    private String headimg;
    /**
     * Null when the response has no videos array.
     */
    private List<Videos> videos;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getHeadimg() {
        return headimg;
    }

    public List<Videos> getVideos() {
        return videos;
    }

    /**
     * A short video entry with only an id, a title and a cover URL, enough for a thumbnail.
     */
    public static class Videos implements Serializable {
        private int id;
        private String title;
        private String front_cover;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getFront_cover() {
            return front_cover;
        }
    }
}

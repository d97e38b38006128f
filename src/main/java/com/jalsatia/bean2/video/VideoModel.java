/*
 * Maps one video card from JSON, with @SerializedName giving each field's key. It also carries the
 * video's category and its topic's name as nested objects.
 */
package com.jalsatia.bean2.video;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A video card of the home feed and the toys list.
 */
public class VideoModel implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("front_cover")
    public String frontCover;
    @SerializedName("duration")
    public String duration;
    /**
     * The cid is a string such as "10", so compare it as text. VideoTopic keeps only the topic's
     * name.
     */
    @SerializedName("categoryContent")
    public CategoryContent categoryContent;
    @SerializedName("videoTopic")
    public VideoTopic videoTopic;

    public static class VideoTopic implements Serializable {
        @SerializedName("name")
        public String name;
    }
}

/*
 * Gson bean pairing an int id with a nested Video whose own id is a String, read from the same
 * "id" key one level down.
 */
package com.jalsatia.bean.mine;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MineVideoList implements Serializable{


    @Expose
    @SerializedName("video")
    public Video video;
    @Expose
    @SerializedName("id")
    public int id;

    /**
     * Non-static inner class, so each Video instance is tied to an enclosing MineVideoList.
     */
    public class Video implements Serializable {

        @Expose
        @SerializedName("front_cover")
        public String frontCover;
        @Expose
        @SerializedName("duration")
        public long duration;
        @Expose
        @SerializedName("topic_name")
        public String topicName;
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("id")
        public String id;
    }
}

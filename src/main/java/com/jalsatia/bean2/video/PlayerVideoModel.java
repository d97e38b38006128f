package com.jalsatia.bean2.video;

import com.google.gson.annotations.SerializedName;
import com.jalsatia.bean.channel.ChannelList;

import java.io.Serializable;

/**
 * One video of the swipe player, with what its page shows and plays (the shape of TVDetailInfo).
 */
public class PlayerVideoModel implements Serializable {
    public String id;
    public String title;
    @SerializedName("front_cover")
    public String frontCover;
    public ChannelList channel;
    public Detail detail;

    public static class Detail implements Serializable {
        @SerializedName("play_url")
        public String playUrl;
        @SerializedName("share_link")
        public String shareLink;
        public String content;
    }
}

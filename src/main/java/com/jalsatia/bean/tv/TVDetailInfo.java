/*
 * Serializable, Gson-mapped detail record for one item: identifiers, cover, duration and title at
 * the top level, a ChannelList under channel, and playback and sharing fields nested in the Detail
 * object under detail.
 */
package com.jalsatia.bean.tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalsatia.bean.channel.ChannelList;

import java.io.Serializable;

public class TVDetailInfo implements Serializable {
    @Expose
    @SerializedName("channel_id")
    public String channelId;
    @Expose
    @SerializedName("front_cover")
    public String frontCover;
    @Expose
    @SerializedName("duration")
    public String duration;
    @Expose
    @SerializedName("topic_id")
    public String topic_id;
    @Expose
    @SerializedName("channel")
    public ChannelList channel;
    @Expose
    @SerializedName("detail")
    public Detail detail;
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("title")
    public String title;

    /**
     * A non-static inner class, so each instance belongs to an enclosing TVDetailInfo; it holds
     * the play URL, share link, share text and content read from the detail key.
     */
    public class Detail implements Serializable {
        @Expose
        @SerializedName("play_url")
        public String playUrl;
        @Expose
        @SerializedName("share_link")
        public String shareLink;
        @Expose
        @SerializedName("share_content")
        public String shareContent;
        @Expose
        @SerializedName("content")
        public String content;
    }
}

package com.jalsatia.bean.mine;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A followed channel or topic ("type" is "channel" or "topic"), with its newest videos.
 */
public class FollowListBean {
    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("type")
    public String type;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("description")
    public String description;
    @Expose
    @SerializedName("avatar")
    public String avatar;
    @Expose
    @SerializedName("headimg")
    public String headimg;
    @Expose
    @SerializedName("videos")
    public List<ChannelVideos> videos;
}

/*
 * Gson-mapped channel record that bundles the channel's own fields with two embedded lists: videos
 * as TVListBean items and commands as CommendChannel items.
 */
package com.jalsatia.bean.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalsatia.bean.tv.TVListBean;

import java.util.List;

public class ChannelDetail {
    @SerializedName("videos")
    @Expose
    public List<TVListBean> videos;
    @SerializedName("commands")
    @Expose
    public List<CommendChannel> commands;
    @SerializedName("hasSub")
    @Expose
    public boolean hasSub;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("headimg")
    @Expose
    public String headimg;
    @SerializedName("avatar")
    @Expose
    public String avatar;
    /**
     * id is a String here, while HomeChannelBean maps the same key to an int.
     */
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("description")
    @Expose
    public String description;
    /**
     * Both timestamps are read as long, unlike the int created_at in HomeBanner.
     */
    @SerializedName("created_at")
    @Expose
    public long createdAt;
    @SerializedName("updated_at")
    @Expose
    public long updatedAt;
}

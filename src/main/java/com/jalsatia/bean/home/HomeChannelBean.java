/*
 * Gson-mapped channel summary, one of the models in HomeChannelList, without the videos and
 * commands lists that ChannelDetail adds.
 */
package com.jalsatia.bean.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HomeChannelBean {

    @SerializedName("updated_at")
    @Expose
    public long updatedAt;
    @SerializedName("hasSub")
    @Expose
    public boolean hasSub;
    @SerializedName("created_at")
    @Expose
    public long createdAt;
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
     * id is an int here but a String in ChannelDetail.
     */
    @SerializedName("id")
    @Expose
    public int id;
}

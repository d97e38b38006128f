/*
 * Holds one channel video entry as Gson maps it from JSON, with both timestamps read into long
 * fields.
 */
package com.jalsatia.bean.mine;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChannelVideos {

    @Expose
    @SerializedName("created_at")
    public long createdAt;

    @Expose
    @SerializedName("front_cover")
    public String frontCover;
    /**
     * Filled from the JSON key "id", though the Java field is named tvid.
     */
    @Expose
    @SerializedName("id")
    public int tvid;
    @Expose
    @SerializedName("updated_at")
    public long updatedAt;

    @Expose
    @SerializedName("isNew")
    public boolean isNew;

    @Expose
    @SerializedName("title")
    public String title;
}

/*
 * One history entry as Gson reads it from JSON; its keys and field types match LikeListBean field
 * for field.
 */
package com.jalsatia.bean.mine;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HistoryListBean {

    @Expose
    @SerializedName("avatar")
    public String avatar;
    @Expose
    @SerializedName("created_at")
    public long createdAt;
    /**
     * duration is kept as a String here, not as a number.
     */
    @Expose
    @SerializedName("duration")
    public String duration;
    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("likeDate")
    public long likeDate;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("updated_at")
    public long updatedAt;
}

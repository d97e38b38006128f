/*
 * Gson-mapped home banner with separate image URLs in img_url and img_mobile_url.
 */
package com.jalsatia.bean.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HomeBanner {
    @SerializedName("img_url")
    @Expose
    public String imgUrl;
    @SerializedName("dist_id")
    @Expose
    public String distId;
    @SerializedName("img_mobile_url")
    @Expose
    public String imgMobileUrl;
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("type")
    @Expose
    public int type;
    /**
     * created_at is an int here, while the channel and activity beans read the same key as a long.
     */
    @SerializedName("created_at")
    @Expose
    public int createdAt;
}

/*
 * Describes a banner that Gson fills field by field from the JSON key named in each
 * @SerializedName; @Expose keeps each field when Gson excludes unannotated ones.
 */
package com.jalsatia.bean.curiosities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Banner {
    @SerializedName("content_url")
    @Expose
    public String contentUrl;
    @SerializedName("cover")
    @Expose
    public String cover;
    @SerializedName("date_time")
    @Expose
    public int dateTime;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("title")
    @Expose
    public String title;
}

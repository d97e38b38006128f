/*
 * Serializable, Gson-mapped article record: URLs, covers, title, description, read count and date.
 * Its CategoryContent cid, together with listStyle, picks the layout HomeAdapterBean uses for it.
 */
package com.jalsatia.bean2.news;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalsatia.bean2.video.CategoryContent;

import java.io.Serializable;

public class NewsModel implements Serializable {

    @Expose
    @SerializedName("video_url")
    public String videoUrl;
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("toy_cover")
    public String toy_cover;
    /**
     * getList reads this only for cid 20, where 20 gives view type 10 and any other value gives
     * type 6.
     */
    @Expose
    @SerializedName("list_style")
    public int listStyle;
    @Expose
    @SerializedName("cover")
    public String cover;
    @Expose
    @SerializedName("content_url")
    public String contentUrl;
    @Expose
    @SerializedName("guy_cover")
    public String guy_cover;
    /**
     * When this is null, getList shows the article as type 6.
     */
    @Expose
    @SerializedName("categoryContent")
    public CategoryContent categoryContent;
    @Expose
    @SerializedName("date_time")
    public long dateTime;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("desc")
    public String desc;
    @Expose
    @SerializedName("read_num")
    public String read_num;

}

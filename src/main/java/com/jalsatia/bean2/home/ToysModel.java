/*
 * Serializable, Gson-mapped record carrying an optional article, an optional video and an integer
 * content_tid.
 */
package com.jalsatia.bean2.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalsatia.bean2.news.NewsModel;
import com.jalsatia.bean2.video.VideoModel;

import java.io.Serializable;

public class ToysModel implements Serializable {
    @Expose
    @SerializedName("article")
    public NewsModel article;
    @Expose
    @SerializedName("video")
    public VideoModel video;
    @Expose
    @SerializedName("content_tid")
    public int content_tid;
}

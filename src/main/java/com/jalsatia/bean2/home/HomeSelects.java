/*
 * One home feed selection holding an optional video, article or activity model. getList checks the
 * article first, then the video, then the activity, and uses only the first that is non-null.
 */
package com.jalsatia.bean2.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalsatia.bean2.activities.ActivitiesModel;
import com.jalsatia.bean2.news.NewsModel;
import com.jalsatia.bean2.video.VideoModel;

import java.io.Serializable;

public class HomeSelects implements Serializable {
    @Expose
    @SerializedName("video_model")
    public VideoModel videoModels;
    @Expose
    @SerializedName("article_model")
    public NewsModel articleModels;
    @Expose
    @SerializedName("activity_model")
    public ActivitiesModel activityModels;
}

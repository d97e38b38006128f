/*
 * Gson-mapped activity entry, collected as the models list of HomeActivitieslList; Serializable
 * lets a filled instance go through Java serialization.
 */
package com.jalsatia.bean.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HomeActivitiesBean implements Serializable {
    /**
     * Timestamps are read as long.
     */
    @SerializedName("updated_at")
    @Expose
    public long updatedAt;
    @SerializedName("created_at")
    @Expose
    public long createdAt;
    @SerializedName("avatar")
    @Expose
    public String avatar;
    @SerializedName("title")
    @Expose
    public String title;
    /**
     * view_count and expense are kept as strings, so any counting or arithmetic needs parsing
     * first.
     */
    @SerializedName("view_count")
    @Expose
    public String viewCount;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("time")
    @Expose
    public String time;
    @SerializedName("expense")
    @Expose
    public String expense;
    @SerializedName("s_location")
    @Expose
    public String sLocation;
}

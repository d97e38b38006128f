/*
 * Gson target for a response whose models array is parsed into HomeActivitiesBean items.
 */
package com.jalsatia.bean.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeActivitieslList {
    @SerializedName("models")
    @Expose
    public List<HomeActivitiesBean> models;
}

/*
 * Gson target holding the models array as HomeChannelBean items plus the count key.
 */
package com.jalsatia.bean.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeChannelList {
    @SerializedName("models")
    @Expose
    public List<HomeChannelBean> models;
    @SerializedName("count")
    @Expose
    public int count;
}

/*
 * Serializable, Gson-mapped activity record with location, expense, avatar, title, id, time and a
 * date-limit string, plus an integer type.
 */
package com.jalsatia.bean2.activities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivitiesModel implements Serializable {

    @Expose
    @SerializedName("s_location")
    public String sLocation;
    @Expose
    @SerializedName("expense")
    public String expense;
    @Expose
    @SerializedName("avatar")
    public String avatar;
    /**
     * HomeAdapterBean.getList shows an activity whose type is 10 as view type 8, and any other
     * type as view type 9.
     */
    @Expose
    @SerializedName("type")
    public int type;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("time")
    public long time;
    @Expose
    @SerializedName("date_limited_for_longtime")
    public String date_limited_for_longtime;
}

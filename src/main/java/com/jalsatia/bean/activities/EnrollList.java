/*
 * One enrollment entry as Gson reads it into ActivitiesDetailBean.enrollList. The ids and status
 * are ints, num is a string and created_at is a long, so the JSON values must fit those types.
 */
package com.jalsatia.bean.activities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EnrollList implements Serializable {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("user_id")
    @Expose
    public int userId;
    @SerializedName("num")
    @Expose
    public String num;
    @SerializedName("nickname")
    @Expose
    public String nickname;
    @SerializedName("avatar")
    @Expose
    public String avatar;
    @SerializedName("status")
    @Expose
    public int status;
    @SerializedName("created_at")
    @Expose
    public long createdAt;

}

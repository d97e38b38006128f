/*
 * Gson-mapped user profile with contact details, the access token and lists of ids the user
 * subscribes to or favours; Serializable allows Java serialization of filled instances.
 */
package com.jalsatia.bean.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息
 */
public class UserInfo  implements Serializable {

    @SerializedName("access_token")
    @Expose
    public String accessToken;
    @SerializedName("nickname")
    @Expose
    public String nickname;
    @SerializedName("show_id")
    @Expose
    public String showId;
    @SerializedName("avatar")
    @Expose
    public String avatar;
    @SerializedName("sex")
    @Expose
    public int sex;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("telephone")
    @Expose
    public String telephone;
    @SerializedName("default_contact_id")
    @Expose
    public int defaultContactId;
    /**
     * binding_phone is a boolean here, unlike the int read for the same key in LoginInfo.
     */
    @SerializedName("binding_phone")
    @Expose
    public boolean bindingPhone;
    /**
     * These four lists hold Integer ids; a key missing from the JSON leaves its list null rather
     * than empty.
     */
    @SerializedName("subscribe_channel")
    @Expose
    public List<Integer> subscribeChannel;
    @SerializedName("subscribe_topic")
    @Expose
    public List<Integer> subscribeTopic;
    @SerializedName("favorite_activity")
    @Expose
    public List<Integer> favoriteActivity;
    @SerializedName("favorite_video")
    @Expose
    public List<Integer> favoriteVideo;
}

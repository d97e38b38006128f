package com.jalsatia.bean.others;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * WeChat's OAuth token for the signed-in WeChat user.
 */
public class WeChateToken {
    @Expose
    @SerializedName("access_token")
    public String accessToken;
    @Expose
    @SerializedName("openid")
    public String openid;
}

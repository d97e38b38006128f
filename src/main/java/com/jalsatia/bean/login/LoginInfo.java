/*
 * Gson-mapped token response with access and refresh tokens, token type, expiry and phone-binding
 * status.
 */
package com.jalsatia.bean.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 用户登录标识
 */
public class LoginInfo {

    @SerializedName("access_token")
    @Expose
    public String accessToken;
    @SerializedName("refresh_token")
    @Expose
    public String refreshToken;
    @SerializedName("token_type")
    @Expose
    public String tokenType;
    @SerializedName("expires_in")
    @Expose
    public long expiresIn;
    /**
     * binding_phone is an int here but a boolean in UserInfo.
     */
    @SerializedName("binding_phone")
    @Expose
    public int bindingPhone;
}

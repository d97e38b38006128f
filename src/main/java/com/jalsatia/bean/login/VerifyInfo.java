/*
 * Gson-mapped verification-code limits: rateLimitSeconds as an int and verifyCodeTtl as a String.
 */
package com.jalsatia.bean.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 登陆注册录验
 */
public class VerifyInfo {

    @SerializedName("rateLimitSeconds")
    @Expose
    public int rateLimitSeconds;
    @SerializedName("verifyCodeTtl")
    @Expose
    public String verifyCodeTtl;
}

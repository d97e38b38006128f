package com.jalsatia.bean.others;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A newer version of the app. type 10: may be ignored, 20: recommended, 30: required.
 */
public class UpdateInfo implements Serializable {
    @Expose
    @SerializedName("type")
    public int type;
    @Expose
    @SerializedName("version")
    public String version;
    @Expose
    @SerializedName("content")
    public String content;
    @Expose
    @SerializedName("apk_url")
    public String apkUrl;
}

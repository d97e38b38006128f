/*
 * Gson-mapped user profile. Each field takes the JSON key named in its SerializedName annotation,
 * and every field is typed as String except privilege, which is a list of strings.
 */
package com.jalsatia.bean.others;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeChateUser {
    @Expose
    @SerializedName("subscribe")
    public String subscribe;
    /**
     * The JSON key openid lands in the camel-cased field openId, so code reading this class must
     * use the field name rather than the key.
     */
    @Expose
    @SerializedName("openid")
    public String openId;
    @Expose
    @SerializedName("nickname")
    public String nickname;
    @Expose
    @SerializedName("sex")
    public String sex;
    @Expose
    @SerializedName("language")
    public String language;
    @Expose
    @SerializedName("city")
    public String city;
    @Expose
    @SerializedName("province")
    public String province;
    @Expose
    @SerializedName("country")
    public String country;
    @Expose
    @SerializedName("headimgurl")
    public String headimgurl;
    @Expose
    @SerializedName("subscribe_time")
    public String subscribe_time;
    @Expose
    @SerializedName("unionid")
    public String unionid;
    @Expose
    @SerializedName("remark")
    public String remark;
    @Expose
    @SerializedName("groupid")
    public String groupid;
    @Expose
    @SerializedName("privilege")
    public List<String> privilege;
}

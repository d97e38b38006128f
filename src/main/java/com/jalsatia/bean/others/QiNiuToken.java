/*
 * Gson-mapped pair of a token string and an integer read from the JSON key spelled exprires.
 */
package com.jalsatia.bean.others;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QiNiuToken {
    @Expose
    @SerializedName("exprires")
    public int exprires;
    @Expose
    @SerializedName("token")
    public String token;
}

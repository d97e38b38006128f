/*
 * Gson-mapped order result: success and errmsg as strings, and status_code as an int that defaults
 * to 0 when absent.
 */
package com.jalsatia.bean.activities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderStatus implements Serializable {

    @SerializedName("success")
    @Expose
    public String success;
    @SerializedName("errmsg")
    @Expose
    public String errmsg;
    @SerializedName("status_code")
    @Expose
    public int status_code;
}

/*
 * Gson-mapped, Serializable holder for three string values read from the JSON keys "r", "g" and
 * "b".
 */
package com.jalsatia.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Color implements Serializable{

    @SerializedName("r")
    @Expose
    public String r;
    @SerializedName("g")
    @Expose
    public String g;
    @SerializedName("b")
    @Expose
    public String b;
}

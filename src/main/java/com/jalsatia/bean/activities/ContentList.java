/*
 * Gson-mapped title and content pair, one entry of the detail's contentList; missing keys leave
 * null strings.
 */
package com.jalsatia.bean.activities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContentList implements Serializable {

    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("content")
    @Expose
    public String content;
}

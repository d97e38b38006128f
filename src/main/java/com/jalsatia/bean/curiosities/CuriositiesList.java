/*
 * Gson-mapped summary of a curiosity entry, covering a smaller set of keys than CuriositiesBean.
 */
package com.jalsatia.bean.curiosities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CuriositiesList {
    @SerializedName("author")
    @Expose
    public String author;
    @SerializedName("cover")
    @Expose
    public String cover;
    @SerializedName("date_time")
    @Expose
    public int dateTime;
    @SerializedName("digest")
    @Expose
    public String digest;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("read_num")
    @Expose
    public int readNum;
    @SerializedName("title")
    @Expose
    public String title;
    /**
     * content_url sits at the top level here, whereas CuriositiesBean reads it from inside its
     * detail object.
     */
    @SerializedName("content_url")
    @Expose
    public String contentUrl;
}

/*
 * Describes one curiosity entry that Gson builds from JSON, each field taken from the key in its
 * @SerializedName. The nested detail object is parsed into CuriositiesDetail. Serializable on both
 * classes lets a filled instance go through Java serialization.
 */
package com.jalsatia.bean.curiosities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CuriositiesBean implements Serializable {
    @SerializedName("author")
    @Expose
    public String author;
    @SerializedName("guy_cover")
    @Expose
    public String guy_cover;
    @SerializedName("toy_cover")
    @Expose
    public String toy_cover;
    @SerializedName("jalsatia_url")
    @Expose
    public String jalsatiaUrl;
    @SerializedName("cover")
    @Expose
    public String cover;
    @SerializedName("date_time")
    @Expose
    public int dateTime;
    @SerializedName("desc")
    @Expose
    public String desc;
    @SerializedName("detail")
    @Expose
    public CuriositiesDetail detail;
    @SerializedName("digest")
    @Expose
    public String digest;
    /**
     * The JSON id key lands in curId, not id, so code reading this bean must use that name.
     */
    @SerializedName("id")
    @Expose
    public String curId;
    @SerializedName("is_first")
    @Expose
    public String isFirst;
    @SerializedName("read_num")
    @Expose
    public int readNum;
    @SerializedName("source_url")
    @Expose
    public String sourceUrl;
    @SerializedName("title")
    @Expose
    public String title;


    /**
     * Holds the detail object's content and content_url keys; it is non-static, so each instance
     * belongs to an enclosing CuriositiesBean.
     */
    public class CuriositiesDetail implements Serializable{
        @SerializedName("content")
        @Expose
        public String content;
        @SerializedName("content_url")
        @Expose
        public String contentUrl;
    }

}

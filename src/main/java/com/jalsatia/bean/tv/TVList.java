/*
 * Gson-mapped page of HomeTVListBean items, together with the page count and the current page
 * number.
 */
package com.jalsatia.bean.tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalsatia.bean.home.HomeTVListBean;

import java.util.List;

public class TVList {
    @Expose
    @SerializedName("models")
    public List<HomeTVListBean> models;
    @Expose
    @SerializedName("pageCount")
    public int pageCount;
    @Expose
    @SerializedName("currentPage")
    public int currentPage;
    /**
     * Unlike the paged fields above, count has no Expose or SerializedName annotation.
     */
    public int count;
}

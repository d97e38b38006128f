/*
 * Gson page wrapper holding one page of HistoryListBean entries in models, with currentPage and
 * pageCount for paging.
 */
package com.jalsatia.bean.mine;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HistoryList {
    @Expose
    @SerializedName("currentPage")
    public int currentPage;
    @Expose
    @SerializedName("models")
    public List<HistoryListBean> models;
    @Expose
    @SerializedName("pageCount")
    public int pageCount;
}

/*
 * Gson page wrapper: models carries one page of LikeListBean entries, with currentPage and
 * pageCount for paging.
 */
package com.jalsatia.bean.mine;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LikeList {
    @Expose
    @SerializedName("currentPage")
    public int currentPage;
    @Expose
    @SerializedName("models")
    public List<LikeListBean> models;
    @Expose
    @SerializedName("pageCount")
    public int pageCount;
}

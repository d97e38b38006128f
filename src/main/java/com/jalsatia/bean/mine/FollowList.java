/*
 * Gson page wrapper: models holds FollowListBean entries, paged by curPage and pageCount.
 */
package com.jalsatia.bean.mine;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FollowList {
    /**
     * Read from the key "curPage", not "currentPage" as in the other page wrappers here.
     */
    @Expose
    @SerializedName("curPage")
    public int curPage;
    @Expose
    @SerializedName("models")
    public List<FollowListBean> models;
    @Expose
    @SerializedName("pageCount")
    public int pageCount;
}

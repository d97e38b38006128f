/*
 * Gson page wrapper: models holds one page of TicketListBean entries, with currentPage and
 * pageCount for paging.
 */
package com.jalsatia.bean.mine;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TicketList {
    @Expose
    @SerializedName("currentPage")
    public int currentPage;
    @Expose
    @SerializedName("models")
    public List<TicketListBean> models;
    @Expose
    @SerializedName("pageCount")
    public int pageCount;
}

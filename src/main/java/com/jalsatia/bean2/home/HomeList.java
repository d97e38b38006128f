/*
 * Serializable, Gson-mapped group of home selections, plus a select_at long that getList copies
 * into the group's header.
 */
package com.jalsatia.bean2.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HomeList implements Serializable {
    @Expose
    @SerializedName("select")
    public List<HomeSelects> selects;

    @Expose
    @SerializedName("select_at")
    public long select_at;
}

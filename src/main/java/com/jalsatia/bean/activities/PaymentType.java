/*
 * One payment option as Gson maps it: an int id that defaults to 0 when absent, with a name and a
 * description.
 */
package com.jalsatia.bean.activities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentType implements Serializable {
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("description")
    @Expose
    public String description;


}

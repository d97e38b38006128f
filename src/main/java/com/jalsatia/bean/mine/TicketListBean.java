/*
 * One ticket row as Gson maps it from JSON; TicketDetail repeats these keys and adds payment and
 * contact data.
 */
package com.jalsatia.bean.mine;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TicketListBean implements Serializable {
    /**
     * price is a double, so amounts carry binary floating-point rounding.
     */
    @Expose
    @SerializedName("price")
    public double price;
    /**
     * id is a String here, not an int as in the video and history beans.
     */
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("pay_date")
    public long payDate;
    @Expose
    @SerializedName("location")
    public String location;
    @Expose
    @SerializedName("status")
    public int status;
    @Expose
    @SerializedName("payment_type")
    public int paymentType;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("num")
    public int num;
    @Expose
    @SerializedName("s_location")
    public String sLocation;
    @Expose
    @SerializedName("activity_date")
    public long activityDate;

    @Expose
    @SerializedName("ticketName")
    public String ticketName;
}

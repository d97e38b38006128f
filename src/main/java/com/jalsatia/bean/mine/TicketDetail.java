/*
 * Gson-mapped detail of one ticket. It repeats the keys of TicketListBean and adds paymentTypes, a
 * nested UserContact and a list of TicketFormItems.
 */
package com.jalsatia.bean.mine;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalsatia.bean.activities.PaymentType;

import java.io.Serializable;
import java.util.List;

public class TicketDetail implements Serializable {
    @Expose
    @SerializedName("price")
    public double price;
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("pay_date")
    public long payDate;
    @Expose
    @SerializedName("location")
    public String location;
    /**
     * Declared long here, while TicketListBean reads the same "status" key into an int.
     */
    @Expose
    @SerializedName("status")
    public long status;
    /**
     * The element type comes from the activities package, and Gson leaves this list null when the
     * key is absent.
     */
    @Expose
    @SerializedName("paymentTypes")
    public List<PaymentType> paymentTypes;
    @Expose
    @SerializedName("userContact")
    public UserContact userContact;
    @Expose
    @SerializedName("activity_id")
    public String activityId;
    /**
     * payment_type, a single int, is separate from the paymentTypes list above.
     */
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
    /**
     * Read from the singular key "ticketFormItem" into a list, so the JSON value there must be an
     * array.
     */
    @Expose
    @SerializedName("ticketFormItem")
    public List<TicketFormItems> ticketFormItems;

    /**
     * Non-static inner class, so each UserContact belongs to an enclosing TicketDetail instance.
     */
    public class UserContact implements Serializable {
        @Expose
        @SerializedName("address")
        public String address;

        /**
         * gender is an int, and its values are not named here.
         */
        @Expose
        @SerializedName("gender")
        public int gender;
        @Expose
        @SerializedName("note")
        public String note;
        @Expose
        @SerializedName("user_id")
        public String userId;
        @Expose
        @SerializedName("email")
        public String email;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("wechat")
        public String wechat;
        @Expose
        @SerializedName("telephone2")
        public String telephone2;
        @Expose
        @SerializedName("code")
        public String code;
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("telephone")
        public String telephone;
    }

    /**
     * Each item is a label and content pair, both Strings.
     */
    public class TicketFormItems implements Serializable {
        @Expose
        @SerializedName("label")
        public String label;
        @Expose
        @SerializedName("content")
        public String content;
    }
}

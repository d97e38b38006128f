/*
 * Maps one ticket time group of an activity through Gson: the group's id, time and activity_id,
 * and the Tickets offered in it. Each Tickets entry carries its prices, stock counts and state
 * flags, plus the form items a buyer fills in, described by TicketFormItems. Counts and prices are
 * strings while the state flags are booleans, so arithmetic on them needs parsing first.
 */
package com.jalsatia.bean.activities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TicketList implements Serializable {


    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("time")
    @Expose
    public String time;
    @SerializedName("activity_id")
    @Expose
    public String activityId;
    @SerializedName("tickets")
    @Expose
    public List<Tickets> tickets;

    public class Tickets implements Serializable {

        @SerializedName("id")
        @Expose
        public String id;
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("description")
        @Expose
        public String description;
        /**
         * price and original_price are strings, so compare or total them only after parsing.
         */
        @SerializedName("price")
        @Expose
        public String price;
        @SerializedName("original_price")
        @Expose
        public String originalPrice;
        @SerializedName("notice")
        @Expose
        public String notice;
        @SerializedName("activity_id")
        @Expose
        public String activityId;
        @SerializedName("ticket_time_id")
        @Expose
        public String ticketTimeId;
        @SerializedName("status")
        @Expose
        public String status;
        @SerializedName("created_at")
        @Expose
        public String createdAt;
        @SerializedName("updated_at")
        @Expose
        public String updatedAt;
        /**
         * ticket_sum, ticket_balance and single_limit are strings. The booleans singleLimited and
         * isSoldOut sit beside them, so those states can be read without parsing the counts.
         */
        @SerializedName("ticket_sum")
        @Expose
        public String ticketSum;
        @SerializedName("ticket_balance")
        @Expose
        public String ticketBalance;
        @SerializedName("single_limit")
        @Expose
        public String singleLimit;
        @SerializedName("isActive")
        @Expose
        public boolean isActive;
        @SerializedName("singleLimited")
        @Expose
        public boolean singleLimited;
        @SerializedName("isSoldOut")
        @Expose
        public boolean isSoldOut;
        /**
         * Null when the key is absent, not an empty list.
         */
        @SerializedName("ticketFormItems")
        @Expose
        public List<TicketFormItems> ticketFormItems;

    }

    public class  TicketFormItems implements Serializable{

        @SerializedName("id")
        @Expose
        public int id;
        @SerializedName("label")
        @Expose
        public String label;
        @SerializedName("type_id")
        @Expose
        public int typeId;
        /**
         * required arrives as an int rather than a boolean, while preg, placeholder and
         * error_message arrive as strings.
         */
        @SerializedName("required")
        @Expose
        public int required;
        @SerializedName("preg")
        @Expose
        public String preg;
        @SerializedName("position")
        @Expose
        public int position;
        @SerializedName("placeholder")
        @Expose
        public String placeholder;
        @SerializedName("error_message")
        @Expose
        public String errorMessage;
    }


}

/*
 * Maps one page of an activity listing from JSON through Gson. currentPage and pageCount give the
 * position in the paging, and list holds the page's Activities entries, each carrying its own
 * ticketTimes. Every Activities field, numbers included, is declared as a String, so values such
 * as sort, rank, score, view_count or p_num arrive as text and must be parsed before any
 * arithmetic or numeric comparison. Missing keys leave null fields and a null list.
 */
package com.jalsatia.bean.activities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ActivitiesList implements Serializable {


    /**
     * Unlike the entry fields, these two are ints and default to 0 when their keys are absent.
     */
    @SerializedName("currentPage")
    @Expose
    public int currentPage;
    @SerializedName("pageCount")
    @Expose
    public int pageCount;


    @SerializedName("list")
    @Expose
    public List<Activities> list;

    /**
     * As a non-static inner class, an instance holds a reference to an enclosing ActivitiesList,
     * and Java serialization writes that reference out along with the instance.
     */
    public class Activities  implements Serializable{

        @SerializedName("id")
        @Expose
        public String id;
        @SerializedName("channel_id")
        @Expose
        public String channelId;
        @SerializedName("platform_visible")
        @Expose
        public String platformVisible;
        @SerializedName("sort")
        @Expose
        public String sort;
        @SerializedName("type")
        @Expose
        public String type;
        @SerializedName("rank")
        @Expose
        public String rank;
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("description")
        @Expose
        public String description;
        @SerializedName("location")
        @Expose
        public String location;
        @SerializedName("contact")
        @Expose
        public String contact;
        @SerializedName("created_at")
        @Expose
        public String createdAt;
        @SerializedName("updated_at")
        @Expose
        public String updatedAt;
        @SerializedName("score")
        @Expose
        public String score;
        @SerializedName("s_location")
        @Expose
        public String sLocation;
        @SerializedName("time")
        @Expose
        public String time;
        @SerializedName("date_limited_for_longtime")
        @Expose
        public String dateLimitedForLongtime;
        @SerializedName("network_video_source_id")
        @Expose
        public String networkVideoSourceId;
        @SerializedName("p_num")
        @Expose
        public String pNum;
        @SerializedName("p_num_limit")
        @Expose
        public String pNumLimit;
        @SerializedName("review_img")
        @Expose
        public String reviewImg;
        @SerializedName("h5_link")
        @Expose
        public String h5Link;
        @SerializedName("qrcode")
        @Expose
        public String qrcode;
        @SerializedName("scan_reply")
        @Expose
        public String scanReply;
        @SerializedName("view_count")
        @Expose
        public String viewCount;
        @SerializedName("status")
        @Expose
        public String status;
        @SerializedName("is_apply")
        @Expose
        public String isApply;
        @SerializedName("activity_content_sort")
        @Expose
        public String activityContentSort;
        @SerializedName("expense")
        @Expose
        public String expense;
        /**
         * color and border_color are plain strings here, not the Color bean with its separate r, g
         * and b values.
         */
        @SerializedName("color")
        @Expose
        public String color;
        @SerializedName("avatar")
        @Expose
        public String avatar;
        @SerializedName("border_color")
        @Expose
        public String borderColor;
        /**
         * Each TicketTimes entry repeats activity_id, so it can be matched back to the Activities
         * entry that holds it.
         */
        @SerializedName("ticketTimes")
        @Expose
        public List<TicketTimes> ticketTimes;

    }


    /**
     * Declared on ActivitiesList rather than inside Activities, so code refers to it as
     * ActivitiesList.TicketTimes.
     */
    public class TicketTimes implements Serializable {

        @SerializedName("id")
        @Expose
        public String id;
        @SerializedName("time")
        @Expose
        public String time;
        @SerializedName("activity_id")
        @Expose
        public String activityId;
    }


}

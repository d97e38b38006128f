/*
 * Holds one activity's detail as Gson maps it from JSON. Each field takes the value under its
 * @SerializedName key, and @Expose keeps the field in play when Gson is built to skip unannotated
 * fields. Scalar fields sit beside an h5 object and lists of nested records; some of those records
 * are inner classes declared here and others are separate classes in this package. Keys missing
 * from the JSON leave the Java defaults: null for strings, objects and lists, 0 for ints and false
 * for booleans.
 */
package com.jalsatia.bean.activities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ActivitiesDetailBean implements Serializable {


    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("type")
    @Expose
    public int type;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("date_limited_for_longtime")
    @Expose
    public String dateLimitedForLongtime;
    @SerializedName("location")
    @Expose
    public String location;
    @SerializedName("s_location")
    @Expose
    public String sLocation;
    @SerializedName("avatar")
    @Expose
    public String avatar;
    /**
     * Stays null when the response has no "h5" object, so readers must check it before using its
     * links.
     */
    @SerializedName("h5")
    @Expose
    public HTML5Game h5;
    @SerializedName("shareLink")
    @Expose
    public String shareLink;
    @SerializedName("share_content")
    @Expose
    public String shareContent;
    /**
     * Related values come in mixed forms: isEnrolled is a boolean, isApply an int and enrollNumber
     * a string. The JSON must supply each in a form Gson can read as that type, or parsing throws.
     */
    @SerializedName("isEnrolled")
    @Expose
    public boolean isEnrolled;
    @SerializedName("enrollNumber")
    @Expose
    public String enrollNumber;
    @SerializedName("headimg")
    @Expose
    public String headimg;
    @SerializedName("contact")
    @Expose
    public String contact;
    @SerializedName("qrcode")
    @Expose
    public String qrcode;
    @SerializedName("detail_page_url")
    @Expose
    public String detailPageUrl;
    @SerializedName("is_apply")
    @Expose
    public int isApply;
    @SerializedName("p_num_limit")
    @Expose
    public int pNumLimit;
    /**
     * Like every list in this class, it is null rather than empty when its key is absent.
     */
    @SerializedName("enrollList")
    @Expose
    public List<EnrollList> enrollList;
    @SerializedName("avatarGallery")
    @Expose
    public List<AvatarGallery> avatarGallery;

    public class AvatarGallery implements Serializable {

        @SerializedName("url")
        @Expose
        public String url;
    }

    /**
     * Gathers the h5 block's guide and enrolled texts and links, plus the PC QR code and hint.
     */
    public class HTML5Game implements Serializable {

        @SerializedName("activity_id")
        @Expose
        public int activityId;
        @SerializedName("guide_word")
        @Expose
        public String guideWord;
        @SerializedName("guide_link")
        @Expose
        public String guideLink;
        @SerializedName("pc_qrcode")
        @Expose
        public String pcQrcode;
        @SerializedName("pc_hint")
        @Expose
        public String pcHint;
        @SerializedName("enrolled_word")
        @Expose
        public String enrolledWord;
        @SerializedName("enrolled_link")
        @Expose
        public String enrolledLink;
    }


    @SerializedName("paymentType")
    @Expose
    public List<PaymentType> paymentType;
    @SerializedName("ticketList")
    @Expose
    public List<TicketList> ticketList;
    /**
     * Comment entries are Consultation objects. ConsultationList.createList can flatten them,
     * together with their answers, into one list of rows.
     */
    @SerializedName("comment")
    @Expose
    public List<Consultation> comment;
    @SerializedName("contentList")
    @Expose
    public List<ContentList> contentList;

    @SerializedName("tipContents")
    @Expose
    public List<TipContents> tipContents;


    public class TipContents implements Serializable {

        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("content")
        @Expose
        public String content;

    }


    /**
     * hasSchedule and scheduleContents come from separate keys, so the flag is not derived from
     * whether the list is empty.
     */
    @SerializedName("scheduleContents")
    @Expose
    public List<ScheduleContents> scheduleContents;
    @SerializedName("hasSchedule")
    @Expose
    public boolean hasSchedule;

    public class ScheduleContents implements Serializable {

        @SerializedName("id")
        @Expose
        public int id;
        @SerializedName("label")
        @Expose
        public String label;
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("content")
        @Expose
        public String content;

    }

    @SerializedName("singleContents")
    @Expose
    public List<SingleContents> singleContents;

    public class SingleContents implements Serializable {

        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("content")
        @Expose
        public String content;
    }

}

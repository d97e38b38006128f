/*
 * Plain Serializable bean pairing an updated_at value with a nested ActivityEntity, reached
 * through getter and setter pairs. Unlike the Gson beans in this package, it carries no @Expose or
 * @SerializedName, so any name-based mapping sees the field names exactly as spelled, underscores
 * included. Each setter stores its argument unchanged and each getter returns the stored value,
 * with no validation, copying or defaults beyond Java's zero and null.
 */
package com.jalsatia.bean.mine;

import java.io.Serializable;

/**
 * Implements Serializable so instances can go through Java serialization; that works for a
 * non-null activity only because ActivityEntity is Serializable too.
 */
public class LikeActivities implements Serializable {
    /**
     * Held as an int, whereas the annotated beans here read timestamps into long fields.
     */
    private int updated_at;
    /**
     * Null until setActivity is called; getActivity returns null in that case.
     */
    private ActivityEntity activity;

    public void setUpdated_at(int updated_at) {
        this.updated_at = updated_at;
    }

    public void setActivity(ActivityEntity activity) {
        this.activity = activity;
    }

    public int getUpdated_at() {
        return updated_at;
    }

    public ActivityEntity getActivity() {
        return activity;
    }

    /**
     * Static nested class, so it holds no reference to a LikeActivities instance and can be
     * created or serialized on its own.
     */
    public static class ActivityEntity implements Serializable {
        private int id;
        private int channel_id;
        private String title;
        private int p_num_limit;
        private int p_num;
        private String color;
        private String border_color;
        /**
         * Stored as a double, so fractional amounts are kept but with binary floating-point
         * rounding; for example, 0.1 is not held exactly.
         */
        private double expense;
        private String avatar;
        private String description;
        private String location;
        private String s_location;
        private int network_video_source_id;
        private int status;
        private String activity_content_sort;
        /**
         * Typed as Object, like h5_link and review_img: whatever value is set comes back
         * unchanged, and callers must check its runtime type before use.
         */
        private Object score;
        private int sort;
        private int is_apply;
        private int view_count;
        /**
         * created_at and updated_at are ints, so values above Integer.MAX_VALUE (2147483647)
         * cannot be held.
         */
        private int created_at;
        private int updated_at;
        private String qrcode;
        /**
         * Because this field is declared Object, Java serialization succeeds only if the value
         * actually stored is itself Serializable or null.
         */
        private Object h5_link;
        private Object review_img;
        private String scan_reply;
        private String contact;
        private int type;
        /**
         * Kept as a String, with no parsing or format check.
         */
        private String date_limited_for_longtime;
        private int platform_visible;

        /**
         * Setters assign straight to the field and return nothing, so they cannot be chained.
         */
        public void setId(int id) {
            this.id = id;
        }

        public void setChannel_id(int channel_id) {
            this.channel_id = channel_id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setP_num_limit(int p_num_limit) {
            this.p_num_limit = p_num_limit;
        }

        public void setP_num(int p_num) {
            this.p_num = p_num;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setBorder_color(String border_color) {
            this.border_color = border_color;
        }

        public void setExpense(double expense) {
            this.expense = expense;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setS_location(String s_location) {
            this.s_location = s_location;
        }

        public void setNetwork_video_source_id(int network_video_source_id) {
            this.network_video_source_id = network_video_source_id;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setActivity_content_sort(String activity_content_sort) {
            this.activity_content_sort = activity_content_sort;
        }

        /**
         * Accepts any object, including null, with no type check.
         */
        public void setScore(Object score) {
            this.score = score;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setIs_apply(int is_apply) {
            this.is_apply = is_apply;
        }

        public void setView_count(int view_count) {
            this.view_count = view_count;
        }

        public void setCreated_at(int created_at) {
            this.created_at = created_at;
        }

        public void setUpdated_at(int updated_at) {
            this.updated_at = updated_at;
        }

        public void setQrcode(String qrcode) {
            this.qrcode = qrcode;
        }

        public void setH5_link(Object h5_link) {
            this.h5_link = h5_link;
        }

        public void setReview_img(Object review_img) {
            this.review_img = review_img;
        }

        public void setScan_reply(String scan_reply) {
            this.scan_reply = scan_reply;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setDate_limited_for_longtime(String date_limited_for_longtime) {
            this.date_limited_for_longtime = date_limited_for_longtime;
        }

        public void setPlatform_visible(int platform_visible) {
            this.platform_visible = platform_visible;
        }

        /**
         * Getters return the stored field directly; for String and Object fields, that is the same
         * reference that was set.
         */
        public int getId() {
            return id;
        }

        public int getChannel_id() {
            return channel_id;
        }

        public String getTitle() {
            return title;
        }

        public int getP_num_limit() {
            return p_num_limit;
        }

        public int getP_num() {
            return p_num;
        }

        public String getColor() {
            return color;
        }

        public String getBorder_color() {
            return border_color;
        }

        /**
         * Returns 0.0 if setExpense was never called.
         */
        public double getExpense() {
            return expense;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getDescription() {
            return description;
        }

        public String getLocation() {
            return location;
        }

        public String getS_location() {
            return s_location;
        }

        public int getNetwork_video_source_id() {
            return network_video_source_id;
        }

        public int getStatus() {
            return status;
        }

        public String getActivity_content_sort() {
            return activity_content_sort;
        }

        /**
         * May return null, or any type the setter was given.
         */
        public Object getScore() {
            return score;
        }

        public int getSort() {
            return sort;
        }

        public int getIs_apply() {
            return is_apply;
        }

        public int getView_count() {
            return view_count;
        }

        public int getCreated_at() {
            return created_at;
        }

        public int getUpdated_at() {
            return updated_at;
        }

        public String getQrcode() {
            return qrcode;
        }

        public Object getH5_link() {
            return h5_link;
        }

        public Object getReview_img() {
            return review_img;
        }

        public String getScan_reply() {
            return scan_reply;
        }

        public String getContact() {
            return contact;
        }

        public int getType() {
            return type;
        }

        public String getDate_limited_for_longtime() {
            return date_limited_for_longtime;
        }

        /**
         * Returns 0 until setPlatform_visible is called, as with every int field here.
         */
        public int getPlatform_visible() {
            return platform_visible;
        }
    }
}

/*
 * Holds one topic's id, images, name and timestamps behind plain setters and getters. Its fields
 * carry no Gson annotations, so any mapping uses the snake_case field names as they stand, and
 * renaming a field changes its serialized name. Serializable allows Java serialization of
 * instances.
 */
package com.jalsatia.bean.home;

import java.io.Serializable;

public class TopicList implements Serializable{

    /**
     * id is a String, not a number.
     */
    private String id;
    private String avatar;
    private String headimg;
    private String name;
    /**
     * Three separate image strings for the topic's recommend display (normal, hover and
     * background), each set and read on its own.
     */
    private String recommend_normal_image;
    private String recommend_hover_image;
    private String recommend_background_image;
    /**
     * Timestamps are longs and stay 0 until set.
     */
    private long created_at;
    private long updated_at;

    public void setId(String id) {
        this.id = id;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecommend_normal_image(String recommend_normal_image) {
        this.recommend_normal_image = recommend_normal_image;
    }

    public void setRecommend_hover_image(String recommend_hover_image) {
        this.recommend_hover_image = recommend_hover_image;
    }

    public void setRecommend_background_image(String recommend_background_image) {
        this.recommend_background_image = recommend_background_image;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Getters return the stored values unchanged and supply no defaults, so an unset string reads
     * as null.
     */
    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getName() {
        return name;
    }

    public String getRecommend_normal_image() {
        return recommend_normal_image;
    }

    public String getRecommend_hover_image() {
        return recommend_hover_image;
    }

    public String getRecommend_background_image() {
        return recommend_background_image;
    }

    public long getCreated_at() {
        return created_at;
    }

    public long getUpdated_at() {
        return updated_at;
    }
}

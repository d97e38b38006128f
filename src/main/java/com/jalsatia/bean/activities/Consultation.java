/*
 * Holds one question posted on an event as Gson builds it from a response: its text, two
 * timestamps, an answer count, the asker's avatar and nickname, and a list of answers, each with
 * its own author. The outer class and both nested classes are Serializable, so the whole tree can
 * be written with Java serialization.
 */
package com.jalsatia.bean.activities;

import java.io.Serializable;
import java.util.List;

/**
 * A question on an event, with its answers.
 */
public class Consultation implements Serializable {
    private int id;
    private String body;
    /**
     * Timestamps are plain ints, and nothing here converts them.
     */
    private int created_at;
    private int updated_at;
    /**
     * The count is a separate field from the answers list, so setting it does not change that
     * list, and changing the list does not change the count.
     */
    private int answer_counts;
    private UserDetailEntity userDetail;
    /**
     * Gson leaves this null when the response has no answers array, so check it before iterating.
     */
    private List<AnswersEntity> answers;

    public int getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getCreated_at() {
        return created_at;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public int getUpdated_at() {
        return updated_at;
    }

    public void setAnswer_counts(int answer_counts) {
        this.answer_counts = answer_counts;
    }

    public UserDetailEntity getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(UserDetailEntity userDetail) {
        this.userDetail = userDetail;
    }

    public List<AnswersEntity> getAnswers() {
        return answers;
    }

    /**
     * Used both by the question and by each answer to hold the author's avatar URL and nickname.
     */
    public static class UserDetailEntity implements Serializable {
        private String avatar;
        private String nickname;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }

    /**
     * Has no setters, so its fields are only filled by reflection-based deserialization such as
     * Gson.
     */
    public static class AnswersEntity implements Serializable {
        private int id;
        private String body;
        private int created_at;
        private int updated_at;
        private UserDetailEntity userDetail;

        public int getId() {
            return id;
        }

        public String getBody() {
            return body;
        }

        public int getCreated_at() {
            return created_at;
        }

        public int getUpdated_at() {
            return updated_at;
        }

        public UserDetailEntity getUserDetail() {
            return userDetail;
        }
    }
}

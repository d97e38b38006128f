/*
 * Maps one video comment from JSON: its text, its creation time as a string, and the author's
 * avatar and nickname.
 */
package com.jalsatia.bean.tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A comment on a video, also shown as a danmaku.
 */
public class Comment {
    @Expose
    @SerializedName("content")
    public String content;
    @Expose
    @SerializedName("created_at")
    public String createdAt;
    @Expose
    @SerializedName("userDetail")
    public UserDetail userDetail;

    public static class UserDetail {
        @Expose
        @SerializedName("avatar")
        public String avatar;
        @Expose
        @SerializedName("nickname")
        public String nickname;
    }
}

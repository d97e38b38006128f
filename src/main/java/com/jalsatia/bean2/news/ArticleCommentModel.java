/*
 * Serializable, Gson-mapped article comment with avatar, text, ids, user name and creation time. A
 * nested ReplyUser holds a name, a time and content read from replyUser.
 */
package com.jalsatia.bean2.news;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ArticleCommentModel implements Serializable {

    @Expose
    @SerializedName("avatar")
    public String avatar;
    @Expose
    @SerializedName("content")
    public String content;
    @Expose
    @SerializedName("replyUser")
    public ReplyUser replyUser;
    @Expose
    @SerializedName("article_id")
    public String article_id;
    /**
     * The JSON key user_id maps to the camel-cased field userId, while user_name keeps its
     * underscore.
     */
    @Expose
    @SerializedName("user_id")
    public String userId;
    @Expose
    @SerializedName("reply_content_id")
    public int reply_content_id;
    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("user_name")
    public String user_name;
    @Expose
    @SerializedName("created_at")
    public long created_at;

    /**
     * A non-static inner class, so each instance is tied to an enclosing ArticleCommentModel.
     */
    public class ReplyUser implements Serializable {

        @Expose
        @SerializedName("user_name")
        public String userName;
        @Expose
        @SerializedName("created_at")
        public long created_at;
        @Expose
        @SerializedName("content")
        public String content;
    }
}

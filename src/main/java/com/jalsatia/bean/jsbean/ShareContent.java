/*
 * Carries what a share needs: link, image, title and description, a PlatformEntity of per-platform
 * flags and an ExtraEntity of three free strings. Setters store values as given. Two getters
 * reshape on read: getAvatar passes the image through ImageUtils and getDescription shortens long
 * text, while the fields keep the raw values.
 */
package com.jalsatia.bean.jsbean;

import com.jalsatia.utils.ImageUtils;

import java.io.Serializable;

public class ShareContent implements Serializable {

    private String link;
    private String avatar;
    private String title;
    private String description;
    private PlatformEntity platform;
    private ExtraEntity extra;

    public void setLink(String link) {
        this.link = link;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPlatform(PlatformEntity platform) {
        this.platform = platform;
    }

    public String getLink() {
        return link;
    }

    /**
     * Calls ImageUtils.getQiniuResizeUrl with the stored avatar and 200 on every read and returns
     * that result, never the raw field.
     */
    public String getAvatar() {
        return ImageUtils.getQiniuResizeUrl(avatar, 200);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Text of 30 or more chars is cut to its first 29: a 45-char description comes back as 29
     * chars, and one of exactly 29 comes back whole. description must be set first, since length()
     * on null throws NullPointerException.
     */
    public String getDescription() {
        return description.length()>=30?description.substring(0,29):description;
    }

    public PlatformEntity getPlatform() {
        return platform;
    }

    public void setExtra(ExtraEntity extra) {
        this.extra = extra;
    }

    public ExtraEntity getExtra() {
        return extra;
    }

    /**
     * Three extra strings with no meaning given here; field_3 is declared after the others but
     * works the same way.
     */
    public static class ExtraEntity implements Serializable {
        private String field_1;
        private String field_2;

        public void setField_1(String field_1) {
            this.field_1 = field_1;
        }

        public void setField_2(String field_2) {
            this.field_2 = field_2;
        }

        public String getField_1() {
            return field_1;
        }

        public String getField_2() {
            return field_2;
        }
        private  String  field_3;

        public void setField_3(String field_3) {
            this.field_3 = field_3;
        }

        public String getField_3() {
            return field_3;
        }
    }

    /**
     * Each flag starts false, so a platform stays off unless its setter is called with true.
     */
    public static class PlatformEntity implements Serializable {

        private boolean wechat_friend = false;
        private boolean wechat_timeline = false;
        private boolean weibo = false;
        private boolean qq = false;

        public void setWechat_friend(boolean wechat_friend) {
            this.wechat_friend = wechat_friend;
        }

        public void setWechat_timeline(boolean wechat_timeline) {
            this.wechat_timeline = wechat_timeline;
        }

        public void setWeibo(boolean weibo) {
            this.weibo = weibo;
        }

        public void setQq(boolean qq) {
            this.qq = qq;
        }

        public boolean isWechat_friend() {
            return wechat_friend;
        }

        public boolean isWechat_timeline() {
            return wechat_timeline;
        }

        public boolean isWeibo() {
            return weibo;
        }

        public boolean isQq() {
            return qq;
        }
    }
}

/*
 * Models one entry of the user's notification list: a read flag, the sender, the notification's
 * text and type, the route URL to open and a question with its event id. Every field is read-only,
 * and Gson leaves any field null, false or zero when the response omits it.
 */
package com.jalsatia.bean.notification;

/**
 * One notification: who sent it, what it says, and the page it leads to (route.url).
 */
public class MineMessage {
    private String created_at;
    private boolean is_read;
    private Sender sender;
    private Notification notification;
    private Route route;
    /**
     * Null when the response has no question object.
     */
    private Question question;

    public String getCreated_at() {
        return created_at;
    }

    /**
     * Named after the is_read field, following the is-prefix pattern for boolean getters.
     */
    public boolean isIs_read() {
        return is_read;
    }

    public Sender getSender() {
        return sender;
    }

    public Notification getNotification() {
        return notification;
    }

    public Route getRoute() {
        return route;
    }

    public Question getQuestion() {
        return question;
    }

    public static class Sender {
        private String avatar;
        private String nickname;

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }
    }

    /**
     * target_type 20: an official reply, 40: a reply to the user's comment.
     */
    public static class Notification {
        private String content;
        /**
         * Compare it with 20 or 40 as described above. No other values are named here.
         */
        private int target_type;

        public String getContent() {
            return content;
        }

        public int getTarget_type() {
            return target_type;
        }
    }

    public static class Route {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class Question {
        private int id;
        private int activity_id;

        public int getId() {
            return id;
        }

        public int getActivity_id() {
            return activity_id;
        }
    }
}

package com.jalsatia.helper;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

import java.net.URI;

/**
 * The server's URLs. All of them hang off one host, a setting: the system property
 * "jalsatia.api.host", which defaults to the server on this machine.
 */
public final class ApiManageHelper {
    public static final String HOST = System.getProperty("jalsatia.api.host", "http://127.0.0.1:8765");
    private static final String B = HOST + "/v1";

    // default API version sent in the Accept header
    public static int VISION = 1;

    /**
     * Uploads (avatars) go to the Qiniu upload host of the same setting.
     */
    public static Configuration qiniuConfig() {
        return new Configuration.Builder()
                .zone(new FixedZone(new String[]{URI.create(HOST).getAuthority()}))
                .build();
    }

    public static boolean isDebugUrl() {
        return HOST.startsWith("http://127.0.0.1") || HOST.startsWith("http://localhost");
    }

    public static final String GET_SELECTS = B + "/selects";
    public static final String GET_SELECTS_VIDEO = B + "/selects/videos/%s";
    public static final String GET_SELECTS_VIDEO_NEXT = B + "/selects/videos/%s/next";
    public static final String GET_SELECTS_VIDEO_PRE = B + "/selects/videos/%s/prev";
    public static final String GET_TOYS = B + "/toys";
    public static final String GET_TOYS_VIDEO = B + "/toys/videos/%s";
    public static final String GET_TOYS_VIDEO_NEXT = B + "/toys/videos/%s/next";
    public static final String GET_TOYS_VIDEO_PRE = B + "/toys/videos/%s/prev";
    public static final String GET_CHANNEL_VIDEO = B + "/channels/%2$s/player/%1$s";
    public static final String GET_CHANNEL_VIDEO_NEXT = B + "/channels/%2$s/player/%1$s/next";
    public static final String GET_CHANNEL_VIDEO_PRE = B + "/channels/%2$s/player/%1$s/prev";
    public static final String GET_TOPIC_VIDEO = B + "/topics/%2$s/player/%1$s";
    public static final String GET_TOPIC_VIDEO_NEXT = B + "/topics/%2$s/player/%1$s/next";
    public static final String GET_TOPIC_VIDEO_PRE = B + "/topics/%2$s/player/%1$s/prev";
    public static final String GET_MINE_VIDEO = B + "/videos/%s/player";
    public static final String GET_VIDEOS = B + "/videos";
    public static final String GET_VIDEOS_DETAIL = B + "/videos/%s";
    public static final String GET_VIDEO_RECOMMENDS = B + "/videos/%s/recommends";
    public static final String GET_VIDEO_BARRAGES = B + "/videos/%s/barrages";
    public static final String POST_BARRAGES = B + "/barrages";
    public static final String GET_FAVORITES = B + "/video-favorites";
    public static final String POST_VIDEO_FAVORITES = B + "/video-favorites";

    public static final String GET_PLAYS = B + "/plays";
    public static final String GET_ACTIVITY_FILTERS = B + "/activity-filters";
    public static final String GET_LOCATIONS = B + "/locations";
    public static final String GET_ACTIVITIES = B + "/activities";
    public static final String GET_QUESTIONS_HOT = B + "/activities/%s/hot-questions";
    public static final String GET_ALL_QUESTIONS = B + "/activities/%s/questions";
    public static final String POST_QUESTION = B + "/questions";
    public static final String POST_ACTIVITIES_FAVORITES = B + "/activity-favorites";
    public static final String DEL_ACTIVITIES_FAVORITES = B + "/activity-favorites/%s";

    public static final String GET_CURIOSITIES_DETAIL = B + "/articles/%s";
    public static final String GET_CURIOSITIES_LIST = B + "/articles";
    public static final String GET_CURIOSITIES_BANNER = B + "/article-banners";
    public static final String POST_ARTICLE_COMMENTS = B + "/article-comments";

    public static final String GET_CHANNELS = B + "/channels";
    public static final String POST_CHANNELS = B + "/channels";
    public static final String GET_CHANNEL_VIDEOS = B + "/channels/%s/videos";
    public static final String GET_CHANNEL_RECOMMENDS = B + "/channels/%s/recommends";
    public static final String GET_TOPICS = B + "/topics";
    public static final String GET_TOPIC_VIDEOS = B + "/topics/%s/videos";
    public static final String GET_TOPICS_RECOMMENDS = B + "/topics/%s/recommends";
    public static final String GET_FOLLOW = B + "/follows";

    public static final String GET_USERS_INFO = B + "/user";
    public static final String PUT_EDIT_USERS = B + "/user";
    public static final String POST_USERS = B + "/users";
    public static final String POST_USERS_WECHAT_SIGNUP = B + "/users/wechat";
    public static final String POST_USERS_WEIBO_SIGNUP = B + "/users/weibo";
    public static final String POST_SESSIONS = B + "/sessions";
    public static final String DEL_SESSIONS = B + "/sessions";
    public static final String POST_PHONE_VERIFY_CODE = B + "/verify-codes";
    public static final String POST_RESET_PASSWORD = B + "/passwords";
    public static final String POST_QINIU = B + "/qiniu-tokens";
    public static final String POST_DEVICE_INFO = B + "/devices";
    public static final String POST_FEEDBACKS = B + "/feedbacks";
    public static final String GET_UPDATE_VERSIONS = B + "/versions";

    public static final String GET_NOTIFICATIONS = B + "/notifications";
    public static final String GET_UNREAD_COUNT = B + "/notifications/unread-count";

    public static final String GET_ORDERS = B + "/orders";
    public static final String GET_ORDERS_DETAIL = B + "/orders/%s";
    public static final String POST_CHARGES = B + "/charges";

    public static final String GET_INDEX = B + "/index";
    public static final String GET_PROMOTIONS = B + "/promotions";
    public static final String STATISTICS_URL = HOST + "/stat";
    public static final String AGREEMENT_URL = HOST + "/agreement.html";
}

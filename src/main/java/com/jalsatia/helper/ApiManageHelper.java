/*
 * Collects every server endpoint as a constant built from one base host, which is read from a
 * system property when the class loads. Versioned endpoints sit under HOST plus /v1, while the
 * statistics and agreement pages hang off HOST directly. Templates that contain %s are filled with
 * String.format. The channel and topic player templates use argument indexes, so the video id
 * comes first. qiniuConfig and isDebugUrl derive their results from the same host.
 */
package com.jalsatia.helper;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

import java.net.URI;

/**
 * The server's URLs. All of them hang off one host, a setting: the system property
 * "jalsatia.api.host", which defaults to the server on this machine.
 */
public final class ApiManageHelper {
    /**
     * Read once, while the class initializes. Every URL below is a static final string built from
     * it, so setting the property later changes nothing.
     */
    public static final String HOST = System.getProperty("jalsatia.api.host", "http://127.0.0.1:8765");
    private static final String API_V1_BASE = HOST + "/v1";

    // default API version sent in the Accept header
    public static int API_VERSION = 1;

    /**
     * Uploads (avatars) go to the Qiniu upload host of the same setting.
     */
    public static Configuration qiniuConfig() {
        return new Configuration.Builder()
                .zone(new FixedZone(new String[]{URI.create(HOST).getAuthority()}))
                .build();
    }

    public static boolean isDebugUrl() {
        // Only a prefix match, so an https local address or any other address returns false.
        return HOST.startsWith("http://127.0.0.1") || HOST.startsWith("http://localhost");
    }

    public static final String GET_SELECTS = API_V1_BASE + "/selects";
    /**
     * Each %s takes a video id: String.format(GET_SELECTS_VIDEO, "42") gives
     * .../v1/selects/videos/42, and the next and prev forms add /next or /prev.
     */
    public static final String GET_SELECTS_VIDEO = API_V1_BASE + "/selects/videos/%s";
    public static final String GET_SELECTS_VIDEO_NEXT = API_V1_BASE + "/selects/videos/%s/next";
    public static final String GET_SELECTS_VIDEO_PRE = API_V1_BASE + "/selects/videos/%s/prev";
    public static final String GET_TOYS = API_V1_BASE + "/toys";
    public static final String GET_TOYS_VIDEO = API_V1_BASE + "/toys/videos/%s";
    public static final String GET_TOYS_VIDEO_NEXT = API_V1_BASE + "/toys/videos/%s/next";
    public static final String GET_TOYS_VIDEO_PRE = API_V1_BASE + "/toys/videos/%s/prev";
    /**
     * The %2$s and %1$s indexes swap the order: String.format(GET_CHANNEL_VIDEO, "7", "3") gives
     * .../channels/3/player/7, so pass the video id first and the channel id second.
     */
    public static final String GET_CHANNEL_VIDEO = API_V1_BASE + "/channels/%2$s/player/%1$s";
    public static final String GET_CHANNEL_VIDEO_NEXT = API_V1_BASE + "/channels/%2$s/player/%1$s/next";
    public static final String GET_CHANNEL_VIDEO_PRE = API_V1_BASE + "/channels/%2$s/player/%1$s/prev";
    /**
     * Uses the same argument order as the channel templates: the video id first, then the topic
     * id.
     */
    public static final String GET_TOPIC_VIDEO = API_V1_BASE + "/topics/%2$s/player/%1$s";
    public static final String GET_TOPIC_VIDEO_NEXT = API_V1_BASE + "/topics/%2$s/player/%1$s/next";
    public static final String GET_TOPIC_VIDEO_PRE = API_V1_BASE + "/topics/%2$s/player/%1$s/prev";
    public static final String GET_MINE_VIDEO = API_V1_BASE + "/videos/%s/player";
    public static final String GET_VIDEOS = API_V1_BASE + "/videos";
    public static final String GET_VIDEOS_DETAIL = API_V1_BASE + "/videos/%s";
    public static final String GET_VIDEO_RECOMMENDS = API_V1_BASE + "/videos/%s/recommends";
    public static final String GET_VIDEO_BARRAGES = API_V1_BASE + "/videos/%s/barrages";
    public static final String POST_BARRAGES = API_V1_BASE + "/barrages";
    /**
     * Has the same path as GET_FAVORITES; only the HTTP method tells the two apart.
     */
    public static final String GET_FAVORITES = API_V1_BASE + "/video-favorites";
    public static final String POST_VIDEO_FAVORITES = API_V1_BASE + "/video-favorites";

    public static final String GET_PLAYS = API_V1_BASE + "/plays";
    public static final String GET_ACTIVITY_FILTERS = API_V1_BASE + "/activity-filters";
    public static final String GET_LOCATIONS = API_V1_BASE + "/locations";
    public static final String GET_ACTIVITIES = API_V1_BASE + "/activities";
    /**
     * The activity id fills %s in both question lists, while POST_QUESTION uses the flat
     * /questions path.
     */
    public static final String GET_QUESTIONS_HOT = API_V1_BASE + "/activities/%s/hot-questions";
    public static final String GET_ALL_QUESTIONS = API_V1_BASE + "/activities/%s/questions";
    public static final String POST_QUESTION = API_V1_BASE + "/questions";
    public static final String POST_ACTIVITIES_FAVORITES = API_V1_BASE + "/activity-favorites";
    public static final String DEL_ACTIVITIES_FAVORITES = API_V1_BASE + "/activity-favorites/%s";

    public static final String GET_CURIOSITIES_DETAIL = API_V1_BASE + "/articles/%s";
    public static final String GET_CURIOSITIES_LIST = API_V1_BASE + "/articles";
    public static final String GET_CURIOSITIES_BANNER = API_V1_BASE + "/article-banners";
    public static final String POST_ARTICLE_COMMENTS = API_V1_BASE + "/article-comments";

    public static final String GET_CHANNELS = API_V1_BASE + "/channels";
    public static final String POST_CHANNELS = API_V1_BASE + "/channels";
    public static final String GET_CHANNEL_VIDEOS = API_V1_BASE + "/channels/%s/videos";
    public static final String GET_CHANNEL_RECOMMENDS = API_V1_BASE + "/channels/%s/recommends";
    public static final String GET_TOPICS = API_V1_BASE + "/topics";
    public static final String GET_TOPIC_VIDEOS = API_V1_BASE + "/topics/%s/videos";
    public static final String GET_TOPICS_RECOMMENDS = API_V1_BASE + "/topics/%s/recommends";
    public static final String GET_FOLLOW = API_V1_BASE + "/follows";

    /**
     * The signed-in user's record uses the singular /user path for both reading and editing, while
     * POST_USERS and the two sign-up paths use the plural /users.
     */
    public static final String GET_USERS_INFO = API_V1_BASE + "/user";
    public static final String PUT_EDIT_USERS = API_V1_BASE + "/user";
    public static final String POST_USERS = API_V1_BASE + "/users";
    public static final String POST_USERS_WECHAT_SIGNUP = API_V1_BASE + "/users/wechat";
    public static final String POST_USERS_WEIBO_SIGNUP = API_V1_BASE + "/users/weibo";
    public static final String POST_SESSIONS = API_V1_BASE + "/sessions";
    public static final String DEL_SESSIONS = API_V1_BASE + "/sessions";
    public static final String POST_PHONE_VERIFY_CODE = API_V1_BASE + "/verify-codes";
    public static final String POST_RESET_PASSWORD = API_V1_BASE + "/passwords";
    public static final String POST_QINIU = API_V1_BASE + "/qiniu-tokens";
    public static final String POST_DEVICE_INFO = API_V1_BASE + "/devices";
    public static final String POST_FEEDBACKS = API_V1_BASE + "/feedbacks";
    public static final String GET_UPDATE_VERSIONS = API_V1_BASE + "/versions";

    public static final String GET_NOTIFICATIONS = API_V1_BASE + "/notifications";
    public static final String GET_UNREAD_COUNT = API_V1_BASE + "/notifications/unread-count";

    public static final String GET_ORDERS = API_V1_BASE + "/orders";
    public static final String GET_ORDERS_DETAIL = API_V1_BASE + "/orders/%s";
    public static final String POST_CHARGES = API_V1_BASE + "/charges";

    public static final String GET_INDEX = API_V1_BASE + "/index";
    public static final String GET_PROMOTIONS = API_V1_BASE + "/promotions";
    public static final String STATISTICS_URL = HOST + "/stat";
    public static final String AGREEMENT_URL = HOST + "/agreement.html";
}

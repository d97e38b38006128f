/*
 * Stores the signed-in user's tokens, profile and various app settings in one private
 * SharedPreferences file, and controls when outgoing HttpRequests run based on token state.
 * authorization adds a Bearer header and runs a request while the access token has more than five
 * minutes left. Otherwise it queues the request and starts a single token refresh, then replays
 * the queue with the new token once the refresh succeeds. ApiManageHelper.isDebugUrl() switches
 * the token keys between debug and release variants, so each server keeps its own session. logout
 * increments a session counter so that a refresh already in flight is ignored when it completes.
 */
package com.jalsatia.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.bean.login.LoginInfo;
import com.jalsatia.bean.login.UserInfo;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.utils.TextUtils;

import java.util.ArrayList;

public class UserPreferenceHelper {
    /**
     * Resolved when the class loads, so the application instance must exist before any member here
     * is used.
     */
    private static final JalsaTiaApplication CONTEXT = JalsaTiaApplication.getInstance();
    private static final SharedPreferences PREFERENCES = CONTEXT.getSharedPreferences("com.jalsatia.preference.xml", Context.MODE_PRIVATE);
    /**
     * One editor is shared by every setter and by logout: each setter applies at once, while
     * logout batches its removals and commits them together.
     */
    private static final SharedPreferences.Editor EDITOR = PREFERENCES.edit();
    /**
     * Requests waiting for a token refresh; the list is created on the first queued request and
     * set back to null after a successful replay or a logout.
     */
    private static ArrayList<HttpRequest> mRequestList;
    /**
     * Queued requests that also need the access_token parameter when replayed.
     */
    private static ArrayList<HttpRequest> mBodyRequestList = new ArrayList<HttpRequest>();
    /**
     * Increased on logout, so a refresh started before it is ignored when it completes.
     */
    private static int mSessionVersion = 0;

    /**
     * apply makes the value visible to later reads on this SharedPreferences instance at once,
     * while the disk write happens in the background.
     */
    private static void setBoolean(String key, boolean value) {
        EDITOR.putBoolean(key, value);
        EDITOR.apply();
    }

    private static void setString(String key, String value) {
        EDITOR.putString(key, value);
        EDITOR.apply();
    }

    private static void setInt(String key, int value) {
        EDITOR.putInt(key, value);
        EDITOR.apply();
    }


    private static void setLong(String key, long value) {
        EDITOR.putLong(key, value);
        EDITOR.apply();
    }

    private static void setFloat(String key, float value) {
        EDITOR.putFloat(key, value);
        EDITOR.apply();
    }

    /*
     * 获取支付门票的名字
     */
    public static String getNameForPayTickets(){
        // Empty string when nothing has been saved yet.
        return PREFERENCES.getString(SharedPreferenceKey.NAME_FOR_PAY_TICKETS, "");
    }

    /*
     * 支付门票的时候设置名字
     */
    public static void setNameForPayTickets(String name){
        setString(SharedPreferenceKey.NAME_FOR_PAY_TICKETS, name);
    }

    /*
     * 获取支付门票的手机号
     */
    public static String getPhoneForPayTickets(){
        return PREFERENCES.getString(SharedPreferenceKey.PHONE_FOR_PAY_TICKETS, "");
    }

    /*
     * 设置支付门票的手机号
     */
    public static void setPhoneForPayTickets(String phone){
        setString(SharedPreferenceKey.PHONE_FOR_PAY_TICKETS, phone);
    }


    public static float getLongitude() {
        // -1 is returned when no longitude has been stored.
        return PREFERENCES.getFloat(SharedPreferenceKey.USER_LONGITUDE, -1);
    }

    public static void setLongitude(float longitude) {
        setFloat(SharedPreferenceKey.USER_LONGITUDE, longitude);
    }

    public static float getLatitude() {
        return PREFERENCES.getFloat(SharedPreferenceKey.USER_LATITUDE, -1);
    }

    public static void setLatitude(float latitude) {
        setFloat(SharedPreferenceKey.USER_LATITUDE, latitude);
    }

    public static String getAccessToken() {
        // Returns null when no token is stored for the currently selected server.
        return PREFERENCES.getString(ApiManageHelper.isDebugUrl() ? SharedPreferenceKey.USER_ACCESS_TOKEN_DEBUG : SharedPreferenceKey.USER_ACCESS_TOKEN, null);
    }

    public static void setAccessToken(String accessToken) {
        setString(ApiManageHelper.isDebugUrl() ? SharedPreferenceKey.USER_ACCESS_TOKEN_DEBUG : SharedPreferenceKey.USER_ACCESS_TOKEN, accessToken);
    }

    public static String getRefreshToken() {
        return PREFERENCES.getString(ApiManageHelper.isDebugUrl() ? SharedPreferenceKey.USER_REFRESH_TOKEN_DEBUG : SharedPreferenceKey.USER_REFRESH_TOKEN, null);
    }

    public static long getExpiresAt() {
        // Holds an absolute expiry in epoch seconds, as written by setAuthorizationData; 0 when
        // absent, which makes every access token count as expired.
        return PREFERENCES.getLong(ApiManageHelper.isDebugUrl() ? SharedPreferenceKey.EXPIRES_IN_DEBUG : SharedPreferenceKey.EXPIRES_IN, 0);
    }

    /**
     * True while a refresh request is outstanding, so concurrent callers queue behind it instead
     * of starting another refresh.
     */
    private static boolean isRefreshIng = false;

    public static long getTokenRefreshTime() {
        // The last epoch second at which the refresh token may be used; 0 when absent.
        return PREFERENCES.getLong(ApiManageHelper.isDebugUrl() ? SharedPreferenceKey.TOKEN_REFRESH_TIME_DEBUG : SharedPreferenceKey.TOKEN_REFRESH_TIME, 0);
    }

    /**
     * True when either token is empty or fewer than 600 seconds remain before the refresh
     * deadline; with a deadline of 1,000,000 it returns true from second 999,400 onwards.
     */
    public static synchronized boolean needLogin() {
        return TextUtils.isEmpty(UserPreferenceHelper.getAccessToken()) || TextUtils.isEmpty(UserPreferenceHelper.getRefreshToken()) || (System.currentTimeMillis() / 1000) >= UserPreferenceHelper.getTokenRefreshTime() - 600;
    }

    /**
     * isBody also puts the access token into the request parameters as access_token, both on a
     * direct send and on replay after a refresh.
     */
    public static synchronized void authorization(final HttpRequest httpRequest, final boolean isBody) {
        // Without both tokens the request is dropped without being executed.
        if (getAccessToken() == null || getRefreshToken() == null) {
            return;
        }
        // Example: logging in at second 1,000 with expiresIn 7,200 stores 8,200, so requests run
        // directly until second 7,899 and are queued from 7,900.
        if ((System.currentTimeMillis() / 1000) < getExpiresAt() - 300) {
            if (isBody) {
                httpRequest.addParams("access_token", getAccessToken());
            }
            httpRequest.addHeader("Authorization", String.format("Bearer %s", getAccessToken())).executeRequest();
            return;
        } else {
            // Past the refresh deadline the request is neither executed nor queued.
            if ((System.currentTimeMillis() / 1000) < getTokenRefreshTime()) {
                if (mRequestList == null) {
                    mRequestList = new ArrayList<HttpRequest>();
                }
                mRequestList.add(httpRequest);
                if (isBody) {
                    // Recorded separately so the replay loop can tell which queued requests need
                    // the body parameter.
                    mBodyRequestList.add(httpRequest);
                }

                if (!isRefreshIng) {
                    isRefreshIng = true;
                    // Captured so the callbacks can detect a logout that happened after this
                    // refresh started.
                    final int version = mSessionVersion;
                    UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_SESSIONS);
                    urlBuilder.addParams("subVersion", "0.2").addParams("scenario", "phone_number");

                    // The refresh is a PUT to the sessions endpoint carrying the stored
                    // refresh_token, and it is answered with a new LoginInfo.
                    HttpRequest<LoginInfo> refreshRequest = new HttpRequest<LoginInfo>(urlBuilder.builder(), "PUT", LoginInfo.class, new BaseErrorListener() {
                        @Override
                        public void onErrorRequest(Exception e) {
                            // Only the refresh belonging to the current session may clear the
                            // flag, and the base listener still shows the error toast. Queued
                            // requests stay queued until a later refresh succeeds.
                            if (version == mSessionVersion) {
                                isRefreshIng = false;
                            }
                            super.onErrorRequest(e);
                        }
                    }, new HttpRequest.ResponseListener<LoginInfo>() {
                        @Override
                        public void onResponse(LoginInfo info, int pagerCount) {
                            if (version != mSessionVersion) {
                                return;
                            }
                            // A null body ends the refresh but keeps the queue, so the next
                            // authorization call starts a new refresh that replays everything
                            // queued so far.
                            if (info == null) {
                                isRefreshIng = false;
                            } else {
                                // New tokens are stored before the replay so that getAccessToken
                                // below returns the refreshed token.
                                setAuthorizationData(info);
                                isRefreshIng = false;
                                for (HttpRequest r : mRequestList) {
                                    // Each queued request keeps the isBody it was queued with.
                                    if (mBodyRequestList.contains(r)) {
                                        r.addParams("access_token", getAccessToken());
                                    }
                                    r.addHeader("Authorization", String.format("Bearer %s", getAccessToken())).executeRequest();
                                }
                                // Both lists are emptied so no request is replayed twice.
                                mRequestList.clear();
                                mBodyRequestList.clear();
                                mRequestList = null;
                            }
                        }
                    });
                    refreshRequest.addParams("refresh_token", getRefreshToken());
                    refreshRequest.executeRequest();
                }
            }
        }
    }

    /**
     * Same flow as authorization(HttpRequest, boolean) with isBody false: neither the direct send
     * nor the queued entry gets the access_token parameter. A replay still adds it to any request
     * queued through the isBody variant.
     */
    public static synchronized void authorization(final HttpRequest httpRequest) {
        if (getAccessToken() == null || getRefreshToken() == null) {
            return;
        }
        if ((System.currentTimeMillis() / 1000) < getExpiresAt() - 300) {
            httpRequest.addHeader("Authorization", String.format("Bearer %s", getAccessToken())).executeRequest();
            return;
        } else {
            if ((System.currentTimeMillis() / 1000) < getTokenRefreshTime()) {
                if (mRequestList == null) {
                    mRequestList = new ArrayList<HttpRequest>();
                }
                mRequestList.add(httpRequest);

                if (!isRefreshIng) {
                    isRefreshIng = true;
                    final int version = mSessionVersion;
                    UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_SESSIONS);
                    urlBuilder.addParams("subVersion", "0.2").addParams("scenario", "phone_number");

                    HttpRequest<LoginInfo> refreshRequest = new HttpRequest<LoginInfo>(urlBuilder.builder(), "PUT", LoginInfo.class, new BaseErrorListener() {
                        @Override
                        public void onErrorRequest(Exception e) {
                            if (version == mSessionVersion) {
                                isRefreshIng = false;
                            }
                            super.onErrorRequest(e);
                        }
                    }, new HttpRequest.ResponseListener<LoginInfo>() {
                        @Override
                        public void onResponse(LoginInfo info, int pagerCount) {
                            if (version != mSessionVersion) {
                                return;
                            }
                            if (info == null) {
                                isRefreshIng = false;
                            } else {
                                setAuthorizationData(info);
                                isRefreshIng = false;
                                for (HttpRequest r : mRequestList) {
                                    if (mBodyRequestList.contains(r)) {
                                        r.addParams("access_token", getAccessToken());
                                    }
                                    r.addHeader("Authorization", String.format("Bearer %s", getAccessToken())).executeRequest();
                                }
                                mRequestList.clear();
                                mBodyRequestList.clear();
                                mRequestList = null;
                            }
                        }

                    });
                    refreshRequest.addParams("refresh_token", getRefreshToken());
                    refreshRequest.executeRequest();
                }
            }
        }
    }

    /**
     * Stores the tokens from a login or refresh response under the keys of the selected server; a
     * null info leaves everything unchanged.
     */
    public static void setAuthorizationData(LoginInfo info) {
        if (info != null) {
            // Both deadlines are absolute epoch seconds: the refresh deadline is now plus 90 days
            // (7,776,000 s), and the access expiry is now plus info.expiresIn.
            long time = System.currentTimeMillis() / 1000;
            if (!ApiManageHelper.isDebugUrl()) {
                setLong(SharedPreferenceKey.TOKEN_REFRESH_TIME, time + 90 * 24 * 60 * 60);
                setLong(SharedPreferenceKey.EXPIRES_IN, info.expiresIn + time);
                // The binding flag uses a single key for both servers.
                setBoolean(SharedPreferenceKey.USER_BINDING_PHONE, info.bindingPhone == 1);
                setString(SharedPreferenceKey.USER_ACCESS_TOKEN, info.accessToken);
                setString(SharedPreferenceKey.USER_REFRESH_TOKEN, info.refreshToken);
            } else {
                setLong(SharedPreferenceKey.TOKEN_REFRESH_TIME_DEBUG, time + 90 * 24 * 60 * 60);
                setLong(SharedPreferenceKey.EXPIRES_IN_DEBUG, info.expiresIn + time);
                setBoolean(SharedPreferenceKey.USER_BINDING_PHONE, info.bindingPhone == 1);
                setString(SharedPreferenceKey.USER_ACCESS_TOKEN_DEBUG, info.accessToken);
                setString(SharedPreferenceKey.USER_REFRESH_TOKEN_DEBUG, info.refreshToken);
            }
        }
    }

    public static boolean getBindingPhone() {
        return PREFERENCES.getBoolean(SharedPreferenceKey.USER_BINDING_PHONE, false);
    }

    public static void setBindingPhone(boolean bindingPhone) {
        setBoolean(SharedPreferenceKey.USER_BINDING_PHONE, bindingPhone);
    }

    public static String getNICKNAME() {
        // Null when unset; logout removes it.
        return PREFERENCES.getString(SharedPreferenceKey.USER_NICKNAME, null);
    }

    public static void setNickname(String nickname) {
        setString(SharedPreferenceKey.USER_NICKNAME, nickname);
    }

    public static String getHeaderAvatar() {
        return PREFERENCES.getString(SharedPreferenceKey.USER_HEADER_AVATAR, null);
    }

    public static void setHeaderAvatar(String avatar) {
        setString(SharedPreferenceKey.USER_HEADER_AVATAR, avatar);
    }

    public static void setEmail(String email) {
        setString(SharedPreferenceKey.USER_EMAIL, email);
    }

    public static void setSex(int sex) {
        setInt(SharedPreferenceKey.USER_SEX, sex);
    }

    public static void setPhone(String phone) {
        setString(SharedPreferenceKey.USER_PHONE, phone);
    }


    public static void setLocalHeader(String path) {
        setString(SharedPreferenceKey.LOCAL_HEAD_AVATAR, path);
    }

    public static String getLocalHeader() {
        // The local avatar path is not among the keys logout removes.
        return PREFERENCES.getString(SharedPreferenceKey.LOCAL_HEAD_AVATAR, null);
    }

    /**
     * Clears the current server's session and the profile fields, while the other server's tokens
     * are kept.
     */
    public static void logout() {
        synchronized (UserPreferenceHelper.class) {
            // Incrementing the version makes any refresh callback still in flight return without
            // touching the queue or storing tokens.
            mSessionVersion++;
            isRefreshIng = false;
            mRequestList = null;
            mBodyRequestList.clear();
        }
        // Removes all WebView cookies along with the stored tokens.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        if (ApiManageHelper.isDebugUrl()) {
            EDITOR.remove(SharedPreferenceKey.USER_ACCESS_TOKEN_DEBUG);
            EDITOR.remove(SharedPreferenceKey.USER_REFRESH_TOKEN_DEBUG);
            EDITOR.remove(SharedPreferenceKey.TOKEN_REFRESH_TIME_DEBUG);
            EDITOR.remove(SharedPreferenceKey.EXPIRES_IN_DEBUG);
        } else {
            EDITOR.remove(SharedPreferenceKey.USER_ACCESS_TOKEN);
            EDITOR.remove(SharedPreferenceKey.USER_REFRESH_TOKEN);
            EDITOR.remove(SharedPreferenceKey.TOKEN_REFRESH_TIME);
            EDITOR.remove(SharedPreferenceKey.EXPIRES_IN);
        }
        EDITOR.remove(SharedPreferenceKey.USER_BINDING_PHONE);
        EDITOR.remove(SharedPreferenceKey.USER_HEADER_AVATAR);
        EDITOR.remove(SharedPreferenceKey.USER_EMAIL);
        EDITOR.remove(SharedPreferenceKey.USER_NICKNAME);

        EDITOR.remove(SharedPreferenceKey.USER_ID);
        EDITOR.remove(SharedPreferenceKey.USER_PHONE);
        EDITOR.remove(SharedPreferenceKey.USER_SEX);
        // commit writes synchronously, so the removals are on disk when logout returns.
        EDITOR.commit();
    }

    /**
     * Stores the profile fields from a UserInfo; tokens are handled separately by
     * setAuthorizationData, and a null info is ignored.
     */
    public static void login(UserInfo info) {
        if (info != null) {
            setUserId(info.showId);
            setHeaderAvatar(info.avatar);
            setEmail(info.email);
            setNickname(info.nickname);
            setSex(info.sex);
            setPhone(info.telephone);
        }
    }

    public static void setIsFullScreen(boolean isFull) {
        setBoolean(SharedPreferenceKey.IS_FULL_SCREEN, isFull);
    }


    public static boolean getIsFirstTime() {
        // Defaults to true, so a fresh install reports its first start until setIsFirstTime(false)
        // is called.
        return PREFERENCES.getBoolean(SharedPreferenceKey.IS_FIRST_TIME_START, true);
    }

    public static void setIsFirstTime(boolean isFirst) {
        setBoolean(SharedPreferenceKey.IS_FIRST_TIME_START, isFirst);
    }

    public static int getTvPlayTimes() {
        // 0 until a count has been stored.
        return PREFERENCES.getInt(SharedPreferenceKey.TV_PLAY_TIMES, 0);
    }

    public static void setTvPlayTimes(int times) {
        setInt(SharedPreferenceKey.TV_PLAY_TIMES, times);
    }

    public static int getTvPlayErrorTimes() {
        return PREFERENCES.getInt(SharedPreferenceKey.TV_PLAY_ERROR_TIMES, 0);
    }

    public static void setTvPlayErrorTimes(int times) {
        setInt(SharedPreferenceKey.TV_PLAY_ERROR_TIMES, times);
    }


    public static String getUserId() {
        return PREFERENCES.getString(SharedPreferenceKey.USER_ID, null);
    }

    public static void setUserId(String user_id) {
        setString(SharedPreferenceKey.USER_ID, user_id);
    }

    /**
     * Preference key names; the _DEBUG variants hold the session used while
     * ApiManageHelper.isDebugUrl() is true.
     */
    public interface SharedPreferenceKey {
        String USER_ACCESS_TOKEN = "user_access_token";
        String USER_REFRESH_TOKEN = "user_refresh_token";

        String USER_ACCESS_TOKEN_DEBUG = "user_access_token_debug";
        String USER_REFRESH_TOKEN_DEBUG = "user_refresh_token_debug";
        String TOKEN_REFRESH_TIME = "token_refresh_time";
        String TOKEN_REFRESH_TIME_DEBUG = "token_refresh_time_debug";
        String USER_ID = "user_id";
        String USER_HEADER_AVATAR = "user_header_avatar";
        String USER_EMAIL = "user_email";
        String USER_PHONE = "user_phone";
        String USER_SEX = "user_sex";
        String USER_NICKNAME = "user_nickname";

        String EXPIRES_IN = "expires_in";
        String EXPIRES_IN_DEBUG = "expires_in_debug";
        String LOCAL_HEAD_AVATAR = "local_head_avatar";
        String USER_BINDING_PHONE = "user_binding_phone";

        String USER_LATITUDE = "latitude";
        String USER_LONGITUDE = "longitude";

        String IS_FULL_SCREEN = "is_full_screen";
        String IS_FIRST_TIME_START = "is_first_time_start";
        String TV_PLAY_ERROR_TIMES = "tv_play_error_times";
        String TV_PLAY_TIMES = "tv_play_times";

        /**
         * 支付订单的用户名和手机号
         */
        String NAME_FOR_PAY_TICKETS = "name_for_pay_tickets";
        String PHONE_FOR_PAY_TICKETS = "phone_for_pay_tickets";

    }
}

/*
 * Wraps one private SharedPreferences file of app-wide settings: location city, ignored update
 * version, user agent, cache-clear time, guide-shown version code, ad switches and ad info. Each
 * setter writes through a single shared Editor and calls apply(), which updates the in-memory
 * values at once and writes to disk in the background. Each getter reads its key with a per-key
 * default used when the key is absent.
 */
package com.jalsatia.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.utils.AndroidUtils;

import java.util.Set;

public class SettingPreferenceHelper {

    /**
     * Resolved when the class is first loaded, so the application instance must already be
     * available before any method here is called.
     */
    private static final JalsaTiaApplication CONTEXT = JalsaTiaApplication.getInstance();
    private static final SharedPreferences PREFERENCES = CONTEXT.getSharedPreferences("com.jalsatia.preference.setting.xml", Context.MODE_PRIVATE);
    /**
     * One Editor is reused for every write; each apply() publishes whatever has been queued on it,
     * so no put needs a fresh edit() call.
     */
    private static final SharedPreferences.Editor EDITOR = PREFERENCES.edit();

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

    /**
     * No writer for "ad_lists" exists in this class; returns null when the set was never stored.
     */
    public static Set<String> getADs() {
        return PREFERENCES.getStringSet("ad_lists", null);
    }

    public static boolean getIsMiui() {
        return PREFERENCES.getBoolean("is_miui", false);
    }

    public static void setIsMiui(boolean isMui) {
        setBoolean("is_miui", isMui);
    }

    /**
     * 设置用户定位城市
     *
     * @param userLocation 社区城市名
     */
    public static void setUserLocation(String userLocation) {
        // A null city removes the key instead of storing null, so getUserLocation then returns its
        // null default.
        if (userLocation == null) {
            EDITOR.remove("user_location");
            EDITOR.apply();
        } else
            setString("user_location", userLocation);
    }

    /**
     * 获取用户定位城市
     */
    public static String getUserLocation() {
        return PREFERENCES.getString("user_location", null);
    }


    /**
     * 设置是否设置过用户所在城市
     *
     * @param value 是否设置过
     */
    public static void setIsSetUserLocation(boolean value) {
        setBoolean("is_set_user_location", value);
    }


    /**
     * Defaults to true, so a fresh install counts as having already set a city until
     * setIsSetUserLocation(false) is called.
     */
    public static boolean isSetUserLocation() {
        return PREFERENCES.getBoolean("is_set_user_location", true);
    }

    /**
     * 设置忽略版本
     *
     * @param version 版本号
     */
    public static void setIgnoreVersion(String version) {
        setString("ignore_version", version);
    }

    /**
     * 获取忽略版本
     */
    public static String getIgnoreVersion() {
        return PREFERENCES.getString("ignore_version", null);
    }

    /**
     * 设置UA
     */
    public static void setUserAgent(String ua) {
        setString("user_agent", ua);
    }

    /**
     * 获取UA
     */
    public static String getUserAgent() {
        return PREFERENCES.getString("user_agent", null);
    }

    /**
     * 获取上次清理缓存的时间
     */
    public static long getLastClearCacheTime() {
        // Returns 0 until setLastClearCacheTime has run once; the stored value is epoch
        // milliseconds.
        return PREFERENCES.getLong("last_clear_cache_time", 0);
    }

    /**
     * 设置上次清理缓存的时间
     */
    public static void setLastClearCacheTime() {
        setLong("last_clear_cache_time", System.currentTimeMillis());
    }

    /**
     * 设置最新guide里面标示是否第一次进入app
     */
    public static void setIsVisionFirst() {
        // Records the running version code as the one whose guide has been shown.
        setInt("is_vision_first", AndroidUtils.getVersionCode());
    }

    /**
     * 需要引导页面
     */
    public static boolean getIsVisionFirst() {
        // True until setIsVisionFirst runs for the running version code. The -1 default makes a
        // fresh install true, and after an upgrade to version code 12 with 11 stored it is true
        // again.
        return (PREFERENCES.getInt("is_vision_first", -1) != AndroidUtils.getVersionCode());
    }


    /**
     * 是否开启讯飞个性广告
     *
     * @param isShow 是否展示
     */
    public static void setXunFeiADSplash(boolean isShow) {
        setBoolean("xun_fei_ad_splash", isShow);
    }

    public static boolean getXunFeiADSplash() {
        return PREFERENCES.getBoolean("xun_fei_ad_splash", false);
    }

    /**
     * 是否开启讯飞个性广告
     *
     * @param isShow 是否展示
     */
    public static void setXunFeiADBanner(boolean isShow) {
        setBoolean("xun_fei_ad_banner", isShow);
    }

    public static boolean getXunFeiADBanner() {
        return PREFERENCES.getBoolean("xun_fei_ad_banner", false);
    }

    /**
     * 是否开启讯飞个性广告
     *
     * @param isShow 是否展示
     */
    public static void setXunFeiADFlow(boolean isShow) {
        setBoolean("xun_fei_ad_flow", isShow);
    }

    public static boolean getXunFeiADFlow() {
        return PREFERENCES.getBoolean("xun_fei_ad_flow", false);
    }

    /**
     * @param adsInfo 广告信息
     */
    public static void setAdsInfo(String adsInfo) {
        setString("ads_info", adsInfo);
    }

    public static String getAdsInfo() {
        return PREFERENCES.getString("ads_info", null);
    }
}

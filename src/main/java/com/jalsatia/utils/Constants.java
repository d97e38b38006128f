/*
 * Holds app-wide cache paths, ad key arrays, fonts and the WebView user agent. The static block
 * runs once when the class is first used. It picks external storage as the cache root when that is
 * mounted, or the app cache dir otherwise, and derives the subfolders from it. It also loads
 * bundled fonts, leaving null any that fail to load. setWebViewUserAgent builds and stores a base
 * agent in settings, and getWebViewUserAgent appends an app tag to it.
 */
package com.jalsatia.utils;

import android.graphics.Typeface;
import android.os.Environment;
import android.webkit.WebView;

import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.helper.SettingPreferenceHelper;
import com.joshdholtz.sentry.Sentry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Constants {
    /**
     * Not final, but the derived paths are computed once from its value at class load, so changing
     * it later does not move them.
     */
    public static String ROOT_CACHE_PATH;
    public static final String TEAM_CACHE_IMAGE;
    public static final String TEAM_CACHE_WEB;
    public static final String FILE_CACHE_PATH;
    public static final String APK_CACHE_PATH;
    public static final String TEAM_CACHE_JSON;
    public static final String AD_CACHE_IMAGE;
    public static final String AVATAR_CACHE_PATH;

    public static final String[] XUNFEI_AD_KEY_BANNER = {
        "YOUR_XUNFEI_BANNER_AD_KEY_1","YOUR_XUNFEI_BANNER_AD_KEY_2","YOUR_XUNFEI_BANNER_AD_KEY_3", "YOUR_XUNFEI_BANNER_AD_KEY_4"
    };
    public static final String[] XUNFEI_AD_KEY_STREAM = {
        "YOUR_XUNFEI_STREAM_AD_KEY_1","YOUR_XUNFEI_STREAM_AD_KEY_2","YOUR_XUNFEI_STREAM_AD_KEY_3", "YOUR_XUNFEI_STREAM_AD_KEY_4"
    };

    //字体资源
    public static Typeface FONTS_TYPE_TRADE;
    public static Typeface FONTS_TYPE_DIN;
    public static Typeface FONTS_TYPE_WENYUE;
    public static Typeface FONTS_TYPE_FZYOUH;
    public static Typeface FONTS_TYPE_CENTURY;

    static {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ROOT_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/jalsatia";
        } else {
            ROOT_CACHE_PATH = JalsaTiaApplication.getInstance().getCacheDir().getPath();
        }
        TEAM_CACHE_IMAGE = ROOT_CACHE_PATH + "/image";
        TEAM_CACHE_WEB = ROOT_CACHE_PATH + "/web";
        FILE_CACHE_PATH = ROOT_CACHE_PATH + "/files";
        APK_CACHE_PATH = ROOT_CACHE_PATH + "/apk";
        // Always under the internal cache dir whatever the storage state, unlike the other paths.
        TEAM_CACHE_JSON = JalsaTiaApplication.getInstance().getCacheDir() + "/json";
        AD_CACHE_IMAGE = TEAM_CACHE_IMAGE + "/ad";
        AVATAR_CACHE_PATH = TEAM_CACHE_IMAGE + "/head";

        try {
            // Each font has its own try block, so one missing asset leaves only that field null,
            // and users of these fields must allow for null.
            FONTS_TYPE_TRADE = Typeface.createFromAsset(JalsaTiaApplication.getInstance().getAssets(), "TradeGothicLTStd-BdCn20.otf");
        } catch (Exception ex) {

        }

        try {
            FONTS_TYPE_DIN = Typeface.createFromAsset(JalsaTiaApplication.getInstance().getAssets(), "DINMittelschriftStd.otf");
        } catch (Exception ex) {

        }

        try {
            FONTS_TYPE_WENYUE = Typeface.createFromAsset(JalsaTiaApplication.getInstance().getAssets(), "WenYue-XinQingNianTi-NC-W8.otf");
        } catch (Exception e) {

        }
        try {
            FONTS_TYPE_FZYOUH = Typeface.createFromAsset(JalsaTiaApplication.getInstance().getAssets(), "FZYouH_512B.ttf");
        } catch (Exception e) {

        }
        try {
            FONTS_TYPE_CENTURY = Typeface.createFromAsset(JalsaTiaApplication.getInstance().getAssets(), "ufonts.com_century-gothic-bold.ttf");
        } catch (Exception e) {

        }
    }

    private static String mUserAgent = null;

    public static void setWebViewUserAgent() {
        // Loaded lazily from settings on first use and kept for later calls.
        if(TextUtils.isEmpty(mUserAgent)){
            mUserAgent = SettingPreferenceHelper.getUserAgent();
        }
        // Rebuilds when nothing is stored or when the stored value already carries the app tag, so
        // the tag that getWebViewUserAgent adds is replaced rather than kept.
        if(TextUtils.isEmpty(mUserAgent) || mUserAgent.contains("JalsatiaAndroid/")){
            try {
                WebView webView = new WebView(JalsaTiaApplication.getInstance());
                mUserAgent = webView.getSettings().getUserAgentString();
                String model = AndroidUtils.getDeviceModelName();
                // URL-encodes the device model in place, then strips every character outside
                // 0x20–0x7F. A model with non-ASCII letters therefore survives as percent escapes
                // instead of being dropped.
                mUserAgent = mUserAgent.replace(model, URLEncoder.encode(model,"utf-8"));
                mUserAgent = mUserAgent.replaceAll("[^(\\x20-\\x7F)]","");
                SettingPreferenceHelper.setUserAgent(mUserAgent);
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, the unencoded agent stays in memory but is not saved to
                // settings.
                Sentry.captureException(e);
            }
        }
    }

    /**
     * Adds " JalsatiaAndroid/<package>/<version>" on every call; the stored base never includes it.
     */
    public static String getWebViewUserAgent(){
        if(TextUtils.isEmpty(mUserAgent)){
            mUserAgent = SettingPreferenceHelper.getUserAgent();
        }
        return mUserAgent + String.format(" JalsatiaAndroid/%s/%s",JalsaTiaApplication.getInstance().getPackageName(), AndroidUtils.getVersionName());
    }
}

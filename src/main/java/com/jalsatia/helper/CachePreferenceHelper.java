package com.jalsatia.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsatia.JalsaTiaApplication;

/**
 * The server's cache hashes (X-Cache-Hash), kept under the MD5 of a URL or of a cache key.
 */
public class CachePreferenceHelper {
    private static final SharedPreferences PREFERENCES = JalsaTiaApplication.getInstance().getSharedPreferences("com.jalsatia.preference.cache.xml", Context.MODE_PRIVATE);

    public static String getString(String key) {
        return PREFERENCES.getString(key, null);
    }

    public static void setString(String key, String value) {
        PREFERENCES.edit().putString(key, value).apply();
    }

    public static void clearData() {
        PREFERENCES.edit().clear().apply();
    }
}

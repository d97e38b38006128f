/*
 * Stores one int per cache key in a private SharedPreferences file and returns -1 for any key that
 * was never set.
 */
package com.jalsatia.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsatia.JalsaTiaApplication;

/**
 * The page count of each cached list, kept under its cache key.
 */
public class CachePageCountPreferenceHelper {
    /**
     * Built when the class first loads, so the application's onCreate must already have run;
     * otherwise getInstance returns null and class initialization fails.
     */
    private static final SharedPreferences PREFERENCES = JalsaTiaApplication.getInstance().getSharedPreferences("com.jalsatia.preference.page_count.xml", Context.MODE_PRIVATE);

    public static int getInt(String key) {
        return PREFERENCES.getInt(key, -1);
    }

    public static void setInt(String key, int value) {
        PREFERENCES.edit().putInt(key, value).apply();
    }

    public static void clearData() {
        PREFERENCES.edit().clear().apply();
    }
}

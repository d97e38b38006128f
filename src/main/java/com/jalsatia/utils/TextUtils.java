/*
 * Thin wrappers that reach the platform's TextUtils and the app's string resources through the
 * application singleton.
 */
package com.jalsatia.utils;

import com.jalsatia.JalsaTiaApplication;

public class TextUtils {
    public static boolean isEmpty(CharSequence str) {
        return android.text.TextUtils.isEmpty(str);
    }

    public static String getString(int resId) {
        return JalsaTiaApplication.getInstance().getString(resId);
    }
}

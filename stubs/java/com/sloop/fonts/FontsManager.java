// Stand-in for the FontsManager library (com.sloop.fonts, not served by any registry): sets a
// typeface on every TextView of a view tree. initFormAssets loads the default typeface from the
// app's assets; changeFonts uses it when the given typeface is null (the app's font fields may be).
package com.sloop.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontsManager {

    private static Typeface defaultTypeface;

    public static void initFormAssets(Context context, String fontPath) {
        try {
            defaultTypeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        } catch (RuntimeException e) {
            Log.w("FontsManager", "cannot load font " + fontPath, e);
        }
    }

    public static void changeFonts(View root, Typeface typeface) {
        Typeface face = typeface != null ? typeface : defaultTypeface;
        if (root == null || face == null) {
            return;
        }
        if (root instanceof TextView) {
            ((TextView) root).setTypeface(face);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                changeFonts(group.getChildAt(i), face);
            }
        }
    }
}

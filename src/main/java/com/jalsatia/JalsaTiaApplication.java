package com.jalsatia;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalsatia.utils.UiUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class JalsaTiaApplication extends Application {
    private static JalsaTiaApplication sInstance;

    /**
     * Images of the HTML texts (HtmlImageGetter), keyed by URL.
     */
    public Map<String, SoftReference<Bitmap>> mTitleBitmaps = new HashMap<>();

    public static JalsaTiaApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        UiUtils.SCREEN_WIDTH_PIXELS = metrics.widthPixels;
        UiUtils.SCREEN_HEIGHT_PIXELS = metrics.heightPixels;
        Fresco.initialize(this);
    }
}

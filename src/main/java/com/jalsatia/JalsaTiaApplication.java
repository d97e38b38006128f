/*
 * Sets up process-wide state when the app starts. It records itself as the singleton that helpers
 * reach through getInstance, copies the screen size into UiUtils and starts Fresco. It then
 * installs a Umeng push handler that turns each custom push message into a NotificationActivity
 * popup. Until onCreate has run, getInstance returns null.
 */
package com.jalsatia;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.jalsatia.bean.notification.NotificationCustom;
import com.jalsatia.helper.RouteResolve;
import com.jalsatia.ui.activity.NotificationActivity;
import com.jalsatia.utils.UiUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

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
        // Set first, so that the code below and any helper whose static fields call getInstance
        // find the application already in place.
        sInstance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        UiUtils.SCREEN_WIDTH_PIXELS = metrics.widthPixels;
        UiUtils.SCREEN_HEIGHT_PIXELS = metrics.heightPixels;
        Fresco.initialize(this);
        // A pushed message (custom: the popup's JSON; extra "url": its route) shows the popup.
        PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                // Gson returns null for a null JSON string, so a message without a custom body
                // passes a null custom. A message without an extra map passes a null url to
                // RouteResolve.
                NotificationCustom custom = new Gson().fromJson(msg.custom, NotificationCustom.class);
                NotificationActivity.invoke(context, RouteResolve.getPageRoute(msg.extra == null ? null : msg.extra.get("url")), custom);
            }
        });
    }
}

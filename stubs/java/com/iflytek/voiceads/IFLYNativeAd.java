// Stand-in for the iFlytek voiceads SDK's IFLYNativeAd (not served by any registry). Ads are not
// rebuilt: every load answers that no ad is available, through the listener's onAdFailed, posted
// on the main thread.
package com.iflytek.voiceads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IFLYNativeAd {

    private final IFLYNativeListener listener;

    public IFLYNativeAd(Context context, String adUnitId, IFLYNativeListener listener) {
        this.listener = listener;
    }

    public void loadAd(int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(new AdError("no ad available"));
            }
        });
    }

    public void setParameter(String key, String value) {
    }
}

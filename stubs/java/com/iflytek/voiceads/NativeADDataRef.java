// Stand-in for the iFlytek voiceads SDK's NativeADDataRef (not served by any registry): one
// loaded native ad. The stand-in IFLYNativeAd never loads one.
package com.iflytek.voiceads;

import android.view.View;

public interface NativeADDataRef {
    String getImage();

    String getAdSourceMark();

    boolean onExposured(View view);

    void onClicked(View view);
}

// Stand-in for the iFlytek voiceads SDK's IFLYNativeListener (not served by any registry): the
// outcomes of a native ad load.
package com.iflytek.voiceads;

import java.util.List;

public interface IFLYNativeListener {
    void onADLoaded(List<NativeADDataRef> list);

    void onAdFailed(AdError adError);

    void onConfirm();

    void onCancel();
}

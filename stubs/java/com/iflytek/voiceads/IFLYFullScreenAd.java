// Stand-in for the iFlytek voiceads SDK's IFLYFullScreenAd (not served by any registry): the app
// only releases one (it never creates one).
package com.iflytek.voiceads;

public class IFLYFullScreenAd {

    public void destroyAd() {
    }
}

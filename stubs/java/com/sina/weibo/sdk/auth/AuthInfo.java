// Stand-in for the Weibo SDK's AuthInfo (not served by any registry): the app key, redirect URL
// and scope of a Weibo sign-in; the stand-in SsoHandler does not use them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}

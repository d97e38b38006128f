// Stand-in for the Weibo SDK's Oauth2AccessToken (not served by any registry): the token read
// from a sign-in result bundle (keys access_token, uid, refresh_token, expires_in in seconds).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private String token;
    private String uid;
    private String refreshToken;
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        if (bundle != null) {
            t.token = bundle.getString("access_token");
            t.uid = bundle.getString("uid");
            t.refreshToken = bundle.getString("refresh_token");
            try {
                t.expiresTime = System.currentTimeMillis() + Long.parseLong(bundle.getString("expires_in")) * 1000;
            } catch (NumberFormatException e) {
                // no or bad expires_in: expiry time stays 0
            }
        }
        return t;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token);
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}

// Stand-in for ShareSDK's WechatHandlerActivity (not served by any registry): plain Activity base
// of the app's wxapi.WXEntryActivity, with the two hooks it overrides for messages from WeChat
// (the stand-in never calls them: no WeChat app sends any).
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}

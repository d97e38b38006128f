// Stand-in for ShareSDK's WXMediaMessage (not served by any registry): a message from WeChat,
// with its media object (e.g. a WXAppExtendObject).
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public Object mediaObject;
}

// Stand-in for ShareSDK's WXAppExtendObject (not served by any registry): app-extend payload of a
// WeChat message, with its extra info text.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;
}

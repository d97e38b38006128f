// Stand-in for the Weibo SDK's WeiboException (not served by any registry): the error type of
// WeiboAuthListener.onWeiboException (the stand-in SsoHandler never raises it).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}

// Stand-in for the WeChat SDK's BaseResp (not served by any registry): base type of the answers
// handed to IWXAPIEventHandler.onResp, with the result code the app switches on.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}

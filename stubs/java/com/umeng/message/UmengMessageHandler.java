// Stand-in for the Umeng push SDK's UmengMessageHandler (not served by any registry): a custom
// message handed to it is ignored unless the app overrides dealWithCustomMessage.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}

// Stand-in for the Umeng push SDK's PushAgent (not served by any registry): nothing is received;
// it only keeps the registered message handler, which a test may hand a message to.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();
    private UmengMessageHandler handler;

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.handler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return handler;
    }
}

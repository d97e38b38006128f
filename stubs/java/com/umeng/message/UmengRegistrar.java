// Stand-in for the Umeng push SDK's UmengRegistrar (not served by any registry): no push
// registration happens, so there is no registration id ("" is returned).
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return "";
    }
}

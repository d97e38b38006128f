/*
 * Shows request errors as short bottom toasts. Errors without a message are dropped and
 * RequestException messages always show, while other exceptions show at most once every 3 seconds
 * across all listeners.
 */
package com.jalsatia.network;

import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.ToastUtils;

public class BaseErrorListener implements HttpRequest.ErrorListener {
    private static long mLastShow;
    @Override
    public void onErrorRequest(Exception e) {
        if (e == null || TextUtils.isEmpty(e.getMessage())) {
            return;
        }
        if (e instanceof RequestException) {
            ToastUtils.showBottomToastAtShortTime(e.getMessage());
        } else {
            if (System.currentTimeMillis() - mLastShow >= 3000) {
                mLastShow = System.currentTimeMillis();
                ToastUtils.showBottomToastAtShortTime(e.getMessage());
            }
        }
    }
}

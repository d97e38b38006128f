/*
 * Shows toasts from any thread by posting to the main thread and using the application context, so
 * a toast is not tied to the calling screen. The int overload resolves a string resource first.
 * All three public methods go through showBottomToast with a short or long duration.
 */
package com.jalsatia.utils;

import android.widget.Toast;

import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.common.url.Executable;

public class ToastUtils {

    public static void showBottomToastAtShortTime(int stringId){
        showBottomToast(TextUtils.getString(stringId), Toast.LENGTH_SHORT);
    }

    public static void showBottomToastAtShortTime(String message){
        showBottomToast(message, Toast.LENGTH_SHORT);
    }

    public static void showBottomToastAtLongTime(String message){
        showBottomToast(message,Toast.LENGTH_LONG);
    }

    private static void showBottomToast(final String message, final int timeType){
        ThreadUtils.runInMainThread(new Executable() {
            @Override
            protected void execute() {
                // The application context is used because this runs later on the main thread, when
                // the caller's screen may already be gone.
                Toast.makeText(JalsaTiaApplication.getInstance(),message, timeType).show();
            }
        });
    }

}

/*
 * Screen helpers: dp-to-pixel conversion and the heights of the system bars.
 */
package com.jalsatia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import com.jalsatia.JalsaTiaApplication;

public class UiUtils {
    // filled from the display metrics when the application starts
    public static int SCREEN_WIDTH_PIXELS;
    public static int SCREEN_HEIGHT_PIXELS;

    public static int dpToPx(float dp) {
        // Adds 0.5 before the int cast to round to nearest, e.g. 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28.
        return (int) (dp * JalsaTiaApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The status bar's height: from the window's visible frame, else from the system dimension.
     */
    public static int getStatusHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // frame.top can be 0, for instance with the status bar hidden, and then the system
        // dimension is read instead.
        return frame.top > 0 ? frame.top : getSystemDimension(activity, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // An unknown resource name gives id 0, and the height is then reported as 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}

package com.jalsatia.ui.customview.matchview.util;

import com.jalsatia.utils.UiUtils;

/**
 * The screen size, as UiUtils holds it (read when this class is first used, after the application
 * has filled UiUtils).
 */
public class Utils {
    public static final int SCREEN_WIDTH_PIXELS = UiUtils.SCREEN_WIDTH_PIXELS;
    public static final int SCREEN_HEIGHT_PIXELS = UiUtils.SCREEN_HEIGHT_PIXELS;
}

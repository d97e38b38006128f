package com.jalsatia.ui.customview.indicator;

import android.view.View;

/**
 * Supplies the indicator bar view. The size getters receive the tab's own size.
 */
public interface ScrollBar {
    /**
     * Placement options for the slide view.
     */
    public enum Gravity {
        TOP,
        TOP_FLOAT,
        BOTTOM,
        BOTTOM_FLOAT,
        CENTENT,
        CENTENT_BACKGROUND
    }
    /**
     * get height of scroller
     */
    public int getHeight(int height);

    /**
     * get width of scroller
     */
    public int getWidth(int tabWidth);

    /**
     * get slide view
     */
    public View getSlideView();

    /**
     * get gravity
     */
    public Gravity getGravity();


    /**
     * called while the pager scrolls
     */
    public void onPageScrolled(int position, float offset, int offsetPixels);

}

/*
 * Supplies a plain colored View as a tab indicator bar, along with its size and placement for the
 * ScrollBar interface.
 */
package com.jalsatia.ui.customview.indicator;

import android.content.Context;
import android.view.View;

public class ColorBar implements ScrollBar {

    protected int height;
    protected int color;
    protected Gravity gravity;
    // scroll bar view
    protected View view;
    protected int width;


    public ColorBar(Context context, int color, int height) {
        this(context, color, height, Gravity.BOTTOM);
    }

    public ColorBar(Context context, int color, int height, Gravity gravity) {
        this.view = new View(context);
        this.color = color;
        view.setBackgroundColor(color);
        this.height = height;
        this.gravity = gravity;
    }

    @Override
    public int getHeight(int tabHeight) {
        // A height of 0 means the bar fills the tab: getHeight(48) returns 48 when height is 0.
        return height != 0 ? height : tabHeight;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getWidth(int tabWidth) {
        // Width follows the same rule and falls back to the tab width while it is 0.
        return width != 0 ? width : tabWidth;
    }

    @Override
    public View getSlideView() {
        return view;
    }

    @Override
    public Gravity getGravity() {
        return gravity;
    }


    /**
     * Scroll progress is not used by this bar.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

}

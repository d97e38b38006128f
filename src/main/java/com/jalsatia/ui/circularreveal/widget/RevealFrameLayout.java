package com.jalsatia.ui.circularreveal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The parent of the views a circular reveal (ViewAnimationUtils.createCircularReveal) plays on;
 * the platform reveal clips the child itself, so this is a plain FrameLayout.
 */
public class RevealFrameLayout extends FrameLayout {

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

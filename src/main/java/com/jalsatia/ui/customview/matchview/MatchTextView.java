package com.jalsatia.ui.customview.matchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * The text of the pull-to-refresh header: it fades in as the header is pulled open and pulses
 * between beginLight and lightFinish.
 */
public class MatchTextView extends TextView {

    public MatchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 0 hides the text, 1 and more show it fully.
     */
    public void setProgress(float progress) {
        setAlpha(progress > 1f ? 1f : progress > 0f ? progress : 0f);
    }

    public void beginLight() {
        Animation light = new AlphaAnimation(1f, 0.3f);
        light.setDuration(600);
        light.setRepeatMode(Animation.REVERSE);
        light.setRepeatCount(Animation.INFINITE);
        startAnimation(light);
    }

    public void lightFinish() {
        clearAnimation();
    }
}

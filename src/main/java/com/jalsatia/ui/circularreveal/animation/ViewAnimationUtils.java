package com.jalsatia.ui.circularreveal.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;

public class ViewAnimationUtils {

    /**
     * A circle around (centerX, centerY) of the view, growing or shrinking from startRadius to
     * endRadius, shows the view inside it. Before Android 5.0 the view fades in or out instead.
     */
    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        Animator animator;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animator = android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
        } else {
            boolean show = startRadius < endRadius;
            animator = ObjectAnimator.ofFloat(view, "alpha", show ? 0f : 1f, show ? 1f : 0f);
        }
        return new SupportAnimator(animator);
    }
}

/*
 * Grows or shrinks a view by animating its layout height in pixels with a ValueAnimator, and lets
 * the caller react to its start or end through an optional listener.
 */
package com.jalsatia.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class AnimUtils {
    /**
     * Animates the view's height from one pixel value to another.
     */
    public static void startViewAnim(final View view, int from, int to, int duration, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The view must already have layout params. They are changed in place and set back
                // on each frame, because setting them again requests a new layout with the new
                // height.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}

/*
 * Settles a touch tug-of-war with a vertically scrolling parent. On a down it claims the gesture
 * from the parent. On a move that is mostly vertical past the touch slop it hands the gesture
 * back. On an up close to the down point it reports a single touch. Every event still goes on to
 * the pager's own handling.
 */
package com.jalsatia.ui.customview.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A pager inside a vertically scrolling parent (a banner in a list): it keeps horizontal drags
 * from the parent, leaves vertical ones to it, and reports a tap as a single touch.
 */
public class ChildViewPager extends ViewPager {

    /**
     * Smallest move, in pixels, that counts as a drag rather than a tap.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private OnSingleTouchListener mOnSingleTouchListener;

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        mOnSingleTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Both distances are measured from the last down; on the down itself they are not read.
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // E.g. with a slop of 8, dx 5 and dy 20 let the parent scroll, while dx 20 and dy
                // 10 keep the swipe in the pager.
                if (dy > mTouchSlop && dy > dx) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dx < mTouchSlop && dy < mTouchSlop && mOnSingleTouchListener != null) {
                    mOnSingleTouchListener.onSingleTouch();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }
}

package com.jalsatia.ui2.custom.viewgroup;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A layout whose header (the slide view) folds while its content (the scroll view) is dragged up,
 * down to the min height, by shrinking the header's miss view, which fades as it goes. Dragged down
 * with the content at its top, the header unfolds and can be pulled past its size; let go, it
 * settles open or folded (past size: back to open).
 */
public class SlideRelativeLayout extends RelativeLayout {

    private static final int DURATION = 300;

    private final int mTouchSlop;
    private int mMinHeight;
    private View mScrollView;
    private View mMissView;
    private View mSlideView;
    private OnScrollListener mOnScrollListener;
    // how far the header can fold, -1 until measured at the first drag
    private int mRange = -1;
    private int mSlideHeight;
    private int mMissHeight;
    // 0 open, -mRange folded, above 0 pulled past open
    private int mPosition;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private ValueAnimator mAnimator;

    public SlideRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Height of the header when folded.
     */
    public SlideRelativeLayout setMinHeight(int minHeight) {
        mMinHeight = minHeight;
        return this;
    }

    /**
     * The content: while it can scroll up, a downward drag scrolls it rather than the header.
     */
    public SlideRelativeLayout setScrollView(View scrollView) {
        mScrollView = scrollView;
        return this;
    }

    /**
     * The part of the header that shrinks away.
     */
    public SlideRelativeLayout setMissView(View missView) {
        mMissView = missView;
        return this;
    }

    /**
     * The header.
     */
    public SlideRelativeLayout setSlideView(View slideView) {
        mSlideView = slideView;
        return this;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mSlideView == null || mMissView == null || mScrollView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = mLastY = ev.getY();
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) < mTouchSlop || Math.abs(dy) < Math.abs(ev.getX() - mDownX)) {
                    break;
                }
                measureRange();
                if (mRange > 0 && (dy < 0 ? mPosition > -mRange : !canScrollUp(mScrollView))) {
                    mLastY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                measureRange();
                if (mRange > 0) {
                    int dy = (int) (ev.getY() - mLastY);
                    // past open the header follows the finger at half speed
                    setPosition(Math.max(-mRange, mPosition + (mPosition > 0 && dy > 0 ? dy / 2 : dy)));
                }
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
        }
        return true;
    }

    private void measureRange() {
        if (mRange < 0 && mSlideView != null && mSlideView.getHeight() > 0) {
            mSlideHeight = mSlideView.getHeight();
            mMissHeight = mMissView.getHeight();
            mRange = Math.max(0, Math.min(mMissHeight, mSlideHeight - mMinHeight));
        }
    }

    private float getPercent() {
        return 1f + (float) mPosition / mRange;
    }

    private void setPosition(int position) {
        mPosition = position;
        ViewGroup.LayoutParams params = mMissView.getLayoutParams();
        params.height = mMissHeight + position;
        mMissView.setLayoutParams(params);
        mMissView.setAlpha(Math.min(1f, getPercent()));
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(getPercent(), mSlideHeight + position);
        }
    }

    /**
     * Animates to open, or to folded when more than half folded.
     */
    private void settle() {
        if (mRange <= 0) {
            return;
        }
        int target = mPosition < -mRange / 2 ? -mRange : 0;
        if (target == mPosition) {
            return;
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onFling(getPercent(), target == 0 ? 1 : 0, DURATION);
        }
        mAnimator = ValueAnimator.ofInt(mPosition, target);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPosition((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /**
     * Whether the view, or a child of it in sight (e.g. the current page of a pager), can scroll up.
     */
    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                int left = child.getLeft() - group.getScrollX();
                if (child.getVisibility() == VISIBLE && left < group.getWidth() && left + child.getWidth() > 0
                        && canScrollUp(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * percent: 1 open, 0 folded, above 1 pulled past open; scrollY: the header's bottom.
     * The return values are not used.
     */
    public interface OnScrollListener {
        boolean onScroll(float percent, int scrollY);

        /**
         * The header settles in duration ms, folding for action 0 and opening for action 1.
         */
        boolean onFling(float percent, int action, int duration);
    }
}

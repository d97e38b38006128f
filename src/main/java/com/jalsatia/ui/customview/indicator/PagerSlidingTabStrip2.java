package com.jalsatia.ui.customview.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatia.utils.UiUtils;

/**
 * Titled tabs for a ViewPager, one TextView per page title. The selected tab is framed by a
 * rounded indicator that slides with the pager; dividers may separate the tabs, an underline may
 * run below them, and a tab may carry an unread-count badge.
 */
public class PagerSlidingTabStrip2 extends HorizontalScrollView {

    private static final int UNDERLINE_COLOR = 0x1A000000;
    private static final int BADGE_COLOR = 0xFFFC5E5E;

    private final LinearLayout mTabsContainer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final SparseIntArray mMessageNums = new SparseIntArray();
    private ViewPager mPager;
    private int mCurrentPosition;
    private float mCurrentOffset;

    private int mIndicatorColor = 0xFF666666;
    private int mTextColor = 0xFF666666;
    private int mDividerColor = 0x1A000000;
    private int mTextSize = 14;
    private int mIndicatorRadius;
    private int mIndicatorPadding = UiUtils.dpToPx(8);
    private int mTopPadding = UiUtils.dpToPx(8);
    private int mUnderlineHeight = UiUtils.dpToPx(1);
    private int mDividerWidth;
    private int mDividerPadding = UiUtils.dpToPx(12);

    public PagerSlidingTabStrip2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The pager must already have its adapter: the tabs are its page titles.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPosition = position;
                mCurrentOffset = positionOffset;
                scrollToChild(position, positionOffset);
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager adapter's titles.
     */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(UiUtils.dpToPx(12), 0, UiUtils.dpToPx(12), 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentOffset = 0;
        updateTabStyles();
    }

    public void setIndicatorColorResource(int resId) {
        mIndicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setTextColorResource(int resId) {
        mTextColor = getResources().getColor(resId);
        updateTabStyles();
    }

    /**
     * In sp.
     */
    public void setTextSize(int textSize) {
        mTextSize = textSize;
        updateTabStyles();
    }

    public void setIndicatorRadius(int radius) {
        mIndicatorRadius = radius;
        invalidate();
    }

    /**
     * Space between a tab's sides and the indicator.
     */
    public void setIndicatorPadding(int padding) {
        mIndicatorPadding = padding;
        invalidate();
    }

    /**
     * Space between the strip's top (and bottom) and the indicator.
     */
    public void setTopPadding(int padding) {
        mTopPadding = padding;
        invalidate();
    }

    public void setUnderlineHeight(int height) {
        mUnderlineHeight = height;
        invalidate();
    }

    public void setDividerWidth(int width) {
        mDividerWidth = width;
        invalidate();
    }

    public void setDividerColor(int color) {
        mDividerColor = color;
        invalidate();
    }

    public void setDividerPadding(int padding) {
        mDividerPadding = padding;
        invalidate();
    }

    /**
     * Shows count on the tab at position as a badge; 0 hides it.
     */
    public void setMessageNum(int position, int count) {
        mMessageNums.put(position, count);
        invalidate();
    }

    private void updateTabStyles() {
        int selected = mPager == null ? 0 : mPager.getCurrentItem();
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            tab.setTextColor(mTextColor);
            tab.setAlpha(i == selected ? 1f : 0.6f);
        }
        invalidate();
    }

    private void scrollToChild(int position, float offset) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        // Canvas coordinates are those of the tabs (the scroll is already applied).
        mPaint.setStyle(Paint.Style.FILL);
        if (mUnderlineHeight > 0) {
            mPaint.setColor(UNDERLINE_COLOR);
            canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);
        }
        if (mDividerWidth > 0) {
            mPaint.setColor(mDividerColor);
            for (int i = 0; i < count - 1; i++) {
                int x = mTabsContainer.getChildAt(i).getRight();
                canvas.drawRect(x - mDividerWidth / 2f, mDividerPadding, x + mDividerWidth / 2f, height - mDividerPadding, mPaint);
            }
        }
        // The indicator lies between the current tab and the next one, as far as the pager is.
        View current = mTabsContainer.getChildAt(Math.min(mCurrentPosition, count - 1));
        float left = current.getLeft();
        float right = current.getRight();
        if (mCurrentOffset > 0 && mCurrentPosition < count - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            left += mCurrentOffset * (next.getLeft() - left);
            right += mCurrentOffset * (next.getRight() - right);
        }
        mPaint.setColor(mIndicatorColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(UiUtils.dpToPx(1));
        mRect.set(left + mIndicatorPadding, mTopPadding, right - mIndicatorPadding, height - mTopPadding);
        mRect.inset(mPaint.getStrokeWidth() / 2, mPaint.getStrokeWidth() / 2);
        canvas.drawRoundRect(mRect, mIndicatorRadius, mIndicatorRadius, mPaint);
        drawMessageNums(canvas, count);
    }

    private void drawMessageNums(Canvas canvas, int count) {
        float radius = UiUtils.dpToPx(8);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(radius * 1.2f);
        for (int i = 0; i < mMessageNums.size(); i++) {
            int position = mMessageNums.keyAt(i);
            int num = mMessageNums.valueAt(i);
            if (num <= 0 || position >= count) {
                continue;
            }
            View tab = mTabsContainer.getChildAt(position);
            float cx = tab.getRight() - mIndicatorPadding - radius;
            float cy = mTopPadding + radius;
            mPaint.setColor(BADGE_COLOR);
            canvas.drawCircle(cx, cy, radius, mPaint);
            mPaint.setColor(Color.WHITE);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            canvas.drawText(num > 99 ? "99+" : String.valueOf(num), cx, cy - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }
}

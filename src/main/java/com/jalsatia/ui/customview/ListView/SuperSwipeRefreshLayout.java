package com.jalsatia.ui.customview.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Holds a list and, over its bottom edge, the spinner shown while more rows are loading.
 */
public class SuperSwipeRefreshLayout extends FrameLayout {

    private final ProgressBar mLoadMoreBar;

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLoadMoreBar = new ProgressBar(context);
        mLoadMoreBar.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the list of the layout, so it is drawn over it.
        addView(mLoadMoreBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setLoadMore(boolean loadMore) {
        mLoadMoreBar.setVisibility(loadMore ? VISIBLE : GONE);
    }
}

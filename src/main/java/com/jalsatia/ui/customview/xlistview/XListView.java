package com.jalsatia.ui.customview.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.jalsatia.utils.UiUtils;

/**
 * A ListView with a pull-to-refresh header (XListViewHeader) and a load-more footer. Pulling the
 * header open past REFRESH_HEIGHT and letting go asks for a refresh; reaching the end of the list
 * asks for the next page, until noMoreData.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private static final int SCROLL_DURATION = 400;
    // the header opens slower than the finger moves
    private static final float OFFSET_RATIO = 1.8f;
    // header states, see XListViewHeader.setState
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_DONE = 2;

    private final int mRefreshHeight = UiUtils.dpToPx(60);
    private final Scroller mScroller;
    private final XListViewHeader mHeaderView;
    private final TextView mFooterText;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListener;
    private float mLastY = -1;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mNoMore;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        super.setOnScrollListener(this);
        mHeaderView = new XListViewHeader(context);
        addHeaderView(mHeaderView);
        // The text sits in a wrapper so that hiding it leaves a footer of no height.
        LinearLayout footer = new LinearLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        int padding = UiUtils.dpToPx(12);
        mFooterText.setPadding(0, padding, 0, padding);
        footer.addView(mFooterText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        updateFooter();
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        updateFooter();
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * An OnXScrollListener also hears of the header's moves.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(STATE_DONE);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        mPullLoading = false;
        updateFooter();
    }

    /**
     * The last page is in: the footer says so and no more page is asked for.
     */
    public void noMoreData() {
        mNoMore = true;
        mPullLoading = false;
        updateFooter();
    }

    /**
     * Asks for next pages again, e.g. after a refresh.
     */
    public void clearNoMore() {
        mNoMore = false;
        updateFooter();
    }

    private void updateFooter() {
        mFooterText.setVisibility(mEnablePullLoad ? VISIBLE : GONE);
        mFooterText.setText(mNoMore ? "没有更多了" : mPullLoading ? "正在加载..." : "上拉加载更多");
    }

    private void startLoadMore() {
        mPullLoading = true;
        updateFooter();
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void resetHeaderHeight() {
        int height = mHeaderView.getVisiableHeight();
        // While refreshing the header stays open at the refresh height, else it closes.
        int finalHeight = mPullRefreshing ? Math.min(height, mRefreshHeight) : 0;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void invokeOnScrolling() {
        if (mScrollListener instanceof OnXScrollListener) {
            ((OnXScrollListener) mScrollListener).onXScrolling(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
                    mHeaderView.setVisiableHeight((int) (deltaY / OFFSET_RATIO) + mHeaderView.getVisiableHeight());
                    setSelection(0);
                    invokeOnScrolling();
                }
                break;
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && mHeaderView.getVisiableHeight() > 0) {
                    if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getVisiableHeight() > mRefreshHeight) {
                        mPullRefreshing = true;
                        mHeaderView.setState(STATE_REFRESHING);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mHeaderView.setVisiableHeight(mScroller.getCurrY());
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // The end of a list that has rows of its own is in sight: ask for the next page.
        if (mEnablePullLoad && !mPullLoading && !mNoMore && !mPullRefreshing
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Also told when the header opens or closes.
     */
    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);
    }
}

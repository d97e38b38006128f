package com.jalsatia.ui2.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsatia.R;
import com.jalsatia.ui.fragment.BaseFragment;
import com.jalsatia.ui2.adapter.BaseListAdapter;
import com.jalsatia.ui2.adapter.OnDataCompleteListener;

/**
 * A paged list page. The adapter is the BaseListAdapter class given under "class_name", built with
 * its (Activity) constructor; it loads its pages itself: pull to refresh asks for page 1 again and
 * scrolling near the end asks for the next page.
 */
public class BaseListFragment extends BaseFragment implements OnDataCompleteListener {

    protected ViewGroup mRootView;
    protected SwipeRefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLayoutManager;
    /**
     * Kept across view re-creation, so the loaded pages stay.
     */
    protected RecyclerView.Adapter mAdapter;
    /**
     * 是否加载中
     */
    private boolean isLoadingMore = false;
    /**
     * The error page currently added to the root view, if any.
     */
    private View mErrorView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = (ViewGroup) View.inflate(getActivity(), R.layout.fragment_base_list, null);
        mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        if (mAdapter == null) {
            // A new adapter starts loading page 1 at once.
            mAdapter = createAdapter();
            mRefreshLayout.setRefreshing(true);
        }
        mRecyclerView.setAdapter(mAdapter);
        setOnDataCompleteListener();
        mRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down with 4 items or fewer left loads the next page; the adapter stops
                // by itself after the last one. dy 0 comes after a layout that changed the visible
                // rows, so a page too short to scroll is followed by the next one.
                if (dy >= 0 && !isLoadingMore
                        && mLayoutManager.findLastVisibleItemPosition() >= mLayoutManager.getItemCount() - 4) {
                    isLoadingMore = true;
                    onLoadMore();
                }
            }
        });
        return mRootView;
    }

    protected RecyclerView.Adapter createAdapter() {
        Class<?> adapterClass = (Class<?>) getArguments().getSerializable("class_name");
        try {
            return (RecyclerView.Adapter) adapterClass.getConstructor(Activity.class).newInstance(getActivity());
        } catch (Exception e) {
            throw new IllegalArgumentException("no list adapter " + adapterClass, e);
        }
    }

    protected void setOnDataCompleteListener() {
        ((BaseListAdapter) mAdapter).setOnDataCompleteListener(this);
    }

    protected void onLoadMore() {
        ((BaseListAdapter) mAdapter).onLoadMore();
    }

    /**
     * The page is shown: an empty list is loaded again.
     */
    @Override
    public void notifyDataChange() {
        if (mAdapter != null && mAdapter.getItemCount() == 0 && !mRefreshLayout.isRefreshing()) {
            refresh();
        }
    }

    /**
     * Loads page 1 again, with the refresh indicator on.
     */
    protected void refresh() {
        mRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) mAdapter).onRefresh();
    }

    @Override
    public void onDataComplete() {
        mRefreshLayout.setRefreshing(false);
        isLoadingMore = false;
        if (mErrorView != null) {
            mRootView.removeView(mErrorView);
            mErrorView = null;
        }
    }

    @Override
    public void onDataError() {
        mRefreshLayout.setRefreshing(false);
        isLoadingMore = false;
        // The error page is shown only when there is nothing to display; retry removes it and
        // loads page 1 again.
        if (mAdapter.getItemCount() == 0 && getActivity() != null && mRootView.findViewById(R.id.btn_goto) == null) {
            final View errorView = View.inflate(getActivity(), R.layout.network_error_page, null);
            errorView.findViewById(R.id.btn_goto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRootView.removeView(errorView);
                    refresh();
                }
            });
            mRootView.addView(errorView);
            mErrorView = errorView;
        }
    }
}

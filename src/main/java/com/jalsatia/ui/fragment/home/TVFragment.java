/*
 * Shows a paged list of video entries in a pull-to-refresh list, fetched over HTTP from onCreate,
 * so the first response may come before onCreateView. requestTV serves the initial load, refresh
 * and load-more. It keeps the next page number in pageNum and steps it back when a non-refresh
 * request yields no data. Rows of the last initial load or refresh are kept in mTVList, so
 * onInitData can show them once the view exists. Leaving item 2 of the parent ViewPager empties
 * the adapter in onPause, and returning to it refills the adapter in onResume.
 */
package com.jalsatia.ui.fragment.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.tv.TVListBean;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.adapter.tv.TVAdapter;
import com.jalsatia.ui.customview.xlistview.XListView;
import com.jalsatia.ui.fragment.BaseFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TVFragment extends BaseFragment implements XListView.IXListViewListener {


    private View mRootView;
    private XListView mListView;
    /**
     * Next page to request. The post-increment in requestTV sends the current value and leaves the
     * counter one ahead.
     */
    private int pageNum = 1;
    private TVAdapter mTVAdapter;
    /**
     * Rows of the last initial load or refresh, used to fill the adapter when the view is created
     * or after clearData emptied it.
     */
    private List<TVListBean> mTVList;
    private int mLastPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestTV(0);
    }


    // mode: 0 = initial load, 1 = refresh, 2 = load more
    private void requestTV(final int mode) {
        UrlBuilder builder = new UrlBuilder(ApiManageHelper.GET_VIDEOS);
        if (mode == 1) {
            pageNum = 1;
            mListView.clearNoMore();
        }
        builder.addParams("expand", "topic");
        builder.addParams("subVersion", "0.2");
        // The key is taken before the page parameter is added, so all pages share one cache key.
        String cacheKey = builder.builder();
        // The initial load sends page 1 and leaves pageNum at 2; a load-more then sends 2 and
        // leaves 3.
        builder.addParams("page", String.valueOf(pageNum++));
        Type type = new TypeToken<ArrayList<TVListBean>>() {
        }.getType();
        // One-element array so the response listener can set a flag that the completion listener
        // reads.
        final boolean[] received = {false};
        HttpRequest<ArrayList<TVListBean>> tvRequest = new HttpRequest<ArrayList<TVListBean>>(builder.builder(), "GET", type, new BaseErrorListener(), new HttpRequest.ResponseListener<ArrayList<TVListBean>>() {
            @Override
            public void onResponse(ArrayList<TVListBean> o, int pagerCount) {
                if (o != null) {
                    received[0] = true;
                    // Only load-more checks for the end. Requesting page 3 leaves pageNum at 4, so
                    // a pagerCount of 3 ends paging; the rows of that last page are still added.
                    if (mode == 2 && pagerCount < pageNum) {
                        mListView.noMoreData();
                    }
                    // Rows are used only if the requested page, pageNum - 1, lies within
                    // pagerCount. For example, requesting page 5 leaves pageNum at 6, and a
                    // pagerCount of 4 ends paging and drops the rows.
                    if (mode != 2 || pagerCount >= pageNum - 1) {
                        // The adapter may not exist yet if the initial load answers before
                        // onCreateView. onInitData then reuses this adapter and fills it from
                        // mTVList.
                        if (mTVAdapter == null) {
                            mTVAdapter = new TVAdapter(getActivity());
                        }
                        switch (mode) {
                            case 0:
                            case 1:
                                mTVList = o;
                                // mListView is null when the initial load answers before
                                // onCreateView.
                                if (mListView != null) {
                                    mListView.stopRefresh();
                                }
                                mTVAdapter.setList(o);
                                break;
                            case 2:
                                mListView.stopLoadMore();
                                mTVAdapter.addList(o);
                                break;
                        }
                    }
                }
            }
        });
        if (mode != 0) {
            tvRequest.setShowProgress(false);
        }
        if (mode == 2) {
            tvRequest.setCache();
        }
        tvRequest.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
            @Override
            public void onComplete() {
                if (mode == 1) {
                    mListView.stopRefresh();
                } else if (mode == 2) {
                    mListView.stopLoadMore();
                }
                // Without a non-null response the counter is stepped back, so the same page is
                // requested next time. A refresh keeps pageNum at 2.
                if (!received[0] && mode != 1) {
                    pageNum--;
                }
            }
        }).setUrlCacheKey(cacheKey).executeRequest();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = View.inflate(getActivity(), R.layout.fragment_tv, null);
        onBindView();
        onInitData();
        onRegistListener();
        return mRootView;
    }

    private void onBindView() {
        mListView = (XListView) mRootView.findViewById(R.id.list_view);
    }

    private void onInitData() {

        // The adapter may already exist if the initial response arrived first.
        if (mTVAdapter == null) {
            mTVAdapter = new TVAdapter(getActivity());
        }
        mTVAdapter.setList(mTVList);
        mListView.setAdapter(mTVAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);

    }

    private void onRegistListener() {
        mListView.setXListViewListener(this);
    }


    @Override
    public void onRefresh() {
        requestTV(1);
    }

    @Override
    public void onLoadMore() {
        requestTV(2);
    }

    @Override
    public void onResume() {
        if (getView() != null) {
            ViewParent parent = getView().getParent();
            if (parent != null && parent instanceof ViewPager) {
                // Refills the adapter only while the parent ViewPager is showing item 2.
                if (((ViewPager) parent).getCurrentItem() == 2) {
                    notifyDataChange();
                }
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        if (getView() != null) {
            ViewParent parent = getView().getParent();
            if (parent != null && parent instanceof ViewPager) {
                // Empties the adapter only when the pager has moved off item 2. mTVList is kept
                // for the refill.
                if (((ViewPager) parent).getCurrentItem() != 2) {
                    clearData();
                }
            }
        }
        super.onPause();
    }

    @Override
    public void notifyDataChange() {
        // Acts only on an adapter that clearData emptied, scrolling back to the row saved there
        // and then resetting it.
        if (mTVAdapter != null && mTVList != null && mTVAdapter.getCount() == 0) {
            mTVAdapter.setList(mTVList);
            if (mListView != null) {
                mListView.setSelection(mLastPosition);
                mLastPosition = 0;
            }
        }
        super.notifyDataChange();
    }

    @Override
    public void clearData() {
        if (mTVAdapter != null) {
            if (mListView != null) {
                mLastPosition = mListView.getFirstVisiblePosition();
            }
            mTVAdapter.setList(null);
        }

        super.clearData();
    }
}

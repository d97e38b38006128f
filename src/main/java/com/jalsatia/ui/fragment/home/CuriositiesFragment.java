/*
 * Shows a banner carousel above a paged list in a pull-to-refresh list. Both are loaded over HTTP
 * from onCreate, so responses may arrive before or after the views exist. Early responses are kept
 * in mCurList and mBannerList and applied by onInitView, while later ones go straight to the
 * adapters. Handler message 0 advances the banner every BANNER_TIMER ms, and isEmpty records
 * whether that loop is stopped so only one loop runs. When the parent ViewPager leaves item 1,
 * onPause empties the adapters through clearData, and onResume on item 1 refills them through
 * notifyDataChange.
 */
package com.jalsatia.ui.fragment.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.curiosities.Banner;
import com.jalsatia.bean.curiosities.CuriositiesList;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.CuriositiesWebActivity;
import com.jalsatia.ui.adapter.curiosities.BannerAdapter;
import com.jalsatia.ui.adapter.curiosities.CuriositiesAdapter;
import com.jalsatia.ui.customview.indicator.BannerIndicator;
import com.jalsatia.ui.customview.viewpager.ChildViewPager;
import com.jalsatia.ui.customview.xlistview.XListView;
import com.jalsatia.ui.fragment.BaseFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CuriositiesFragment extends BaseFragment implements XListView.IXListViewListener {
    private View mRootView;
    private XListView mListView;
    private CuriositiesAdapter mAdapter;
    private int count = 0;
    private ArrayList<Banner> mBannerList;
    private ChildViewPager mViewPager;
    private List<CuriositiesList> mCurList;
    private BannerIndicator mIndicator;
    private BannerAdapter mBannerAdapter;
    private View headView;
    /**
     * Last page number sent by load-more. It starts at 1 because the initial load and refresh send
     * no page parameter, so the first load-more asks for page 2.
     */
    private int pageCount = 1;
    private final int BANNER_TIMER = 5 * 1000;//banner轮播时间
    private final int BANNER_TAUCH_OVER_TIMER = BANNER_TIMER;//手指移开后banner重新开始轮播的时间
    /**
     * Message 0 moves the banner one item forward and re-posts itself, so once sent it keeps
     * looping until removeMessages(0) runs in onPause or on touch-down.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    handler.sendEmptyMessageDelayed(0, BANNER_TIMER);
                    break;
            }
        }
    };
    /**
     * True while no banner message is pending. It turns false when the loop starts and back to
     * true in onPause, so onResume and requestBanner do not queue a second loop.
     */
    private boolean isEmpty = true;
    private final int PRE_PAGE_COUNT = 20;
    /**
     * First visible row saved by clearData and restored by notifyDataChange.
     */
    private int mLastPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests start before onCreateView runs, so their callbacks have to cope with a
        // null adapter or list view.
        requestBanner();
        requestData(0);
    }

    @Override
    public void onResume() {
        // Adapters emptied by clearData are refilled only when the parent ViewPager is showing
        // item 1.
        if (getView() != null) {
            ViewParent parent = getView().getParent();
            if (parent != null && parent instanceof ViewPager) {
                if (((ViewPager) parent).getCurrentItem() == 1) {
                    notifyDataChange();
                }
            }
        }

        super.onResume();
        // The loop starts only once banners have arrived and no message is pending, for example
        // after onPause removed it.
        if (mBannerList != null && mBannerList.size() != 0) {
            //开始轮播

            if (isEmpty) {
                headView.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(0, BANNER_TIMER);
                isEmpty = false;
            }

        }
    }

    @Override
    public void onPause() {
        if (getView() != null) {
            ViewParent parent = getView().getParent();
            if (parent != null && parent instanceof ViewPager) {
                // Data is cleared only when the pager has moved off item 1, so pauses while item 1
                // is still selected keep the lists.
                if (((ViewPager) parent).getCurrentItem() != 1) {
                    clearData();
                }
            }
        }

        super.onPause();
        // Stopping the loop and resetting isEmpty lets onResume restart it.
        handler.removeMessages(0);//轮播
        isEmpty = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = View.inflate(getActivity(), R.layout.fragment_curiosities, null);
        mListView = (XListView) mRootView.findViewById(R.id.list_view);
        // onBindView must run first, because it inflates the header and finds the banner pager and
        // indicator that onInitView wires up.
        onBindView();
        onInitView();
        onRegistListener();
        return mRootView;
    }


    public void onBindView() {
        headView = View.inflate(getActivity(), R.layout.head_banner, null);
        mViewPager = (ChildViewPager) headView.findViewById(R.id.banner_view_page);
        mIndicator = (BannerIndicator) headView.findViewById(R.id.indicator);

    }

    public void onInitView() {
        mListView.addHeaderView(headView);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        // The banner adapter may already exist if requestBanner answered before the view was
        // created.
        if (mBannerAdapter == null) {
            mBannerAdapter = new BannerAdapter(getActivity());
        }
        mViewPager.setAdapter(mBannerAdapter);
        mAdapter = new CuriositiesAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // mCurList and mBannerList hold any responses that arrived before this view existed, and
        // may still be null here.
        mAdapter.setList(mCurList);
        mBannerAdapter.setList(mBannerList);
        mIndicator.setViewPager(mViewPager);
    }

    public void onRegistListener() {
        mListView.setXListViewListener(this);
        mViewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                // The pager position is taken modulo the adapter's real count to index
                // mBannerList, so item 30001 with a real count of 3 opens banner 1.
                CuriositiesWebActivity.invoke(getActivity(), mBannerList.get(mViewPager.getCurrentItem() % mBannerAdapter.getRealCount()).id);
            }
        });
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.removeMessages(0);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        handler.sendEmptyMessageDelayed(0, BANNER_TAUCH_OVER_TIMER);
                        break;
                }
                // Returning false lets the ViewPager still handle the swipe. DOWN pauses the loop,
                // and UP or CANCEL restarts it BANNER_TAUCH_OVER_TIMER ms later.
                return false;
            }
        });

    }


    public void requestBanner() {
        Type type = new TypeToken<ArrayList<Banner>>() {
        }.getType();
        HttpRequest<ArrayList<Banner>> newsRequest = new HttpRequest<ArrayList<Banner>>(ApiManageHelper.GET_CURIOSITIES_BANNER, "GET", type, new BaseErrorListener(), new HttpRequest.ResponseListener<ArrayList<Banner>>() {
            @Override
            public void onResponse(ArrayList<Banner> resp, int pagerCount) {

                if (resp != null) {
                    mBannerList = resp;
                    if (mBannerAdapter == null) {
                        mBannerAdapter = new BannerAdapter(getActivity());
                    }
                    mBannerAdapter.setList(resp);

                    //开始轮播
                    if (mBannerList != null && mBannerList.size() != 0) {
                        // Before the view exists, or while paused or gone, onResume starts the
                        // loop instead.
                        if (isEmpty && isResumed()) {
                            handler.sendEmptyMessageDelayed(0, BANNER_TIMER);
                            isEmpty = false;
                            // Jumps to a multiple of the list size: 3 banners give item 30000,
                            // which maps to banner 0 when the real count equals the list size.
                            mViewPager.setCurrentItem(mBannerList.size() * 10000);
                        }
                    }


                }

            }
        });
        newsRequest.executeRequest();


    }

    public void requestData(final int requestType) {
        UrlBuilder builder = new UrlBuilder(ApiManageHelper.GET_CURIOSITIES_LIST);
        builder.addParams("sort", "-date_time,id");
        builder.addParams("subVersion", "0.2");
        builder.addParams("fields", "id,date_time,cover,title,digest,author,read_num,content_url");
        // The cache key is taken before the page parameter is added, so every page of this list
        // shares one key.
        String cacheUrl = builder.builder();
        if (requestType == 2) {
            // Pre-increment means the first load-more sends page 2. An error or a null response
            // steps the counter back again.
            builder.addParams("page", String.valueOf(++pageCount));
        } else if (requestType == 1) {
            // Refresh resets paging and re-enables load-more after noMoreData. Type 0 sends no
            // page and leaves pageCount unchanged.
            pageCount = 1;
            mListView.clearNoMore();
        }

//type==0 初始化或刷新,1刷新,2加载更多
        Type type = new TypeToken<ArrayList<CuriositiesList>>() {
        }.getType();
        HttpRequest<ArrayList<CuriositiesList>> newsRequest = new HttpRequest<ArrayList<CuriositiesList>>(builder.builder(), "GET", type, new BaseErrorListener() {
            @Override
            public void onErrorRequest(Exception e) {
                super.onErrorRequest(e);
                if (requestType == 1) {
                    mListView.stopRefresh();
                } else if (requestType == 2) {
                    pageCount--;
                    mListView.stopLoadMore();
                }
            }
        }, new HttpRequest.ResponseListener<ArrayList<CuriositiesList>>() {
            @Override
            public void onResponse(ArrayList<CuriositiesList> resp, int respCount) {

                if (resp != null) {
                    // If the reported count plus one is below the page just requested, the rows
                    // are dropped and paging ends. For example, respCount 2 ends paging at
                    // pageCount 4, while at pageCount 3 the rows are still added.
                    if ((respCount + 1 < pageCount) && mListView != null) {
                        mListView.noMoreData();
                    } else {
                        // A response that arrives before onCreateView is kept in mCurList, which
                        // onInitView shows.
                        if (mAdapter == null) {
                            mCurList = resp;
                            return;
                        }
                        if (requestType == 0) {
                            mAdapter.setList(resp);
                            mCurList = resp;
                        } else if (requestType == 1) {
                            mAdapter.setList(resp);
                            mCurList = resp;
                            mListView.stopRefresh();
                        } else if (requestType == 2) {
                            // Load-more appends to the adapter and leaves mCurList unchanged.
                            mAdapter.addList(resp);
                            mListView.stopLoadMore();
                        }
                    }
                } else if (requestType == 1) {
                    mListView.stopRefresh();
                } else if (requestType == 2) {
                    pageCount--;
                    mListView.stopLoadMore();
                }
            }
        });
        // Only the initial load shows the progress indicator.
        if (requestType != 0) {
            newsRequest.setShowProgress(false);
        }
        if (requestType == 2) {
            // setCache is called only for load-more requests.
            newsRequest.setCache();
        }
        newsRequest.setUrlCacheKey(cacheUrl).executeRequest();
    }


    @Override
    public void onRefresh() {
        requestData(1);
    }

    @Override
    public void onLoadMore() {
        requestData(2);
    }

    @Override
    public void notifyDataChange() {
        // Refills only an adapter that clearData emptied, then scrolls back to the row saved there
        // and resets it.
        if (mAdapter != null && mCurList != null && mAdapter.getCount() == 0) {
            mAdapter.setList(mCurList);
            if (mListView != null) {
                mListView.setSelection(mLastPosition);
                mLastPosition = 0;
            }
        }
        if (mBannerAdapter != null && mBannerList != null && mBannerList.size() != 0) {
            // Banners are refilled only while the loop is stopped and the banner adapter is empty.
            if (isEmpty && mBannerAdapter.getCount() == 0) {
                mBannerAdapter.setList(mBannerList);
            }
        }
        super.notifyDataChange();
    }

    @Override
    public void clearData() {
        if (mAdapter != null) {
            if (mListView != null) {
                // mCurList and mBannerList are kept, so notifyDataChange can restore them later.
                mLastPosition = mListView.getFirstVisiblePosition();
            }
            mAdapter.setList(null);
        }
        if (mBannerAdapter != null) {
            mBannerAdapter.setList(null);
        }
        super.clearData();
    }
}

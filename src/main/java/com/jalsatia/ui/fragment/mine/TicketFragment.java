/*
 * Shows the signed-in user's ticket orders in a list that supports pull-to-refresh and load-more,
 * with a hint panel and a button when the list is empty. Every load goes through requestData with
 * a mode: 0 for the first load from onCreateView, 1 for a refresh from the list or onResume, and 2
 * for load-more. The response callback advances pageNum, replaces or appends the adapter's rows,
 * stops the list's spinner, marks the end of the data, and swaps the hint panel and the list by
 * adapter count. Views are bound before any data is requested, so the callback can use them.
 */
package com.jalsatia.ui.fragment.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.mine.TicketListBean;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.adapter.mine.TicketAdapter;
import com.jalsatia.ui.customview.xlistview.XListView;
import com.jalsatia.utils.UiUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TicketFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Last page whose answer has arrived; load-more asks for pageNum + 1. It starts at 0, so the
     * first load asks for page 1.
     */
    private int pageNum;
    private View mRootView;
    private XListView mListView;
    private View mHintContainer;
    private TextView mBtnGoto;
    private TicketAdapter mAdapter;
    private List<TicketListBean> mList;
    private ImageView mImageHint;
    private TextView mTextNoData;
    private View mTipsContainer;
    private boolean isFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so the views are bound. If the hint is showing but a token now
        // exists, the list is refreshed; if the list is showing but the token is gone, the hint is
        // shown again.
        if (mHintContainer.getVisibility() == View.VISIBLE && UserPreferenceHelper.getAccessToken() != null) {
            requestData(1);
        }else if (mHintContainer.getVisibility() == View.GONE && UserPreferenceHelper.getAccessToken() == null){
            mHintContainer.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = View.inflate(getActivity(), R.layout.fragment_like, null);
        // Must run first, because onInitData and onRegisterListener use the fields it sets.
        onBindView();
        onInitData();
        onRegisterListener();
        return mRootView;
    }

    private void onBindView() {
        mListView = (XListView) mRootView.findViewById(R.id.list_view);
        mHintContainer = mRootView.findViewById(R.id.relative_nothing_container);
        mBtnGoto = (TextView) mRootView.findViewById(R.id.btn_goto);

        mImageHint = (ImageView) mRootView.findViewById(R.id.image_hint);
        mTextNoData = (TextView) mRootView.findViewById(R.id.text_no_data);
        mTipsContainer = mRootView.findViewById(R.id.tips_container);
    }

    private void onInitData() {
        // The mode 0 callback creates the adapter itself if it is still null, so starting the
        // request before the adapter exists here works whenever the answer arrives.
        requestData(0);
        if (mAdapter == null) {
            mAdapter = new TicketAdapter(getActivity());
        }
        // Lifts the tips panel by 80 dp when UiUtils reports a navigation bar height of at least
        // 10.
        if (UiUtils.getNavigationBarHeight(getActivity()) >= 10) {
            mTipsContainer.setPadding(0, 0, 0, UiUtils.dpToPx(80.0F));
        }
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mBtnGoto.setText(R.string.goto_activity);
        mTextNoData.setText(R.string.your_tickets);
        mImageHint.setImageDrawable(getResources().getDrawable(R.drawable.ticket));
        // A new adapter is empty, so the hint shows until a response fills it. An adapter kept
        // from an earlier view may already have rows.
        if (mAdapter.getCount() == 0) {
            mHintContainer.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mHintContainer.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    private void onRegisterListener() {
        mListView.setXListViewListener(this);
        mBtnGoto.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        requestData(1);
    }

    public void onLoadMore() {
        requestData(2);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_goto:
                // Goes up to the parent fragment's root view and then to its parent; the page
                // switch happens only if that parent is a ViewPager.
                final ViewParent viewPager = getParentFragment().getView().getParent();
                if (viewPager instanceof ViewPager) {
                    ((ViewPager) viewPager).setCurrentItem(3);
                }
                break;
        }
    }

    private void requestData(final int mode) {
        // Without an access token nothing is sent and no callback runs.
        if (UserPreferenceHelper.getAccessToken() != null) {
            UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_ORDERS);
            if (mode == 1) {
                // Clears the end-of-list mark so that load-more works again after a refresh.
                mListView.clearNoMore();
            }
            // A refresh always sends page=1; pageNum moves only when the page's answer comes.
            final int requestPage = mode == 1 ? 1 : pageNum + 1;
            urlBuilder.addParams("page", String.valueOf(requestPage));
            Type type = new TypeToken<ArrayList<TicketListBean>>() {
            }.getType();
            HttpRequest<ArrayList<TicketListBean>> ordersRequest = new HttpRequest<>(getActivity(), urlBuilder.builder(),
                    "GET", type, new BaseErrorListener(), new HttpRequest.ResponseListener<ArrayList<TicketListBean>>() {
                @Override
                public void onResponse(final ArrayList<TicketListBean> o, final int pagerCount) {
                    // On a null list pageNum is left unchanged, so a retry asks for the same page;
                    // only the matching spinner is stopped.
                    if (o != null) {
                        pageNum = requestPage;
                        // For example, with pageNum 3 a load-more asks for page 4; if pagerCount
                        // is 3, then 3 < 4, so the list is marked as ended, pageNum goes back to
                        // 3, and the rows are not changed.
                        if (mode == 2 && pagerCount < pageNum) {
                            mListView.noMoreData();
                            pageNum = pagerCount;
                        } else {
                            // Holds only the latest page; in mode 2 the adapter appends it to the
                            // rows it already has.
                            mList = o;
                            switch (mode) {
                                case 0:
                                    if (mAdapter == null) {
                                        mAdapter = new TicketAdapter(getActivity());
                                    }
                                    mAdapter.setList(mList);
                                    break;
                                case 1:
                                    mListView.stopRefresh();
                                    mAdapter.setList(mList);
                                    break;
                                case 2:
                                    mListView.stopLoadMore();
                                    mAdapter.addList(mList);
                                    break;
                            }
                            // For example, a refresh that returns page 1 with pagerCount 1 marks
                            // the end at once, so load-more does not ask for page 2.
                            if (pagerCount == pageNum) {
                                mListView.noMoreData();
                            }
                            if (mAdapter.getCount() == 0) {
                                mHintContainer.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            } else {
                                mHintContainer.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (mode == 1) {
                        mListView.stopRefresh();
                    } else if (mode == 2) {
                        mListView.stopLoadMore();
                    }
                }
            });
            ordersRequest.setShowProgress(false);
            isFirst = false;
            // Only modes 0 and 2 call setCache; a refresh skips it.
            if (mode != 1) {
                ordersRequest.setCache();
            }
            // The token is read again when the request is built and sent as a Bearer Authorization
            // header.
            ordersRequest.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()));
            ordersRequest.executeRequest();
        }
    }
}

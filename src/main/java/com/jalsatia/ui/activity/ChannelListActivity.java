/*
 * Shows a paged list of channels, with their videos expanded, in a list that supports
 * pull-to-refresh and load-more. The first load, a refresh and load-more all go through
 * requestData, which shares the pageNum counter across calls. Each call requests the current page
 * and then advances the counter. Its completion listener steps the counter back when no rows
 * arrived. onPause empties the adapter and hides the list, onResume puts back mList and the scroll
 * position, and every resume then fetches the user's subscribed channels so the adapter can mark
 * them.
 */
package com.jalsatia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.channel.ChannelList;
import com.jalsatia.bean.login.UserInfo;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.adapter.channel.ChannelAdapter;
import com.jalsatia.ui.customview.xlistview.XListView;
import com.jalsatia.utils.StatisticsUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 频道列表
 */
@Deprecated
public class ChannelListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private View mImageBack;
    private TextView mTextTitle;
    private XListView mListView;
    /**
     * Rows from the last first load or refresh. onResume gives these back to the adapter after
     * onPause emptied it, while load-more rows go to the adapter alone.
     */
    private List<ChannelList> mList;
    private ChannelAdapter mAdapter;
    /**
     * Next page to request. It starts at 1, is reset to 1 by a refresh, is advanced by each
     * request and is stepped back when a request brings no rows.
     */
    private int pageNum = 1;
    /**
     * First visible row saved in onPause, applied once in onResume and then cleared to 0.
     */
    private int mLastPosition = 0;

    public static void invoke(Activity context) {
        Intent intent = new Intent(context, ChannelListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);
        // Views must be found first, because the next two steps use mTextTitle, mListView and
        // mImageBack.
        onBindView();
        onInitData();
        onRegistAction();
    }

    public void onBindView() {
        View titleBar = findViewById(R.id.title_bar);
        mImageBack = titleBar.findViewById(R.id.image_back);
        mTextTitle = (TextView) titleBar.findViewById(R.id.title);
        mListView = (XListView) findViewById(R.id.list_view);
    }

    public void onInitData() {
        mTextTitle.setText(getResources().getString(
                R.string.my_channels));
        // Mode 0 shows the progress indicator and reads through the cache.
        requestData(0);
    }

    public void onRegistAction() {
        mListView.setXListViewListener(this);
        // A response callback may already have created the adapter, so an existing one is kept.
        if (mAdapter == null) {
            mAdapter = new ChannelAdapter(this);
        }
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mImageBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        requestData(1);
    }

    @Override
    public void onLoadMore() {
        requestData(2);
    }

    // mode: 0 = first load, 1 = pull to refresh, 2 = load more
    private void requestData(final int mode) {
        if (mode == 0) {
            startProgress();
        }
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_CHANNELS);
        if (mode == 1) {
            pageNum = 1;
            mListView.clearNoMore();
        }
        urlBuilder.addParams("expand", "videos");
        // 这里不要带page参数作缓存
        String cacheUrl = urlBuilder.builder();
        // With pageNum 1, this request carries page=1 and pageNum becomes 2, while cacheUrl stays
        // the same key for every page.
        urlBuilder.addParams("page", String.valueOf(pageNum++));

        Type type = new TypeToken<ArrayList<ChannelList>>() {
        }.getType();
        // A one-element array lets the response listener set a flag that the completion listener
        // reads. It stays false unless a non-null list arrives.
        final boolean[] received = {false};
        HttpRequest<ArrayList<ChannelList>> channelsRequest = new HttpRequest<ArrayList<ChannelList>>(
                urlBuilder.builder(), "GET", type, new BaseErrorListener(),
                new HttpRequest.ResponseListener<ArrayList<ChannelList>>() {

                    @Override
                    public void onResponse(ArrayList<ChannelList> channels, int pagerCount) {
                        if (channels != null) {
                            received[0] = true;
                            // pageNum is one past the page just requested. With pagerCount 3 after
                            // asking for page 3, pageNum is 4: the footer shows no more data, but
                            // these rows are still appended.
                            if (mode == 2 && pagerCount + 1 == pageNum) {
                                mListView.noMoreData();
                            } else if (mode == 2 && pagerCount + 1 < pageNum) {
                                mListView.noMoreData();
                                pageNum--;
                                return;
                            }
                            switch (mode) {
                                case 0:

                                    if (mAdapter == null) {
                                        mAdapter = new ChannelAdapter(
                                                ChannelListActivity.this);
                                    }
                                    // Only the first load and a refresh replace mList.
                                    mList = channels;
                                    mAdapter.setList(channels);
                                    break;
                                case 1:
                                    mList = channels;
                                    mListView.stopRefresh();
                                    mAdapter.setList(channels);
                                    break;
                                case 2:
                                    mListView.stopLoadMore();
                                    mAdapter.addList(channels);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
        );
        // Only the first load keeps the request's own progress display. Refresh and load-more show
        // progress in the list header or footer instead.
        if (mode != 0) {
            channelsRequest.setShowProgress(false);
        }
        // Refresh bypasses the cache, while the first load and load-more use it under cacheUrl.
        if (mode != 1) {
            channelsRequest.setCache();
        }
        channelsRequest.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {

            @Override
            public void onComplete() {
                if (mode == 0) {
                    stopProgress();
                } else if (mode == 1) {
                    mListView.stopRefresh();
                } else {
                    mListView.stopLoadMore();
                }
                // With no rows, the page advance made when building the URL is undone, so the same
                // page is requested next time. Refresh is left out, so pageNum stays at 2 after a
                // failed refresh.
                if (!received[0] && mode != 1) {
                    pageNum--;
                }
            }
        }).setUrlCacheKey(cacheUrl).executeRequest();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null) {
            // The position is saved before the rows are detached. mList still holds the rows for
            // onResume.
            mLastPosition = mListView.getFirstVisiblePosition();
            mAdapter.setList(null);
            mListView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // References to the adapter, the rows and the list's adapter are dropped before
        // super.onDestroy.
        if (mAdapter != null) {
            mAdapter.setList(null);
            mAdapter = null;
        }
        mList = null;
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        StatisticsUtils.countListView("channel");
        if (mAdapter != null && mList != null) {
            mAdapter.setList(mList);
            mListView.setVisibility(View.VISIBLE);
            // The saved row is capped at the row count, so position 30 with 20 rows becomes 20.
            if (mLastPosition >= mList.size()) {
                mLastPosition = mList.size();
            }
            mListView.setSelection(mLastPosition);
            // Cleared so that a later resume without a saved position scrolls to the top.
            mLastPosition = 0;
        }
        super.onResume();
        // Runs on every resume, after the list has been restored.
        checkFavorite();
    }

    private void checkFavorite() {
        // Subscriptions are only fetched when no login is needed.
        if (!UserPreferenceHelper.needLogin()) {
            UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_USERS_INFO);
            urlBuilder.addParams("expand", "subscribe_channel");
            HttpRequest<UserInfo> userInfoRequest = new HttpRequest<UserInfo>(
                    ChannelListActivity.this, urlBuilder.builder(), "GET", UserInfo.class,
                    new BaseErrorListener(),
                    new HttpRequest.ResponseListener<UserInfo>() {

                        @Override
                        public void onResponse(UserInfo userInfo, int pagerCount) {
                            if (userInfo != null && userInfo.subscribeChannel != null) {
                                if (mAdapter == null) {
                                    mAdapter = new ChannelAdapter(ChannelListActivity.this);
                                }
                                // The subscribed channels are handed to the adapter separately
                                // from the channel rows.
                                mAdapter.setSubList(userInfo.subscribeChannel);
                            }
                        }
                    }
            );
            // The request is handed to UserPreferenceHelper.authorization instead of being
            // executed here.
            UserPreferenceHelper.authorization(userInfoRequest);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 22 reloads as a refresh does: pageNum goes back to 1 and the cache is
        // bypassed.
        if (22 == requestCode) {
            requestData(1);
        }
    }
}

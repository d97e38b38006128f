/*
 * Shows a topic's detail screen: a header with the topic's name, avatar, banner and follow button
 * above a paged video list, plus a horizontal strip of recommended topics. onCreate settles the
 * topic id, then binds views, starts the requests and registers listeners, in that order.
 * HttpRequest callbacks for videos, recommendations, topic info and subscription state update
 * shared fields such as mCurrentPage, mCompleteCount, mHasSub and isOperation. A scroll listener
 * fades and slides a compact title bar in as the header scrolls away and moves the follow button
 * between the header and that bar. onPause drops the loaded images and onResume reloads them.
 */
package com.jalsatia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.home.TopicList;
import com.jalsatia.bean.login.UserInfo;
import com.jalsatia.bean.tv.TVListBean;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.adapter.channel.ChannelTVAdapter;
import com.jalsatia.ui.adapter.channel.TopicCommendAdapter;
import com.jalsatia.ui.customview.ListView.HorizontalListView;
import com.jalsatia.ui.customview.ListView.SuperSwipeRefreshLayout;
import com.jalsatia.ui.customview.xlistview.XListView;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.ToastUtils;
import com.jalsatia.utils.UiUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh and load-more from the XListView reach requestVideos with modes 1 and 2 through
 * the IXListViewListener methods; the back and follow buttons share the single onClick.
 */
@Deprecated
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private SimpleDraweeView mHeadBack;
    private ImageView mImageBack;
    private SimpleDraweeView mImageHead;
    private TextView mTextTitle;
    private ImageView mBtnFollow;
    private XListView mListView;
    private HorizontalListView mCommendListView;//可横向滑动的推荐列表
    private View mHeadView;
    private ChannelTVAdapter mAdapter;
    /**
     * Holds the last page of videos received, not the whole list: on load-more it is replaced
     * while the adapter appends. It is null until a response assigns it.
     */
    private List<TVListBean> mVideos;

    private ArrayList<TopicList> mCommendList;
    private TopicCommendAdapter mCommendAdapter;
    /**
     * Measured with measure(0, 0) in onInitData; the scroll logic uses 2 * mTitleHeight +
     * mStatusHeight as its threshold.
     */
    private int mTitleHeight;
    private int screenWidth;
    private View mLine;
    private int mStatusHeight;

    /**
     * Window y of mLine with the header at rest, taken in onScroll; it stays 0 and is retried on
     * each callback until a nonzero reading is stored.
     */
    private int mLineStart;
    private View mTitleBar;
    /**
     * 1-based page index: reset to 1 for the initial load and refresh, pre-incremented for
     * load-more, and decremented again when the server reports the page is past the end.
     */
    private int mCurrentPage = 1;
    private View mRootView;
    private TextView mTextTitleTb;
    private ImageView mBtnBackTb;
    private int screenHeight;
    private View mHeadContainer;
    /**
     * Reallocated on every scroll callback; index 1 is mLine's y position in the window.
     */
    private int[] sLocation;
    private ImageView mBtnFollowTb;
    private int mFollowHeight;
    private int mFollowWight;

    /**
     * Blocks checkFavorite while a subscription check or toggle is pending; cleared on error,
     * after a check with flag false, or when the follow POST answers.
     */
    private boolean isOperation = false;
    /**
     * Whether the logged-in user follows this topic; followChannels flips it before the POST is
     * sent.
     */
    private boolean mHasSub;
    /**
     * Counts completed start-up requests: the initial video request and the recommendations
     * request. The progress indicator stops once it reaches 2.
     */
    private int mCompleteCount = 0;
    private SimpleDraweeView mImageBg;
    private SuperSwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TopicList mTopicInfo;
    private String mTopicId;

    /**
     * Passes the full topic, so the header can be filled at once and the id taken from it.
     */
    public static void invoke(Context context, TopicList info) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("topic", info);
        context.startActivity(intent);
    }

    /**
     * Passes only the id; the header stays empty until requestInfo returns the topic.
     */
    public static void invoke(Context context, String id) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_detail);

        mTopicInfo = (TopicList) getIntent().getSerializableExtra("topic");
        mTopicId = getIntent().getStringExtra("id");
        // Without a topic and without a non-blank id there is nothing to show, so the screen
        // closes.
        if (mTopicInfo == null && (mTopicId == null || mTopicId.trim().isEmpty())) {
            finish();
        } else {
            // A non-blank id extra takes precedence over the topic's own id.
            if (mTopicId == null || mTopicId.trim().isEmpty()) {
                mTopicId = mTopicInfo.getId();
            }

            // Views must be bound before onInitData and onRegistAction use the fields.
            onBindView();
            onInitData();
            onRegistAction();
        }
    }


    /**
     * The header layout is inflated on its own and attached to the list in onInitData.
     * mBtnFollowTb is found by R.id.btn_follow in the activity layout, the same id as the header
     * follow button, so one onClick case serves both.
     */
    public void onBindView() {
        mListView = (XListView) findViewById(R.id.list_view);

        mHeadView = View.inflate(this, R.layout.head_channel_detail, null);
        mHeadBack = (SimpleDraweeView) mHeadView.findViewById(R.id.head_back_ground);//backGround
        mImageBack = (ImageView) mHeadView.findViewById(R.id.image_back);
        mImageHead = (SimpleDraweeView) mHeadView.findViewById(R.id.image_head);//Head
        mTextTitle = (TextView) mHeadView.findViewById(R.id.title);

        mBtnFollow = (ImageView) mHeadView.findViewById(R.id.btn_follow);//关注按钮
        mCommendListView = (HorizontalListView) mHeadView.findViewById(R.id.commend_list_view);

        mRootView = findViewById(R.id.root_container);
        mTitleBar = findViewById(R.id.title_bar_container);
        mTextTitleTb = (TextView) findViewById(R.id.text_title_tb);
        mBtnBackTb = (ImageView) findViewById(R.id.image_back_title_tb);
        mBtnFollowTb = (ImageView) findViewById(R.id.btn_follow);
        mHeadContainer = mHeadView.findViewById(R.id.relative_head);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mLine = mHeadView.findViewById(R.id.line);
        mImageBg = (SimpleDraweeView) findViewById(R.id.title_bar_back_ground);

    }

    public void onInitData() {
        // Both requests below report completion into mCompleteCount, which ends this progress
        // indicator.
        startProgress();
        requestVideos(0);
        requestRecommends();

        // With flag false this only sets the follow icons; it returns at once when no user is
        // logged in.
        checkFavorite(false);

        mListView.addHeaderView(mHeadView);
        if (mAdapter == null) {
            mAdapter = new ChannelTVAdapter(this);
        }
        mAdapter.setList(mVideos);
        mListView.setAdapter(mAdapter);

        if (mCommendAdapter == null) {
            mCommendAdapter = new TopicCommendAdapter(this);
        }
        mCommendAdapter.setList(mCommendList);
        mCommendListView.setAdapter(mCommendAdapter);


        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRefreshLayout.setLoadMore(true);


        // measure(0, 0) measures with an UNSPECIFIED spec, giving natural sizes before the first
        // layout pass, when getHeight and getWidth would still be 0.
        mBtnFollow.measure(0, 0);
        mTitleBar.measure(0, 0);
        mFollowHeight = mBtnFollow.getMeasuredHeight();
        mTitleHeight = mTitleBar.getMeasuredHeight();
        mStatusHeight = UiUtils.getStatusHeight(this);
        mFollowWight = mBtnFollow.getMeasuredWidth();
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        // A topic passed in fills the header directly. In the id-only case onCreate has already
        // ensured the id is non-blank, so the topic is fetched.
        if (mTopicInfo != null || (mTopicId == null || mTopicId.trim().isEmpty())) {
            initTopicInfo();
        } else {
            requestInfo();
        }
    }

    /**
     * Fills the header and title bar from mTopicInfo. The avatar is requested at one eighth of the
     * screen height and the banner at screen width. Focus point (0, 1) anchors the title bar's
     * copy of the banner to its left-bottom corner. A colour taken from the banner at width ×
     * height/3 becomes the root background.
     */
    private void initTopicInfo() {
        mTextTitle.setText(mTopicInfo.getName());
        mTextTitleTb.setText(mTopicInfo.getName());
        int headSize = UiUtils.SCREEN_HEIGHT_PIXELS / 8;
        mImageHead.setImageURI(ImageUtils.getQiniuResizeUri(mTopicInfo.getAvatar(), headSize));
        PointF focusPoint = new PointF(0.0f, 1.0f);
        mImageBg.getHierarchy().setActualImageFocusPoint(focusPoint);
        int width = UiUtils.SCREEN_WIDTH_PIXELS;
        int height = UiUtils.SCREEN_HEIGHT_PIXELS / 3;
        mHeadBack.setImageURI(ImageUtils.getQiniuResizeUri(mTopicInfo.getHeadimg(), width));
        mImageBg.setImageURI(ImageUtils.getQiniuResizeUri(mTopicInfo.getHeadimg(), width));
        ImageUtils.getImageColor(101, mTopicInfo.getHeadimg(), width, height,
                new ImageUtils.GetColorListener() {
                    @Override
                    public void onGetColor(int color) {
                        mRootView.setBackgroundColor(color);
                    }
                });
    }

    /**
     * Fetches the topic by id; a null response leaves the header unfilled.
     */
    private void requestInfo() {
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_TOPICS + "/" + mTopicId);
        HttpRequest<TopicList> topicRequest = new HttpRequest<>(this, urlBuilder.builder(), "GET", TopicList.class, new BaseErrorListener(),
                new HttpRequest.ResponseListener<TopicList>() {

                    @Override
                    public void onResponse(TopicList o, int pagerCount) {
                        if (o != null) {
                            mTopicInfo = o;
                            initTopicInfo();
                        }
                    }
                });
        topicRequest.executeRequest();
    }

    /**
     * mode: 0 初始加载, 1 刷新, 2 加载更多
     */
    private void requestVideos(final int mode) {
        // The cache key is taken before any page parameter is added, so every page and mode of
        // this topic shares one cache key.
        UrlBuilder urlBuilder = new UrlBuilder(String.format(ApiManageHelper.GET_TOPIC_VIDEOS, mTopicId));
        urlBuilder.addParams("expand", "topic");
        String cacheUrl = urlBuilder.builder();
        // Load-more asks for the next page. Initial load and refresh restart at page 1 and clear
        // the list's no-more state.
        if (mode == 2) {
            urlBuilder.addParams("page", String.valueOf(++mCurrentPage));
        } else {
            mCurrentPage = 1;
            mListView.clearNoMore();
        }

        // TypeToken keeps the generic element type that Gson needs, which a class literal cannot
        // carry.
        Type type = new TypeToken<ArrayList<TVListBean>>() {
        }.getType();

        HttpRequest<ArrayList<TVListBean>> request = new HttpRequest<ArrayList<TVListBean>>(this, urlBuilder.builder(), "GET", type, new BaseErrorListener() {
            @Override
            public void onErrorRequest(Exception e) {
                super.onErrorRequest(e);
                // The mode is not checked, so both list indicators are stopped.
                mListView.stopLoadMore();
                mListView.stopRefresh();
            }
        }, new HttpRequest.ResponseListener<ArrayList<TVListBean>>() {
            @Override
            public void onResponse(ArrayList<TVListBean> tvListBeans, int pagerCount) {
                if (tvListBeans != null) {
                    // pagerCount is treated as the total number of pages. With pagerCount 3, page
                    // 3 is shown and marks no-more; page 4 marks no-more, rolls mCurrentPage back
                    // to 3 and adds nothing. With pagerCount 0 a first-page response also takes
                    // the second branch and is dropped.
                    if (mCurrentPage == pagerCount) {
                        mListView.noMoreData();
                    } else if (mCurrentPage - 1 == pagerCount) {
                        mListView.noMoreData();
                        mCurrentPage--;
                        return;
                    }
                    if (mAdapter == null) {
                        mAdapter = new ChannelTVAdapter(TopicDetailActivity.this);
                    }
                    mVideos = tvListBeans;
                    // Refresh falls through to case 0, so it stops the refresh indicator and then
                    // replaces the list; load-more appends.
                    switch (mode) {
                        case 1:
                            mListView.stopRefresh();
                        case 0:
                            mAdapter.setList(tvListBeans);
                            break;
                        case 2:
                            mListView.stopLoadMore();
                            mAdapter.addList(tvListBeans);
                            break;
                    }

                    // The initial request is the one with setCache; once it answers, a mode-1
                    // request without setCache reloads page 1.
                    if (mode == 0) {
                        requestVideos(1);
                    }
                }
            }
        });


        // Only the initial load shows the request's own progress; refresh and load-more rely on
        // the list's indicators.
        if (mode != 0) {
            request.setShowProgress(false);
        }

        if (mode != 1) {
            request.setCache();
        }

        // Only the initial request counts toward mCompleteCount, so the chained refresh and later
        // requests do not add to it.
        if (mode == 0) {
            request.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
                @Override
                public void onComplete() {
                    if (++mCompleteCount >= 2) {
                        stopProgress();
                    }
                }
            });
        }

        request.setUrlCacheKey(cacheUrl).executeRequest();
        // Pull-to-refresh and load-more are switched on after each request is sent.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
    }

    /**
     * 获取频道推荐列表
     */
    private void requestRecommends() {
        // Fills the horizontal recommendation strip. Its completion listener shares mCompleteCount
        // with the initial video request.
        UrlBuilder urlBuilder = new UrlBuilder(String.format(ApiManageHelper.GET_TOPICS_RECOMMENDS, mTopicId));
        Type type = new TypeToken<ArrayList<TopicList>>() {
        }.getType();
        HttpRequest<ArrayList<TopicList>> request = new HttpRequest<ArrayList<TopicList>>(this, urlBuilder.builder(), "GET", type, new BaseErrorListener() {
            @Override
            public void onErrorRequest(Exception e) {
                super.onErrorRequest(e);
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        }, new HttpRequest.ResponseListener<ArrayList<TopicList>>() {
            @Override
            public void onResponse(ArrayList<TopicList> o, int pagerCount) {
                if (o != null) {
                    if (mCommendAdapter == null) {
                        mCommendAdapter = new TopicCommendAdapter(TopicDetailActivity.this);
                    }
                    mCommendList = o;
                    mCommendAdapter.setList(o);
                    mListView.stopRefresh();
                }
            }
        });
        request.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
            @Override
            public void onComplete() {
                if (++mCompleteCount >= 2) {
                    stopProgress();
                }
            }
        }).executeRequest();
    }

    public void onRegistAction() {
        mImageBack.setOnClickListener(this);
        mListView.setXListViewListener(this);
        mBtnBackTb.setOnClickListener(this);
        mBtnFollowTb.setOnClickListener(this);
        mBtnFollow.setOnClickListener(this);
        mListView.setOnScrollListener(new XListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // mLine's window y shows how far the header has scrolled: it falls as the list
                // scrolls up.
                sLocation = new int[2];
                mLine.getLocationInWindow(sLocation);
                if (mLineStart == 0) {
                    mLineStart = sLocation[1];
                }

                // Threshold T = 2 * mTitleHeight + mStatusHeight. With a title height of 100 and a
                // status height of 50, T is 250: the compact bar shows once mLine rises above y =
                // 250.
                if (sLocation[1] < mTitleHeight * 2 + mStatusHeight) {
                    mTitleBar.setVisibility(View.VISIBLE);
                } else {
                    mTitleBar.setVisibility(View.GONE);
                }

                // The two follow buttons swap when mLine crosses T. At exactly T neither branch
                // runs, so the current state stays.
                if (sLocation[1] < mTitleHeight * 2 + mStatusHeight && mBtnFollow.getVisibility() == View.VISIBLE) {
                    mBtnFollow.setVisibility(View.GONE);
                    mBtnFollowTb.setVisibility(View.VISIBLE);
                } else if (sLocation[1] > mTitleHeight * 2 + mStatusHeight && mBtnFollow.getVisibility() != View.VISIBLE) {
                    mBtnFollow.setVisibility(View.VISIBLE);
                    mBtnFollowTb.setVisibility(View.GONE);
                }

                // mLine at or above the top of the window: the bar becomes fully opaque and is not
                // moved.
                if (sLocation[1] <= 0) {
                    if (mTitleBar.getAlpha() < 1.0f) {
                        mTitleBar.setAlpha(1.0f);
                    }
                } else {
                    // mLine at or below its resting position, for example while pulling down: the
                    // header follow button is laid out centred, mFollowWight wide around
                    // screenWidth / 2.
                    if (mLineStart <= sLocation[1]) {
                        if (mBtnFollow.getRight() != screenWidth / 2 - mFollowWight / 2) {
                            mBtnFollow.layout(screenWidth / 2 - mFollowWight / 2, mBtnFollow.getTop(), screenWidth / 2 + mFollowWight / 2, mBtnFollow.getBottom());
                        }
                    } else {
                        // alpha = (T - y) / mTitleHeight, clamped to 0..1. With T 250 and title
                        // height 100: y 200 gives 0.5, y 150 gives 1, and y 300 gives -0.5,
                        // clamped to 0.
                        float alpha = (float) (mTitleHeight * 2 + mStatusHeight - sLocation[1]) / (float) mTitleHeight;

                        if (alpha > 1) {
                            alpha = 1.0f;
                        } else if (alpha < 0) {
                            alpha = 0.0f;
                        }

                        // The bar's top follows the header down by y - status - title, never above
                        // 0. At y 200 it sits at 50..150, and the compact follow button's top is
                        // set to 150 - mFollowHeight / 2, half of its height down from the bar's
                        // bottom edge.
                        int titleLocation = sLocation[1] - mStatusHeight - mTitleHeight;
                        if (titleLocation < 0) {
                            titleLocation = 0;
                        }
                        if (alpha <= 1.0f && alpha > 0) {
                            mTitleBar.layout(0, titleLocation, screenWidth, mTitleHeight + titleLocation);
                            mBtnFollowTb.setY(mTitleHeight + titleLocation - mFollowHeight / 2);
                        }


                        mTitleBar.setAlpha(alpha);
                        // Moves the header follow button's centre linearly with y: at y = T it is
                        // screenWidth - 11dp - w/2, near the right edge; at y = mLineStart it is
                        // screenWidth / 2. With width 1080, w 100, 11dp = 33px, T 250, mLineStart
                        // 650 and y 450: 997 - (457 * 200) / 400 = 997 - 228 = 769.
                        int x = (screenWidth - UiUtils.dpToPx(11) - (mFollowWight / 2) - (((screenWidth / 2 - (mFollowWight / 2) - UiUtils.dpToPx(11)) * (sLocation[1] - (mTitleHeight * 2 + mStatusHeight))) / (mLineStart - (mTitleHeight * 2 + mStatusHeight))));
                        mBtnFollow.layout(x - mFollowWight / 2, mBtnFollow.getTop(), (mFollowWight / 2) + x, mBtnFollow.getBottom());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both back buttons close the screen. Following needs a network and a login; a login
        // started here returns through onActivityResult with request code 11. Otherwise
        // checkFavorite(true) reloads the current subscription state before toggling it.
        switch (v.getId()) {
            case R.id.image_back_title_tb:
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_follow:
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                } else if (UserPreferenceHelper.needLogin()) {
                    LoginActivity.invokeForResult(this, 11);
                } else {
                    checkFavorite(true);
                }
                break;
        }
    }

    /**
     * flag true toggles the subscription after fetching the user's topics; false only refreshes
     * the icons. It returns silently with no id, no login, or another operation pending.
     */
    private void checkFavorite(final boolean flag) {
        if (TextUtils.isEmpty(mTopicId) || UserPreferenceHelper.needLogin() || isOperation) {
            return;
        }
        isOperation = true;
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_USERS_INFO);
        urlBuilder.addParams("expand", "subscribe_topic");
        @SuppressWarnings("unchecked")
        HttpRequest<UserInfo> userInfoRequest = new HttpRequest(this, urlBuilder.builder(), "GET", UserInfo.class,
                new BaseErrorListener() {
                    @Override
                    public void onErrorRequest(Exception e) {
                        super.onErrorRequest(e);
                        isOperation = false;
                    }
                }, new HttpRequest.ResponseListener<UserInfo>() {

            @Override
            public void onResponse(UserInfo o, int pagerCount) {
                // subscribeTopic holds int ids, so mTopicId must parse as an int here or parseInt
                // throws.
                if (o != null && o.subscribeTopic != null && o.subscribeTopic.size() > 0) {
                    mHasSub = false;
                    for (int id : o.subscribeTopic) {
                        if (id == Integer.parseInt(mTopicId)) {
                            mHasSub = true;
                            break;
                        }
                    }
                } else {
                    mHasSub = false;
                }
                // When toggling, isOperation stays set; followChannels clears it once the POST
                // answers.
                if (flag) {
                    followChannels();
                } else {
                    isOperation = false;
                    int id = !mHasSub ? R.drawable.add : R.drawable.added;
                    mBtnFollow.setImageDrawable(getResources().getDrawable(id));
                    mBtnFollowTb.setImageDrawable(getResources().getDrawable(id));
                }
            }
        });
        UserPreferenceHelper.authorization(userInfoRequest);
    }

    /**
     * Updates ahead of the response: the scenario comes from the state before the toggle, then
     * mHasSub and both icons flip before the POST. If mHasSub was false, it sends subscribe and
     * shows the added icon; on error it flips back to the add icon.
     */
    private void followChannels() {
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_TOPICS);
        urlBuilder.addParams("scenario", mHasSub ? "unsubscribe" : "subscribe");
        mHasSub = !mHasSub;
        int id = !mHasSub ? R.drawable.add : R.drawable.added;
        mBtnFollow.setImageDrawable(getResources().getDrawable(id));
        mBtnFollowTb.setImageDrawable(getResources().getDrawable(id));
        HttpRequest request = new HttpRequest(this, urlBuilder.builder(), "POST", Object.class, new BaseErrorListener() {
            @Override
            public void onErrorRequest(Exception e) {
                super.onErrorRequest(e);
                mHasSub = !mHasSub;
                int revertId = !mHasSub ? R.drawable.add : R.drawable.added;
                mBtnFollow.setImageDrawable(getResources().getDrawable(revertId));
                mBtnFollowTb.setImageDrawable(getResources().getDrawable(revertId));
                isOperation = false;
            }
        }, new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(Object o, int pagerCount) {
                isOperation = false;
            }
        });
        // The topic id goes in as a request parameter, not in the URL.
        request.addParams("id", mTopicId);
        UserPreferenceHelper.authorization(request);
    }

    /**
     * Only result code 111 is handled; for request 11, from the login started in onClick, the
     * follow is carried out. super is called only inside this branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 111) {
            switch (requestCode) {
                case 11:
                    checkFavorite(true);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRefresh() {
        // Mode 1: reload page 1 without cache and stop the refresh indicator.
        requestVideos(1);
    }

    @Override
    public void onLoadMore() {
        // Mode 2: fetch the next page and append it.
        requestVideos(2);
    }


    /**
     * Clears the header image URIs and stops adapter images while the screen is hidden; onResume
     * restores them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mHeadBack.setImageURI(null);
        mImageHead.setImageURI(null);
        mImageBg.setImageURI(null);
        if (mAdapter != null) {
            mAdapter.showImage(false);
        }
        if (mCommendAdapter != null) {
            mCommendAdapter.showImage(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the header images cleared in onPause; this also runs the background colour
        // sampling again. While an id-only topic is still being fetched, requestInfo fills the
        // header later.
        if (mTopicInfo != null) {
            initTopicInfo();
        }
        if (mAdapter != null) {
            mAdapter.showImage(true);
        }
        if (mCommendAdapter != null) {
            mCommendAdapter.showImage(true);
        }

    }

}

/*
 * Shows one channel's details: a header with name, avatar, images and a follow button, a paged
 * video list in an XListView, and a horizontal row of recommended channels. onCreate reads the
 * channel from the intent, then runs onBindView, onInitData and onRegistAction in that order,
 * because each step uses views or data set up by the one before. Video, recommendation and
 * subscription requests run asynchronously and write back into shared fields; the progress
 * indicator stops once the first video request and the recommendation request have both completed.
 * A scroll listener follows the header divider's on-screen position to fade in a title bar and
 * move the follow button into it.
 */
package com.jalsatia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.channel.ChannelList;
import com.jalsatia.bean.login.UserInfo;
import com.jalsatia.bean.tv.TVListBean;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.adapter.channel.ChannelCommendAdapter;
import com.jalsatia.ui.adapter.channel.ChannelTVAdapter;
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
 * 频道详情
 */
@Deprecated
public class ChannelDetailActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private XListView mListView;
    private RecyclerView mRecyclerView;
    private View mHeadView;
    private SimpleDraweeView mHeadBack;
    private ImageView mImageBack;
    private SimpleDraweeView mImageHead;
    private ImageView mBtnFollow;
    private TextView mTextTitle;
    private TextView mTextDesc;
    private View mRootView;
    private View mTitleBar;
    private ImageView mBtnFollowTb;
    private ImageView mBtnBackTb;
    private TextView mTextTitleTb;
    private ChannelTVAdapter mAdapter;
    private ChannelCommendAdapter mCommendAdapter;
    private View mLine;
    /**
     * Reused buffer for the divider's window coordinates; index 1 is the y value that drives every
     * scroll-layout decision.
     */
    private int[] sLocation;
    /**
     * The divider's y from the first scroll callback, taken as its resting position; 0 means it
     * has not been recorded yet.
     */
    private int mLineStart;
    private int mTitleHeight;
    private int mStatusHeight;
    private View mHeadContainer;
    private SuperSwipeRefreshLayout mRefreshLayout;
    private HorizontalListView mCommendListView;
    private SimpleDraweeView mImageBg;
    private ChannelList mChannel;
    /**
     * 1-based page of the video list last requested; load-more increments it before sending, and a
     * response past the last page rolls it back.
     */
    private int mCurrentPage = 1;
    /**
     * Lock held while a subscription check or follow request is in flight, so repeated taps are
     * ignored until the server answers.
     */
    private boolean isOperation = false;
    /**
     * Whether the user follows this channel; flipped optimistically when following and flipped
     * back if the request fails.
     */
    private boolean mHasSub;
    private String mChannelId;
    private int mFollowHeight;
    private int mFollowWight;
    private int screenWidth;
    /**
     * Counts completions of the first video load and the recommendation load; reaching
     * REQUEST_COUNT stops the progress indicator.
     */
    private int mCompleteCount;
    private List<TVListBean> mVideos;
    private ArrayList<ChannelList> mCommendList;
    private int REQUEST_COUNT = 2;

    /**
     * Opens the screen with a full channel object, so the header can be filled without fetching
     * channel info.
     */
    public static void invoke(Context context, ChannelList data) {
        Intent i = new Intent(context, ChannelDetailActivity.class);
        i.putExtra("topic", data);
        context.startActivity(i);
    }

    /**
     * Opens the screen with only a channel id; the header is then filled by requestInfo once the
     * server replies.
     */
    public static void invoke(Context context, String id) {
        Intent i = new Intent(context, ChannelDetailActivity.class);
        i.putExtra("id", id);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_detail, true);
        mChannel = (ChannelList) getIntent().getSerializableExtra("topic");
        mChannelId = getIntent().getStringExtra("id");
        // With neither a channel object nor an id there is nothing to load, so the screen closes
        // at once.
        if (mChannel == null && TextUtils.isEmpty(mChannelId)) {
            finish();
            return;
        }
        // When only the object was passed, its id is copied into mChannelId, because every request
        // URL is built from that string.
        if (TextUtils.isEmpty(mChannelId) && mChannel != null) {
            mChannelId = String.valueOf(mChannel.getId());
        }
        onBindView();
        onInitData();
        onRegistAction();
    }

    /**
     * Looks up the header views in the inflated header layout and the title-bar views in the
     * activity layout; both layouts contain a view with id btn_follow, so the header button and
     * the title-bar button share one click case.
     */
    public void onBindView() {
        mListView = (XListView) findViewById(R.id.list_view);
        mHeadView = View.inflate(this, R.layout.head_channel_detail, null);
        mHeadBack = (SimpleDraweeView) mHeadView.findViewById(R.id.head_back_ground);
        mImageBack = (ImageView) mHeadView.findViewById(R.id.image_back);
        mImageHead = (SimpleDraweeView) mHeadView.findViewById(R.id.image_head);
        mTextTitle = (TextView) mHeadView.findViewById(R.id.title);
        mTextDesc = (TextView) mHeadView.findViewById(R.id.description);
        mBtnFollow = (ImageView) mHeadView.findViewById(R.id.btn_follow);
        mCommendListView = (HorizontalListView) mHeadView.findViewById(R.id.commend_list_view);
        mRootView = (View) findViewById(R.id.root_container);
        mTitleBar = (View) findViewById(R.id.title_bar_container);
        mTextTitleTb = (TextView) findViewById(R.id.text_title_tb);
        mBtnBackTb = (ImageView) findViewById(R.id.image_back_title_tb);
        mBtnFollowTb = (ImageView) findViewById(R.id.btn_follow);
        mHeadContainer = mHeadView.findViewById(R.id.relative_head);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mLine = mHeadView.findViewById(R.id.line);
        mImageBg = (SimpleDraweeView)findViewById(R.id.title_bar_back_ground);
    }

    /**
     * The three requests are sent before the adapters are attached; their callbacks fill the
     * adapters later.
     */
    public void onInitData() {
        startProgress();
        requestVideos(0);
        requestRecommends();
        checkFavorite(false);
        mListView.addHeaderView(mHeadView);
        if (mAdapter == null) {
            mAdapter = new ChannelTVAdapter(this);
        }
        mAdapter.setList(mVideos);
        mListView.setAdapter(mAdapter);
        if (mCommendAdapter == null) {
            mCommendAdapter = new ChannelCommendAdapter(this);
        }
        mCommendAdapter.setList(mCommendList);
        mCommendListView.setAdapter(mCommendAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRefreshLayout.setLoadMore(true);
        // Measuring with unspecified specs gives the follow button and title bar their natural
        // sizes before layout; the scroll listener needs these for its position math.
        mBtnFollow.measure(0, 0);
        mTitleBar.measure(0, 0);
        mFollowHeight = mBtnFollow.getMeasuredHeight();
        mTitleHeight = mTitleBar.getMeasuredHeight();
        mStatusHeight = UiUtils.getStatusHeight(this);
        mFollowWight = mBtnFollow.getMeasuredWidth();
        screenWidth = UiUtils.SCREEN_WIDTH_PIXELS;
        // onCreate fills mChannelId whenever a channel object is present, so this fills the header
        // at once when the object exists and otherwise fetches channel info by id.
        if (mChannel != null || mChannelId == null || mChannelId.trim().isEmpty()) {
            initTopicInfo();
        } else {
            requestInfo();
        }
    }

    /**
     * Fills the header from mChannel, which must be non-null. Also called from onResume to reload
     * the images that onPause cleared.
     */
    private void initTopicInfo() {
        mTextTitle.setText(mChannel.getName());
        mTextTitleTb.setText(mChannel.getName());
        if (!TextUtils.isEmpty(mChannel.getAvatar())) {
            // The avatar is requested resized to one eighth of the screen width, for example 135
            // px on a 1080 px wide screen.
            int sizeImage = UiUtils.SCREEN_WIDTH_PIXELS / 8;
            mImageHead.setImageURI(ImageUtils.getQiniuResizeUri(mChannel.getAvatar(), sizeImage));
        }

        // Focus point (0, 1) keeps the bottom-left of the title-bar background in view when the
        // image is cropped.
        PointF p = new PointF(0, 1);
        mImageBg.getHierarchy().setActualImageFocusPoint(p);
        int w = UiUtils.SCREEN_WIDTH_PIXELS*5/6;
        int h = UiUtils.SCREEN_HEIGHT_PIXELS/3;
        mHeadBack.setImageURI(ImageUtils.getQiniuResizeUri(mChannel.getHeadimg(), w));
        // Sets the header background again, this time to the raw header image URL with an
        // image-processing query appended that asks for a blurred version.
        mHeadBack.setImageURI(Uri.parse(mChannel.getHeadimg()+"?imageMogr2/blur/50x25"));
        mImageBg.setImageURI(ImageUtils.getQiniuResizeUri(mChannel.getHeadimg(), w));
        // Samples a colour from the header image at 5/6 screen width by 1/3 screen height and
        // paints the root view with it when the callback arrives.
        ImageUtils.getImageColor(101, mChannel.getHeadimg(), w, h, new ImageUtils.GetColorListener() {
            @Override
            public void onGetColor(int color) {
                mRootView.setBackgroundColor(color);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the images and tells both adapters to hide theirs while paused; onResume reloads
        // them.
        mHeadBack.setImageURI((Uri) null);
        mImageHead.setImageURI((Uri) null);
        mImageBg.setImageURI((Uri) null);
        if (mAdapter != null) mAdapter.showImage(false);
        if (mCommendAdapter != null) mCommendAdapter.showImage(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mChannel != null) {
            initTopicInfo();
        }
        if (mAdapter != null) mAdapter.showImage(true);
        if (mCommendAdapter != null) mCommendAdapter.showImage(true);
    }

    @Override
    protected void onDestroy() {
        // Drops the adapters so callbacks arriving after destruction take the adapter-creating
        // branches instead of reusing these.
        mAdapter = null;
        mCommendAdapter = null;
        super.onDestroy();
    }

    /**
     * Fetches a single channel by id when only the id was passed, then fills the header; a null
     * response leaves the header empty.
     */
    private void requestInfo() {

        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_CHANNELS + "/" + mChannelId);

        HttpRequest<ChannelList> request = new HttpRequest<ChannelList>(urlBuilder.builder(), "GET", ChannelList.class, new BaseErrorListener(), new HttpRequest.ResponseListener<ChannelList>() {
            @Override
            public void onResponse(ChannelList o, int pagerCount) {
                if (o != null) {
                    mChannel = o;
                    initTopicInfo();
                }
            }
        });

        request.executeRequest();
    }

    /**
     * mode 0 is the first load (cached, counted toward the progress indicator, followed by a mode
     * 1 request); mode 1 is pull-to-refresh (uncached, replaces the list); mode 2 is load-more
     * (next page, appended).
     */
    private void requestVideos(final int mode) {

        UrlBuilder urlBuilder = new UrlBuilder(String.format(ApiManageHelper.GET_CHANNEL_VIDEOS, mChannelId));
        urlBuilder.addParams("expand", "topic");
        // The URL is captured before any page parameter is added, so the cache key is the same for
        // every page.
        String url = urlBuilder.builder();

        // Load-more asks for the page after the current one; the other modes restart at page 1 and
        // clear the list's no-more state.
        if (mode == 2) {
            urlBuilder.addParams("page", String.valueOf(++mCurrentPage));
        } else {
            mCurrentPage = 1;
            mListView.clearNoMore();
        }
        Type type = new TypeToken<ArrayList<TVListBean>>() {
        }.getType();
        HttpRequest<ArrayList<TVListBean>> request = new HttpRequest<>(urlBuilder.builder(), "GET", type, new BaseErrorListener() {
            @Override
            public void onErrorRequest(Exception exception) {
                super.onErrorRequest(exception);
                mListView.stopLoadMore();
                mListView.stopRefresh();
            }
        }, new HttpRequest.ResponseListener<ArrayList<TVListBean>>() {
            @Override
            public void onResponse(ArrayList<TVListBean> o, int pagerCount) {
                if (o != null) {
                    // With pagerCount 3, a response for page 3 marks the end and is still shown,
                    // while a response for page 4 is beyond the end: the page number goes back to
                    // 3 and the data is dropped.
                    if (mCurrentPage == pagerCount) {
                        mListView.noMoreData();
                    } else if (mCurrentPage - 1 >= pagerCount) {
                        mListView.noMoreData();
                        --mCurrentPage;
                        return;
                    }
                    if (mAdapter == null) {
                        mAdapter = new ChannelTVAdapter(ChannelDetailActivity.this);
                    }
                    switch (mode) {
                        // Case 1 falls through into case 0, so a refresh stops its animation and
                        // then replaces the list exactly as the first load does.
                        case 1:
                            mListView.stopRefresh();
                        case 0:
                            mVideos = o;
                            mAdapter.setList(o);
                            break;
                        case 2:
                            mListView.stopLoadMore();
                            mAdapter.addList(o);
                            break;
                    }
                    // After the first load, possibly served from cache, an uncached refresh is
                    // sent immediately.
                    if (mode == 0) {
                        requestVideos(1);
                    }
                }
            }
        });
        // Only the first load counts toward REQUEST_COUNT; refresh and load-more never touch the
        // progress indicator.
        if (mode == 0) {
            request.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
                @Override
                public void onComplete() {
                    if (++mCompleteCount >= REQUEST_COUNT) {
                        stopProgress();
                    }
                }
            });
        }
        //除下拉刷新外的请求都设置缓存
        if (mode != 1) {
            request.setCache();
        }
        request.setUrlCacheKey(url).executeRequest();
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
    }

    /**
     * Loads the recommended channels, replaces the horizontal list with them, and counts toward
     * the progress indicator whether it succeeds or fails.
     */
    private void requestRecommends() {

        UrlBuilder urlBuilder = new UrlBuilder(String.format(ApiManageHelper.GET_CHANNEL_RECOMMENDS, mChannelId));
        Type type = new TypeToken<ArrayList<ChannelList>>() {
        }.getType();
        HttpRequest<ArrayList<ChannelList>> request = new HttpRequest<>(urlBuilder.builder(), "GET", type, new BaseErrorListener() {
            @Override
            public void onErrorRequest(Exception e) {
                super.onErrorRequest(e);
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        }, new HttpRequest.ResponseListener<ArrayList<ChannelList>>() {
            @Override
            public void onResponse(ArrayList<ChannelList> o, int pagerCount) {
                if (o != null) {
                    if (mCommendAdapter == null)
                        mCommendAdapter = new ChannelCommendAdapter(ChannelDetailActivity.this);
                    mCommendList = o;
                    mCommendAdapter.setList(o);
                    mListView.stopRefresh();
                }
            }
        });
        request.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
            @Override
            public void onComplete() {
                if (++mCompleteCount >= REQUEST_COUNT) stopProgress();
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
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Everything below compares the divider's window y with T = 2 × title height +
                // status bar height; for example a 100 px title bar and a 50 px status bar give T
                // = 250.
                sLocation = new int[2];
                mLine.getLocationInWindow(sLocation);
                if (mLineStart == 0) {
                    mLineStart = sLocation[1];
                }
                // Once the divider rises above T, the title bar is shown and the follow button
                // moves from the header into the title bar; below T they switch back.
                if (sLocation[1] < mTitleHeight * 2 + mStatusHeight)
                    mTitleBar.setVisibility(View.VISIBLE);
                else
                    mTitleBar.setVisibility(View.GONE);
                if (sLocation[1] < mTitleHeight * 2 + mStatusHeight && mBtnFollow.getVisibility() == View.VISIBLE) {
                    mBtnFollow.setVisibility(View.GONE);
                    mBtnFollowTb.setVisibility(View.VISIBLE);
                } else if (sLocation[1] > mTitleHeight * 2 + mStatusHeight && mBtnFollow.getVisibility() != View.VISIBLE) {
                    mBtnFollow.setVisibility(View.VISIBLE);
                    mBtnFollowTb.setVisibility(View.GONE);
                }
                // At or above the window top the title bar is fully opaque; at or below its
                // resting position the header button is laid out centred.
                if (sLocation[1] <= 0) {
                    if (mTitleBar.getAlpha() < 1)
                        mTitleBar.setAlpha(1);
                } else if (mLineStart <= sLocation[1]) {
                    if (mBtnFollow.getRight() != screenWidth / 2 - mFollowWight / 2)
                        mBtnFollow.layout(screenWidth / 2 - mFollowWight / 2, mBtnFollow.getTop(), screenWidth / 2 + mFollowWight / 2, mBtnFollow.getBottom());
                } else {
                    // Alpha grows as the divider passes T: with T = 250 and a title height of 100,
                    // y = 200 gives 0.5, y = 150 gives 1, and y = 300 gives -0.5, clamped to 0.
                    float alpha = (float) (mTitleHeight * 2 + mStatusHeight - sLocation[1]) / mTitleHeight;
                    if (alpha > 1)
                        alpha = 1;
                    else if (alpha < 0)
                        alpha = 0;
                    // Keeps the title bar directly above the divider, never above the window top;
                    // y = 200 with the same sizes puts it at 50.
                    int titleLocation = sLocation[1] - mStatusHeight - mTitleHeight;
                    if (titleLocation < 0)
                        titleLocation = 0;
                    if (alpha <= 1 && alpha > 0) {
                        mTitleBar.layout(0, titleLocation, screenWidth, titleLocation + mTitleHeight);
                        mBtnFollowTb.setY(titleLocation + mTitleHeight - mFollowHeight / 2);
                    }
                    mTitleBar.setAlpha(alpha);
                    //关注按钮随滚动从居中位置移向右侧
                    int centerX = screenWidth - UiUtils.dpToPx(11) - mFollowWight / 2 - (screenWidth / 2 - mFollowWight / 2 - UiUtils.dpToPx(11)) * (sLocation[1] - (mTitleHeight * 2 + mStatusHeight)) / (mLineStart - (mTitleHeight * 2 + mStatusHeight));
                    mBtnFollow.layout(centerX - mFollowWight / 2, mBtnFollow.getTop(), mFollowWight / 2 + centerX, mBtnFollow.getBottom());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back_title_tb:
            case R.id.image_back:
                finish();
                break;
            // Offline taps only show a toast; logged-out users are sent to login with request code
            // 11, and onActivityResult retries the follow after a successful login.
            case R.id.btn_follow:
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                } else {
                    if (UserPreferenceHelper.needLogin())
                        LoginActivity.invokeForResult(this, 11);
                    else
                        checkFavorite(true);
                }
                break;
        }
    }

    /**
     * Re-reads the user's subscriptions from the server before acting, so the follow or unfollow
     * choice reflects the server state, not the current icon. Skipped with no id, no login, or a
     * request already in flight.
     */
    private void checkFavorite(final boolean flag) {
        if (TextUtils.isEmpty(mChannelId) || UserPreferenceHelper.needLogin() || isOperation) {
            return;
        }
        isOperation = true;

        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_USERS_INFO);
        urlBuilder.addParams("expand", "subscribe_channel");
        HttpRequest<UserInfo> userInfoRequest = new HttpRequest<>(urlBuilder.builder(), "GET", UserInfo.class, new BaseErrorListener() {
            @Override
            public void onErrorRequest(Exception exception) {
                super.onErrorRequest(exception);
                isOperation = false;
            }
        }, new HttpRequest.ResponseListener<UserInfo>() {
            @Override
            public void onResponse(UserInfo o, int pagerCount) {
                // A subscription is found by matching each id against mChannelId parsed as an
                // integer, so the channel id is expected to be numeric; an empty or missing list
                // means not following.
                if (o != null && o.subscribeChannel != null && o.subscribeChannel.size() > 0) {
                    mHasSub = false;
                    for (int id : o.subscribeChannel) {
                        if (id == Integer.parseInt(mChannelId)) {
                            mHasSub = true;
                            break;
                        }
                    }
                } else
                    mHasSub = false;
                // With flag set, the lock stays held and is released by followChannels' request;
                // otherwise it is released here and only the icons are refreshed.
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
     * The scenario is chosen from the state before the flip; the icons change at once and are
     * reverted in the error callback, which flips mHasSub back. Both callbacks release the lock.
     */
    private void followChannels() {
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_CHANNELS);
        urlBuilder.addParams("scenario", !mHasSub ? "subscribe" : "unsubscribe");
        mHasSub = !mHasSub;
        int id = !mHasSub ? R.drawable.add : R.drawable.added;
        mBtnFollow.setImageDrawable(getResources().getDrawable(id));
        mBtnFollowTb.setImageDrawable(getResources().getDrawable(id));
        HttpRequest followRequest = new HttpRequest<>(urlBuilder.builder(), "POST", Object.class, new BaseErrorListener() {
            @Override
            public void onErrorRequest(Exception exception) {
                super.onErrorRequest(exception);
                mHasSub = !mHasSub;
                int icon = !mHasSub ? R.drawable.add : R.drawable.added;
                mBtnFollow.setImageDrawable(getResources().getDrawable(icon));
                mBtnFollowTb.setImageDrawable(getResources().getDrawable(icon));
                isOperation = false;
            }
        }, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(Object o, int pagerCount) {
                isOperation = false;
            }
        });
        followRequest.addParams("id", mChannelId);
        // The request is handed to UserPreferenceHelper.authorization, not executed directly here,
        // the same as the subscription check.
        UserPreferenceHelper.authorization(followRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 111 from the login screen counts as a successful login; super is called
        // only for that result.
        if (resultCode == 111) {
            switch (requestCode) {
                case 11:
                    checkFavorite(true);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Pull-to-refresh reloads page 1 without cache; load-more appends the next page.
     */
    @Override
    public void onRefresh() {
        requestVideos(1);
    }

    @Override
    public void onLoadMore() {
        requestVideos(2);
    }
}

/*
 * Shows one channel or topic: a header with avatar, blurred background, title, description and a
 * follow button, above a paged list fed by ChannelDetailAdapter. onCreate reads the launch extras,
 * then runs onBindView, onInitData and onRegistAction in that order, because the data setup uses
 * the bound views and the listeners need the adapter. Header details come from the passed
 * ChannelList or, when only an id is given, from a GET request. The follow state is read from the
 * user info and toggled with a POST. A SlideRelativeLayout reports how far the header is open, and
 * its scroll and fling callbacks resize, move and cross-fade the two follow buttons to match.
 */
package com.jalsatia.ui2.activity.mine;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.bean.channel.ChannelList;
import com.jalsatia.bean.login.UserInfo;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.BaseActivity;
import com.jalsatia.ui.activity.LoginActivity;
import com.jalsatia.ui2.adapter.OnDataCompleteListener;
import com.jalsatia.ui2.adapter.mine.ChannelDetailAdapter;
import com.jalsatia.ui2.custom.viewgroup.SlideRelativeLayout;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.AnimUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.ToastUtils;
import com.jalsatia.utils.UiUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 频道详情
 */
public class ChannelDetailActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * 请求类型
     */
    private int mPageType;
    /**
     * 频道详情ID
     */
    private String mChannelId;

    /*控件相关*/

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Owns the list data, refreshing and paging; it also receives the pull-to-refresh gesture and
     * reports each load's end through OnDataCompleteListener.
     */
    private ChannelDetailAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Built in onRegistAction and kept in a field so onDestroy can remove the same instance it
     * added.
     */
    private RecyclerView.OnScrollListener mScrollListener;
    /**
     * 是否加载中
     */
    private boolean isLoadingMore = false;

    /**
     * Slides the header as the list scrolls, down to mMinHeight, and reports progress to the
     * listener set in onRegistAction.
     */
    private SlideRelativeLayout mSlideRelative;
    private View mHeadImageContainer;
    private View mHeadContainer;
    private SimpleDraweeView mHeadBack;
    private ImageView mImageBack;
    private SimpleDraweeView mImageHead;
    private RadioButton mBtnFollow;
    /**
     * Second follow button that fades in as mBtnFollow fades out; every handler sets both buttons
     * to the same checked state and label.
     */
    private RadioButton mBtnFollowTb;
    private TextView mTextTitle;
    private TextView mTextDesc;

    /**
     * Inflated on the first error that leaves the list empty, then reused on later errors.
     */
    private View mNetwordErrorView;
    /**
     * 频道详情信息
     */
    private ChannelList mChannel;
    /**
     * 是否订阅
     */
    private boolean mHasSub;
    /**
     * 是否操作状态
     */
    private boolean isOperation = false;

    /**
     * 收缩状态的View的高度
     */
    private int mMinHeight;
    /**
     * Full size of mBtnFollow, captured in the first scroll callback that runs while followH is
     * still 0, since views have no size before layout.
     */
    private int followH;
    private int followW;
    /**
     * Size of mBtnFollowTb, used as the small size that mBtnFollow shrinks to when the header
     * closes.
     */
    private int followHM;
    private int followWM;
    /**
     * Full height of the description; the callbacks scale it by percent to hide the text
     * gradually.
     */
    private int mDescHeight;
    /**
     * Right edge of mBtnFollow at capture time, used to work out how far right the button travels.
     */
    private int mFollowRight;
    /**
     * 是否是第一次显示
     */
    private boolean isFirstVisible = true;

    /**
     * @param context  上下文
     * @param pageType 类型
     * @param channel  主题
     */
    public static void invoke(Context context, int pageType, ChannelList channel) {
        // Passing the whole ChannelList lets onInitData fill the header without a network request.
        Intent intent = new Intent(context, ChannelDetailActivity2.class);
        intent.putExtra("channel", channel);
        intent.putExtra("page_type", pageType);
        context.startActivity(intent);
    }

    /**
     * @param context  上下文
     * @param pageType 类型
     * @param id       频道Id
     */
    public static void invoke(Context context, int pageType, String id) {
        // With only an id, the header is loaded later by requestInfo.
        Intent intent = new Intent(context, ChannelDetailActivity2.class);
        intent.putExtra("id", id);
        intent.putExtra("page_type", pageType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_detail_2);

        // Defaults to 2 when the extra is absent; requestInfo uses the channels endpoint for 2 and
        // the topics endpoint for any other value.
        mPageType = getIntent().getIntExtra("page_type", 2);
        mChannel = (ChannelList) getIntent().getSerializableExtra("channel");
        mChannelId = getIntent().getStringExtra("id");

        // With neither a channel nor an id there is nothing to load, so the activity closes before
        // any view is bound.
        if (mChannel == null && TextUtils.isEmpty(mChannelId)) {
            finish();
            return;
        }

        // Derive the id from the channel so the adapter and every request can rely on mChannelId
        // alone.
        if (TextUtils.isEmpty(mChannelId) && mChannel != null) {
            mChannelId = String.valueOf(mChannel.getId());
        }
        // Order matters: onInitData uses the views found by onBindView, and onRegistAction hands
        // mAdapter to the refresh layout, so it must come after onInitData creates it.
        onBindView();
        onInitData();
        onRegistAction();
    }

    @Override
    public int getStatusBgColor() {
        // Reports a fully transparent color as this screen's status bar background.
        return getResources().getColor(android.R.color.transparent);
    }

    public void onBindView() {
        mHeadBack = (SimpleDraweeView) findViewById(R.id.title_bar_back_ground);
        //标题栏*****
        mImageBack = (ImageView) findViewById(R.id.image_back);
        mImageHead = (SimpleDraweeView) findViewById(R.id.image_head);
        mTextDesc = (TextView) findViewById(R.id.description);
        mBtnFollow = (RadioButton) findViewById(R.id.radio_follow);
        mBtnFollowTb = (RadioButton) findViewById(R.id.radio_follow_tb);
        mHeadContainer = findViewById(R.id.title_bar_container);
        mTextTitle = (TextView) findViewById(R.id.text_title);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSlideRelative = (SlideRelativeLayout) findViewById(R.id.slide_container);
        mHeadImageContainer = findViewById(R.id.head_image_container);
    }

    public void onInitData() {
        // The progress indicator is stopped by onDataComplete or onDataError once the adapter
        // reports back.
        startProgress();
        // false only reads the follow state and updates both buttons; it does not change the
        // subscription.
        checkFavorite(false);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ChannelDetailAdapter(this, mPageType, mChannelId);
        mRecyclerView.setAdapter(mAdapter);

        // measure(0, 0) passes UNSPECIFIED specs, so the back image gets a measured height before
        // the first layout; that height becomes the collapsed header height.
        mHeadContainer.measure(0, 0);
        mMinHeight = mImageBack.getMeasuredHeight();
        // Connects the sliding layout to the list it tracks, the view given to setMissView and the
        // header it slides, with mMinHeight as the smallest height.
        mSlideRelative.setMinHeight(mMinHeight).setScrollView(mRecyclerView).setMissView(mHeadImageContainer).setSlideView(mHeadContainer);

        // The second button starts transparent yet visible, so the scroll callbacks can fade it in
        // through alpha alone.
        mBtnFollowTb.setAlpha(0);
        mBtnFollowTb.setVisibility(View.VISIBLE);

        // The info is fetched only when no ChannelList was passed and the id is not blank.
        // Otherwise initTopicInfo needs mChannel to be non-null.
        if (mChannel == null && mChannelId != null && !mChannelId.trim().isEmpty()) {
            requestInfo();
        } else {
            initTopicInfo();
        }

    }

    @Override
    protected void onResume() {
        // Pairs with releaseImage(true) in onPause; false is passed here, before the base onResume
        // runs.
        mAdapter.releaseImage(false);
        super.onResume();
        MobclickAgent.onPageStart("channel_detail");
        // Logs a channel_open event with the id and a type: "topic" when mPageType is 1, "channel"
        // for any other value.
        if (!TextUtils.isEmpty(mChannelId)) {
            Map<String, String> countEventParams = new HashMap<>();
            countEventParams.put("channel_id", mChannelId);
            countEventParams.put("type", mPageType == 1 ? "topic" : "channel");
            MobclickAgent.onEvent(this, "channel_open", countEventParams);
        }
    }

    @Override
    protected void onPause() {
        mAdapter.releaseImage(true);
        MobclickAgent.onPageEnd("channel_detail");
        super.onPause();
    }

    /**
     * 初始化详情
     */
    private void initTopicInfo() {
        // Needs mChannel to be non-null; it is reached either straight from onInitData or from the
        // GET response in requestInfo.
        mTextTitle.setText(mChannel.getName());
        mTextDesc.setText(mChannel.getDescription());
        if (!TextUtils.isEmpty(mChannel.getAvatar())) {
            // The avatar is requested at one sixth of the screen width, e.g. 180 px on a 1080 px
            // wide screen.
            int s = UiUtils.SCREEN_WIDTH_PIXELS / 6;
            Uri bigUri = ImageUtils.getQiniuResizeUri(mChannel.getAvatar(), s);
            mImageHead.setImageURI(bigUri);
        }
        if (!android.text.TextUtils.isEmpty(mChannel.getHeadimg())) {
            // The header background is resized to half the screen width, passed through the blur
            // URL helper with 50 and 25, and parsed into a Uri for the drawee.
            mHeadBack.setImageURI(Uri.parse(ImageUtils.getQiniuBlurUrl(ImageUtils.getQiniuResizeUrl(mChannel.getHeadimg(), UiUtils.SCREEN_WIDTH_PIXELS / 2), 50, 25)));
        }
    }

    /**
     * 请求详情信息
     */
    private void requestInfo() {
        // The id is appended as a path segment to the chosen endpoint, e.g. base + "/42".
        String reqUrl = ApiManageHelper.GET_CHANNELS;
        if (mPageType != 2) {
            reqUrl = ApiManageHelper.GET_TOPICS;
        }
        UrlBuilder urlBuilder = new UrlBuilder(reqUrl + "/" + mChannelId);
        HttpRequest<ChannelList> channelRequest = new HttpRequest<>(urlBuilder.builder(),
                "GET",
                ChannelList.class,
                new BaseErrorListener(),
                new HttpRequest.ResponseListener<ChannelList>() {
                    @Override
                    public void onResponse(ChannelList response, int pagerCount) {
                        // A null response is ignored and the header stays empty; errors go only to
                        // the plain BaseErrorListener.
                        if (response != null) {
                            mChannel = response;
                            initTopicInfo();
                        }
                    }
                });

        channelRequest.executeRequest();
    }

    public void onRegistAction() {
        mImageBack.setOnClickListener(this);
        mBtnFollow.setOnClickListener(this);
        mBtnFollowTb.setOnClickListener(this);
        // The adapter itself handles pull-to-refresh, and onDataComplete stops the spinner
        // afterwards.
        mRefreshLayout.setOnRefreshListener(mAdapter);

        mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //判断是否滚到底部，并且是向下滚动 进行分页加载
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();

                // Loads the next page once the last visible item is among the final four, e.g.
                // with 20 items at position 16 or later, and only while scrolling down (dy > 0).
                if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                    // isLoadingMore blocks repeated page loads until onDataComplete or onDataError
                    // clears it.
                    if (!isLoadingMore) {
                        isLoadingMore = true;
                        mAdapter.onLoadMore();
                    }
                }
            }
        };

        mSlideRelative.setOnScrollListener(new SlideRelativeLayout.OnScrollListener() {
            @Override
            public boolean onScroll(float percent, int scrollY) {
                // Sizes are read on the first callback after layout; if the buttons still measure
                // zero, the capture repeats on the next call.
                if (followH <= 0) {
                    followHM = mBtnFollowTb.getHeight();
                    followWM = mBtnFollowTb.getWidth();
                    followH = mBtnFollow.getHeight();
                    followW = mBtnFollow.getWidth();
                    mFollowRight = mBtnFollow.getRight();
                    mDescHeight = mTextDesc.getHeight();
                }
                RelativeLayout.LayoutParams followP = (RelativeLayout.LayoutParams) mBtnFollow.getLayoutParams();
                // percent from 0 to 1 scales the description from hidden to full height; values
                // above 1 take the overscroll branch below.
                if (percent <= 1f) {
                    RelativeLayout.LayoutParams descParams = (RelativeLayout.LayoutParams) mTextDesc.getLayoutParams();
                    descParams.height = (int) (mDescHeight * percent);
                    mTextDesc.setLayoutParams(descParams);
                    // The title's bottom padding moves from 12 dp at percent 0 to 6 dp at percent
                    // 1.
                    mTextTitle.setPadding(0, 0, 0, UiUtils.dpToPx(12) - (int) (UiUtils.dpToPx(6) * percent));

                    // Upper half: mBtnFollow is fully opaque and changes size and position; alpha
                    // here is a 0-to-1 progress, e.g. percent 0.75 gives 0.5.
                    if (percent >= 0.5) {
                        if (mBtnFollow.getAlpha() < 1f) {
                            mBtnFollow.setAlpha(1f);
                            mBtnFollowTb.setAlpha(0f);
                        }
                        float alpha = (float) ((percent - 0.5) / 0.5);
                        // The top margin moves from 11 dp to 186 dp, the right margin from 14 dp
                        // to the screen width minus mFollowRight, and width and height go linearly
                        // from the small button's size to the full size.
                        int margin = UiUtils.dpToPx(11) + (int) (UiUtils.dpToPx(175) * alpha);
                        int marginRight = UiUtils.dpToPx(14) + (int) (((UiUtils.SCREEN_WIDTH_PIXELS - mFollowRight - UiUtils.dpToPx(14)) * alpha));
                        followP.width = (int) ((followW - followWM) * alpha + followWM);
                        followP.height = (int) ((followH - followHM) * alpha + followHM);
                        // The button is anchored to the right edge rather than centred, so the
                        // margins above place it; the overscroll branch switches this back.
                        followP.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                        followP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        followP.setMargins(0, margin, marginRight, 0);
                        mBtnFollow.setLayoutParams(followP);
                    } else {
                        // Lower half: the small size and margins are applied only when the width
                        // differs, and after that only opacity changes, e.g. percent 0.25 gives
                        // each button alpha 0.5.
                        if (followP.width != followWM) {
                            int margin = UiUtils.dpToPx(11);
                            followP.width = followWM;
                            followP.height = followHM;
                            int marginRight = UiUtils.dpToPx(14);
                            followP.setMargins(0, margin, marginRight, 0);
                            mBtnFollow.setLayoutParams(followP);
                        }
                        float alpha = percent / 0.5f;
                        mBtnFollow.setAlpha(alpha);
                        mBtnFollowTb.setAlpha(1f - alpha);
                    }
                } else {
                    // Overscroll: the full-size button is centred horizontally with its middle at
                    // scrollY, since the top margin is scrollY minus half its height.
                    int margin = scrollY - followH / 2;
                    if (followP.width < followW) {
                        followP.width = followW;
                        followP.height = followH;
                    }
                    followP.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    followP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    followP.setMargins(0, margin, 0, 0);
                    mBtnFollow.setLayoutParams(followP);
                }

                return false;
            }

            @Override
            public boolean onFling(final float percent, int action, final int duration) {
                //直接上去
                if (percent > 1f) {
                    // Fling past full height: the description is restored to full height, and the
                    // button's top margin animates from its current top to 186 dp over the fling
                    // duration.
                    RelativeLayout.LayoutParams descParams = (RelativeLayout.LayoutParams) mTextDesc.getLayoutParams();
                    descParams.height = mDescHeight;
                    mTextDesc.setLayoutParams(descParams);
                    mBtnFollow.clearAnimation();
                    ValueAnimator animator = ValueAnimator.ofInt(mBtnFollow.getTop(), UiUtils.dpToPx(186));
                    animator.setTarget(mBtnFollow);
                    animator.setDuration(duration).start();
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBtnFollow.getLayoutParams();
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            layoutParams.setMargins(0, (Integer) animation.getAnimatedValue(), 0, 0);
                            mBtnFollow.setLayoutParams(layoutParams);
                        }
                    });
                } else {
                    // Fling within range: action 0 closes toward percent 0 and any other action
                    // opens toward 1, and the description follows at the end.
                    int delay = 0;
                    int dur = duration;
                    if (action == 0) {
                        if (percent > 0.5) {
                            // The time is split at the halfway point, e.g. percent 0.8 and 300 ms
                            // give 300*0.3/0.8 = 112 ms to shrink the button, leaving 188 ms for
                            // the fade.
                            delay = (int) (duration * Math.abs(percent - 0.5) / percent);
                            mBtnFollow.clearAnimation();
                            // Shrinks the button from progress 2*(percent-0.5) down to 0, with the
                            // same size and margin formulas as onScroll.
                            ValueAnimator animator = ValueAnimator.ofFloat(2f * (percent - 0.5f), 0f);
                            animator.setTarget(mBtnFollow);
                            animator.setDuration(delay).start();
                            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBtnFollow.getLayoutParams();
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float alpha = (Float) animation.getAnimatedValue();
                                    int margin = UiUtils.dpToPx(11) + (int) (UiUtils.dpToPx(175) * alpha);
                                    int marginRight = UiUtils.dpToPx(14) + (int) (((UiUtils.SCREEN_WIDTH_PIXELS - mFollowRight - UiUtils.dpToPx(14)) * alpha));
                                    layoutParams.setMargins(0, margin, marginRight, 0);
                                    layoutParams.width = (int) ((followW - followWM) * alpha + followWM);
                                    layoutParams.height = (int) ((followH - followHM) * alpha + followHM);
                                    mBtnFollow.setLayoutParams(layoutParams);
                                }
                            });
                        }
                        dur = dur - delay;
                        float alphaPer = percent;
                        // The fade starts from at most 1, because at or above halfway the button
                        // is still fully opaque.
                        if (percent >= 0.5f) {
                            alphaPer = 0.5f;
                        }
                        mBtnFollow.clearAnimation();
                        ValueAnimator animator = ValueAnimator.ofFloat(2f * alphaPer, 0f);
                        animator.setTarget(mBtnFollow);
                        // The fade waits for the shape animation to finish, then runs for the
                        // remaining time; with no shape step, delay is 0 and it takes the whole
                        // duration.
                        animator.setStartDelay(delay);
                        animator.setDuration(dur).start();
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float alpha = (Float) animation.getAnimatedValue();
                                mBtnFollow.setAlpha(alpha);
                                mBtnFollowTb.setAlpha(1f - alpha);
                            }
                        });
                    } else {
                        if (percent < 0.5) {
                            // Mirror of the closing case: delay covers the fade from percent up to
                            // 0.5, e.g. percent 0.2 and 300 ms give 300*0.3/0.8 = 112 ms, and the
                            // button grows for the remaining 188 ms.
                            delay = (int) (duration * Math.abs(percent - 0.5) / (1 - percent));
                            mBtnFollow.clearAnimation();
                            ValueAnimator animator = ValueAnimator.ofFloat(2f * percent, 1f);
                            animator.setTarget(mBtnFollow);
                            animator.setDuration(delay).start();
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float alpha = (Float) animation.getAnimatedValue();
                                    mBtnFollow.setAlpha(alpha);
                                    mBtnFollowTb.setAlpha(1f - alpha);
                                }
                            });
                        }
                        dur = dur - delay;
                        float alphaPer = percent;
                        // At or below halfway the growth starts from progress 0, the small size.
                        if (percent <= 0.5f) {
                            alphaPer = 0.5f;
                        }
                        mBtnFollow.clearAnimation();
                        ValueAnimator animator = ValueAnimator.ofFloat(2f * (alphaPer - 0.5f), 1f);
                        animator.setTarget(mBtnFollow);
                        animator.setStartDelay(delay);
                        animator.setDuration(dur).start();
                        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBtnFollow.getLayoutParams();
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float alpha = (Float) animation.getAnimatedValue();
                                int margin = UiUtils.dpToPx(11) + (int) (UiUtils.dpToPx(175) * alpha);
                                int marginRight = UiUtils.dpToPx(14) + (int) (((UiUtils.SCREEN_WIDTH_PIXELS - mFollowRight - UiUtils.dpToPx(14)) * alpha));
                                layoutParams.setMargins(0, margin, marginRight, 0);
                                layoutParams.width = (int) ((followW - followWM) * alpha + followWM);
                                layoutParams.height = (int) ((followH - followHM) * alpha + followHM);
                                mBtnFollow.setLayoutParams(layoutParams);
                            }
                        });
                    }

                    // The description animates from its current scaled height to 0 when closing,
                    // or to full height when opening, over the whole duration rather than the
                    // split.
                    int end = 0;
                    if (action != 0) {
                        end = mDescHeight;
                    }
                    AnimUtils.startViewAnim(mTextDesc, (int) (mDescHeight * percent), end, duration, null);
                }

                return false;
            }
        });

        mRecyclerView.addOnScrollListener(mScrollListener);

        // Called by the adapter after each load; it clears the refresh and paging flags and shows
        // the header and button again, which onDataError may have hidden.
        mAdapter.setOnDataCompleteListener(new OnDataCompleteListener() {
            @Override
            public void onDataComplete() {
                stopProgress();
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }
                if (isLoadingMore) {
                    isLoadingMore = false;
                }

                mHeadContainer.setVisibility(View.VISIBLE);
                mBtnFollow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDataError() {
                stopProgress();
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }
                if (isLoadingMore) {
                    isLoadingMore = false;
                }
                // The full-page error view replaces only an empty list; when items are already
                // shown, the error just clears the loading flags.
                if (mAdapter.getItemCount() == 0) {
                    if (mNetwordErrorView == null) {
                        mNetwordErrorView = View.inflate(ChannelDetailActivity2.this, R.layout.network_error_page, null);
                    }
                    mSlideRelative.addView(mNetwordErrorView);

                    mHeadContainer.setVisibility(View.GONE);
                    mBtnFollow.setVisibility(View.GONE);

                    // Retry reloads the list and, if the header info never arrived, requests it
                    // again; the error view is removed right away, before any results come back.
                    mNetwordErrorView.findViewById(R.id.btn_goto).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAdapter.onRefresh();
                            if (mChannel == null && mChannelId != null && !mChannelId.trim().isEmpty()) {
                                requestInfo();
                            }
                            mHeadContainer.setVisibility(View.VISIBLE);
                            mBtnFollow.setVisibility(View.VISIBLE);
                            mSlideRelative.removeView(mNetwordErrorView);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mRecyclerView != null) {
            // Removes the listener added in onRegistAction.
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //退出
            case R.id.image_back_title_tb:
            case R.id.image_back:
                finish();
                break;
            //关注
            case R.id.radio_follow_tb:
            case R.id.radio_follow:
                // Checks run in order: network first, then login; a missing login opens
                // LoginActivity with request code 11, which onActivityResult uses to resume the
                // follow.
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                    return;
                }
                if (UserPreferenceHelper.needLogin()) {
                    LoginActivity.invokeForResult(ChannelDetailActivity2.this, 11);
                    return;
                }
                // true makes checkFavorite re-read the server state and then toggle it through
                // followChannels; meanwhile both buttons flip at once from the current mHasSub,
                // and the response handlers later set the confirmed state.
                checkFavorite(true);
                mBtnFollowTb.setChecked(!mHasSub);
                mBtnFollow.setChecked(!mHasSub);
                // Label for the new state: when currently subscribed the buttons show the follow
                // label, otherwise the followed label.
                String sub = mHasSub ? "关注" : "已关注";
                mBtnFollowTb.setText(sub);
                mBtnFollow.setText(sub);
                break;
        }
    }

    /**
     * 检查是否订阅
     */
    private void checkFavorite(final boolean flag) {
        // isOperation keeps follow requests from overlapping: it is set here and cleared by the
        // error handlers, by a lookup that does not toggle, or when followChannels finishes; a
        // call with no id or no login does nothing.
        if (TextUtils.isEmpty(mChannelId) || UserPreferenceHelper.needLogin() || isOperation) {
            return;
        }
        isOperation = true;
        // Fetches the user with the subscribed channel ids expanded; mHasSub becomes true only if
        // that list holds the int value of mChannelId.
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_USERS_INFO);
        urlBuilder.addParams("expand", "subscribe_channel");

        HttpRequest<UserInfo> userInfoRequest = new HttpRequest<>(urlBuilder.builder(), "GET",
                UserInfo.class,
                new BaseErrorListener() {
                    @Override
                    public void onErrorRequest(Exception error) {
                        super.onErrorRequest(error);
                        isOperation = false;
                        mBtnFollow.setChecked(mHasSub);
                        mBtnFollowTb.setChecked(mHasSub);
                        String sub = mHasSub ? "已关注" : "关注";
                        mBtnFollowTb.setText(sub);
                        mBtnFollow.setText(sub);
                    }
                }, new HttpRequest.ResponseListener<UserInfo>() {
            @Override
            public void onResponse(UserInfo response, int pagerCount) {
                if (response != null && response.subscribeChannel != null && response.subscribeChannel.size() > 0) {
                    mHasSub = false;
                    for (int mc : response.subscribeChannel) {
                        // mChannelId is parsed as an int for each comparison, so it must hold a
                        // number when the user has subscriptions.
                        if (mc == Integer.parseInt(mChannelId)) {
                            mHasSub = true;
                            break;
                        }
                    }
                } else {
                    mHasSub = false;
                }
                //订阅操作
                if (flag) {
                    // isOperation stays set here; followChannels clears it when its request ends.
                    followChannels();
                } else {
                    isOperation = false;
                    mBtnFollowTb.setChecked(mHasSub);
                    mBtnFollow.setChecked(mHasSub);
                    String sub = mHasSub ? "已关注" : "关注";
                    mBtnFollowTb.setText(sub);
                    mBtnFollow.setText(sub);
                }
            }
        });

        // Handed to UserPreferenceHelper.authorization rather than executed directly as in
        // requestInfo.
        UserPreferenceHelper.authorization(userInfoRequest);
    }

    /**
     * 关注话题
     * 关注频道
     */
    private void followChannels() {
        // The scenario is picked from the current state, then mHasSub is flipped before sending,
        // so the success handler shows the new state and the error handler flips it back.
        String sub = !mHasSub ? "subscribe" : "unsubscribe";
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_CHANNELS);
        urlBuilder.addParams("scenario", sub);
        mHasSub = !mHasSub;
        HttpRequest followRequest = new HttpRequest<>(urlBuilder.builder(),
                "POST",
                Object.class,
                new BaseErrorListener() {
                    @Override
                    public void onErrorRequest(Exception error) {
                        super.onErrorRequest(error);
                        isOperation = false;
                        mHasSub = !mHasSub;
                        mBtnFollow.setChecked(mHasSub);
                        mBtnFollowTb.setChecked(mHasSub);
                        String sub = mHasSub ? "已关注" : "关注";
                        mBtnFollowTb.setText(sub);
                        mBtnFollow.setText(sub);
                    }
                }, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(Object response, int pagerCount) {
                isOperation = false;
                mBtnFollow.setChecked(mHasSub);
                mBtnFollowTb.setChecked(mHasSub);
                String sub = mHasSub ? "已关注" : "关注";
                mBtnFollowTb.setText(sub);
                mBtnFollow.setText(sub);
                ToastUtils.showBottomToastAtLongTime(mHasSub ? "已关注" : "取消关注");
            }
        });
        // The id is sent as a request parameter, not as a path segment as in requestInfo.
        followRequest.addParams("id", mChannelId);
        UserPreferenceHelper.authorization(followRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 111 is acted on; request 11 is the login started from onClick, after
        // which the follow resumes through checkFavorite(true).
        if (resultCode == 111) {
            switch (requestCode) {
                case 11:
                    checkFavorite(true);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

/*
 * Shows one video's detail screen: a player area with a scrolling comment overlay (danmaku), the
 * description, channel, recommended videos and latest comments, plus like, follow, share and
 * comment actions. onCreate reads the video id, binds views, starts three requests (details,
 * recommendations, comments) and registers listeners. The comments response feeds both the list
 * adapter and a parser, which the danmaku view prepares and then starts from its prepared()
 * callback. Like and follow first re-read the user's state from the server in checkFavorite and
 * then toggle it; without a token the login screen opens and onActivityResult resumes the action.
 * Swipes on the player seek or change brightness or volume, a Handler hides the feedback panels
 * after a delay, and orientation and soft-keyboard changes resize the player and the comment bar.
 */
package com.jalsatia.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.login.UserInfo;
import com.jalsatia.bean.tv.Commend;
import com.jalsatia.bean.tv.Comment;
import com.jalsatia.bean.tv.Danmu;
import com.jalsatia.bean.tv.TVDetailInfo;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.adapter.tv.TVCommendAdapter;
import com.jalsatia.ui.adapter.tv.TVCommentAdapter;
import com.jalsatia.ui.circularreveal.animation.SupportAnimator;
import com.jalsatia.ui.circularreveal.animation.ViewAnimationUtils;
import com.jalsatia.ui.circularreveal.widget.RevealFrameLayout;
import com.jalsatia.ui.customview.ObservableScrollView;
import com.jalsatia.ui.dialog.TipsDialog;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.JsonUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.ToastUtils;
import com.jalsatia.utils.UiUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.AcFunDanmakuParser;

/**
 * Implements OnClickListener for every button wired in onRegistAction. It also implements
 * OnLayoutChangeListener, which is registered on the full player container to detect the soft
 * keyboard.
 */
public class TVPlayerActivity extends BaseActivity implements View.OnClickListener,
        View.OnLayoutChangeListener {

    /**
     * Player height in pixels for landscape. It stays 0 until the first switch to landscape reads
     * it from the display metrics, and later switches reuse the cached value.
     */
    private int mLandscapeHeight = 0;

    /**
     * Id from the launching intent's "videoId" extra. It is -1 when the extra is absent, and
     * checkFavorite returns early for that value.
     */
    private int mVideoId;

    /**
     * Set while a horizontal swipe is seeking. Together with isVolumeControl it locks one gesture
     * to a single mode until ACTION_UP in the player's touch listener clears both.
     */
    private boolean isVideoControl = false;

    private ImageView mImageSeekTime;
    //播放器视图
    private IDanmakuView mDanmakuView;
    //弹幕解析器
    private BaseDanmakuParser mParser;

    /**
     * Proxy passed with SpannedCacheStuffer to the danmaku context. Both callbacks are empty, so
     * no per-item work runs before drawing or on release.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
        }

    };
    //控制器
    private DanmakuContext mContext;
    private View mBtnChannel;

    private SupportAnimator mDanmuAnimator;

    /**
     * Main-thread handler that hides the gesture feedback panels. Message 3 hides the volume
     * panel, 4 the brightness panel and 5 the seek panel.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // Every scroll step queues another delayed message, so the first one to fire
                    // clears the rest. The panel therefore hides about 2 s after the earliest
                    // queued step, and a swipe that keeps going shows it again and queues anew.
                    handler.removeMessages(3);
                    if (mVolumeContainer.getVisibility() == View.VISIBLE) {
                        mVolumeContainer.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    handler.removeMessages(4);
                    if (mLightContainer.getVisibility() == View.VISIBLE) {
                        mLightContainer.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    handler.removeMessages(5);
                    mSeekTimecontainer.setVisibility(View.GONE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private TextView mTextVideoTitle, mTextVideoAuth;

    //视频当前位置
    private int currentVideo = 0;

    /**
     * Measured size of the player container, captured at the start of each swipe. videoHeight is
     * the divisor that turns vertical distance into brightness or volume steps.
     */
    private int videoWidth, videoHeight;

    private boolean isVolumeControl = false;

    private ObservableScrollView mScrollView;

    private ImageView mBtnBackTb, mBtnShareTB;

    private RadioButton mBtnFavoritePlayer, mBtnFavoriteTb;

    private ImageView mImagePlayer;

    private TextView mTextSeekTime;
    //滑动手势
    private GestureDetector gestureDetector;

    private SimpleDraweeView mImageTvShow, mImageHead;

    private TextView mTextTitleTb, mTextCommentCount;

    private View mTitleBarContainer;

    /**
     * Brightness on a 1–255 scale. mStartBrightness is the value at the start of the swipe, or
     * after a clamp, and mCurrentBrightness is the value last applied.
     */
    private int mCurrentBrightness, mStartBrightness;

    /**
     * Maximum and current level of the music stream, read in onInitData and read again at the
     * start of each new swipe.
     */
    private int mMaxVolume, mCurrentVolume;

    private View mBtnDanmu, mBtnShare, mBtnSharePlayer;

    private View mBtnComment;

    private RadioButton mBtnFollow;

    private RadioButton mTextFavorite;

    private View mImageBack, mBtnFavorite;

    private View mVolumeContainer, mLightContainer;

    private RelativeLayout mPlayerContainer, mDanmuContainer, mCommentContainer,
            mPlayerAnimContainer;

    private TVCommendAdapter mCommendAdapter;

    private TVCommentAdapter mCommentAdapter;

    private View mBtnStart;

    private ListView mListViewCommend, mListViewComment;

    private RevealFrameLayout mPlayerFullContainer;

    private ProgressBar mVolumeBar, mBritnessBar;

    private View mComentListContainer;

    private TipsDialog mTipsDialog;

    /**
     * Play address from the details response. The play buttons do nothing while it is null.
     */
    private String mVideoUrl;

    private View mFullVideoInfoContainer, mBtnBack, mShareContainer;
    /**
     * Orientation from the last configuration change; onLayoutChange skips keyboard handling in
     * landscape. It starts at 0, which matches neither constant, so keyboard handling runs until
     * the first change.
     */
    private int mOrientation;

    private TextView mTextDescTitle, mTextDescTime, mTextDescContent, mTextCommendTitle,
            mTextCommendDes;

    private EditText mEditComment;

    /**
     * Server-side like and subscribe state, as last read by checkFavorite or flipped by a
     * successful toggle. addFavorite and followChannels choose their request from these values.
     */
    private boolean mIsLike, mHasSub;

    /**
     * Full comment list from the last comments response; the list adapter shows a sublist of it.
     */
    private ArrayList<Comment> mCommentList;

    /**
     * Details response, null until it arrives. Sharing, channel navigation and the seek limit all
     * wait for it.
     */
    private TVDetailInfo mVideoInfo;

    private InputMethodManager mInputmm;

    /**
     * Fade and slide animations built in onInitData. Their listeners show or hide the play button
     * and the share bar at the right moment of each animation.
     */
    private AlphaAnimation mAnimPlayIn, mAnimPlayOut;
    private TranslateAnimation mAnimIn, mAnimOut;
    private LinearLayout mTVDetailContainer;

    /**
     * Rebuilds the player container's layout params for the new orientation, after hiding the
     * keyboard. Portrait gives a 191 dp player held 261 dp above the bottom, shows the overlay and
     * back button, sets a light status bar and starts the danmaku. Landscape pauses the danmaku,
     * makes the player as tall as the screen, shows the video info and sets immersive layout
     * flags. Any other orientation keeps the MATCH_PARENT params made first.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mOrientation = newConfig.orientation;
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mInputmm.hideSoftInputFromWindow(mEditComment.getWindowToken(), 0);
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mDanmuContainer.setVisibility(View.VISIBLE);
            mBtnBack.setVisibility(View.VISIBLE);
            mFullVideoInfoContainer.setVisibility(View.GONE);
            mShareContainer.setPadding(0, 0, 0, 0);
            containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    UiUtils.dpToPx(191));
            containerParams.setMargins(0, 0, 0, UiUtils.dpToPx(261));
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            mDanmakuView.start();
        } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mDanmakuView.pause();
            // Read once; later switches to landscape reuse the cached height.
            if (mLandscapeHeight == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                mLandscapeHeight = dm.heightPixels;
            }
            // The right padding equals the navigation bar height, so the share buttons stay clear
            // of it in the hide-navigation layout.
            mShareContainer.setPadding(0, UiUtils.dpToPx(7), UiUtils.getNavigationBarHeight(this), 0);
            containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    mLandscapeHeight);
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            containerParams.setMargins(0, 0, 0, 0);
            mFullVideoInfoContainer.setVisibility(View.VISIBLE);
            mDanmuContainer.setVisibility(View.GONE);
            mBtnBack.setVisibility(View.GONE);
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        // Applied after both branches, so the container always receives freshly built params.
        mPlayerContainer.setLayoutParams(containerParams);
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_player);
        mVideoId = getIntent().getIntExtra("videoId", -1);

        // finish() only ends the activity after onCreate returns, so binding and the requests
        // below still run, with -1 as the id.
        if (mVideoId == -1) {
            ToastUtils.showBottomToastAtShortTime(R.string.not_exist_video);
            finish();
        }
        // Order matters: onInitData and onRegistAction both use the views bound here.
        onBindView();
        onInitData();
        onRegistAction();
    }

    public void onBindView() {
        mBtnStart = findViewById(R.id.btn_start_tv);
        mPlayerContainer =
                (RelativeLayout) findViewById(R.id.relative_player_container);
        mTVDetailContainer = (LinearLayout) findViewById(R.id.linear_tv_detail_container);
        mImageTvShow = (SimpleDraweeView) findViewById(R.id.image_tv_show);
        mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);

        mTextDescTitle = (TextView) findViewById(R.id.description_title);
        mTextDescTime = (TextView) findViewById(R.id.description_time);
        mTextDescContent = (TextView) findViewById(R.id.description_content);
        mTextCommendTitle = (TextView) findViewById(R.id.text_commend_channel_title);
        mTextCommendDes = (TextView) findViewById(R.id.text_commend_channel_des);
        mTextCommentCount = (TextView) findViewById(R.id.text_comment_count);
        mImageHead = (SimpleDraweeView) findViewById(R.id.image_head);

        mListViewCommend = (ListView) findViewById(R.id.list_view_commend);
        mListViewComment = (ListView) findViewById(R.id.list_view_comment);
        mCommentAdapter = new TVCommentAdapter(this);
        mCommendAdapter = new TVCommendAdapter(this);
        mListViewCommend.setAdapter(mCommendAdapter);
        mListViewComment.setAdapter(mCommentAdapter);
        // Neither list takes focus, so focus is not pulled into them inside the surrounding scroll
        // view.
        mListViewCommend.setFocusable(false);
        mListViewComment.setFocusable(false);

        mPlayerFullContainer =
                (RevealFrameLayout) findViewById(R.id.relative_player_full_container);
        mPlayerAnimContainer =
                (RelativeLayout) findViewById(R.id.relative_player_anim_container);

        mVolumeBar = (ProgressBar) findViewById(R.id.progress_volume);
        mBritnessBar = (ProgressBar) findViewById(R.id.progress_britness);
        // The volume and brightness panels are the progress bars' parents, so changing the
        // parent's visibility toggles the whole panel.
        mVolumeContainer = (View) mVolumeBar.getParent();
        mLightContainer = (View) mBritnessBar.getParent();

        mBtnFavorite = findViewById(R.id.btn_favorite);
        mBtnShare = findViewById(R.id.btn_share);
        mBtnComment = findViewById(R.id.btn_comment);
        mEditComment = (EditText) findViewById(R.id.edit_comment);
        mBtnFollow = (RadioButton) findViewById(R.id.btn_follow);
        mTextFavorite = (RadioButton) findViewById(R.id.text_favorite);
        mImageBack = findViewById(R.id.image_back);
        mBtnDanmu = findViewById(R.id.btn_danmu);

        mBtnBack = findViewById(R.id.btn_player_back);
        
        mDanmuContainer =
                (RelativeLayout) findViewById(R.id.relative_comment_container);
        mCommentContainer =
                (RelativeLayout) findViewById(R.id.comment_container);
        mComentListContainer = findViewById(R.id.comment_list_container);

        mShareContainer = findViewById(R.id.player_share_container);
        mBtnFavoritePlayer = (RadioButton) findViewById(R.id.btn_like_player);
        mBtnSharePlayer = findViewById(R.id.btn_share_player);

        mImagePlayer = (ImageView) findViewById(R.id.btn_play_pause);

        mFullVideoInfoContainer = findViewById(R.id.video_info_container);
        mTextVideoTitle = (TextView) findViewById(R.id.text_video_title);
        mTextVideoAuth = (TextView) findViewById(R.id.text_video_auth);

        mSeekTimecontainer = findViewById(R.id.seek_time_container);
        mImageSeekTime = (ImageView) findViewById(R.id.seek_time_image);
        mTextSeekTime = (TextView) findViewById(R.id.text_seek_time);

        mTitleBarContainer = findViewById(R.id.title_bar);
        mTextTitleTb = (TextView) findViewById(R.id.text_title_tb);
        mBtnFavoriteTb = (RadioButton) findViewById(R.id.btn_like_player_tb);
        mBtnShareTB = (ImageView) findViewById(R.id.btn_share_player_tb);
        mBtnBackTb = (ImageView) findViewById(R.id.image_back_title_tb);

        mScrollView = (ObservableScrollView) findViewById(R.id.tv_detail_scroll);

        mBtnChannel = findViewById(R.id.btn_channel_container);

    }


    /**
     * Sets up the dialog, animations, danmaku context and the starting audio and brightness
     * values, then fires the three network requests. mContext must exist before the comments
     * response passes it to prepare.
     */
    public void onInitData() {

        // Warning dialog shown before playback on network types other than 1. Its OK button starts
        // playback and its cancel button does nothing.
        mTipsDialog = new TipsDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mTipsDialog.setContent(getResources().getString(R.string.not_wifi));
        mTipsDialog.setImage(R.drawable.celluar_icon);
        mTipsDialog.setBtnCancelText(getResources().getString(R.string.btn_cancel_it));
        mTipsDialog.setOnDialogListener(new TipsDialog.DialogListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                startPlay();
            }
        });
        // RELATIVE_TO_SELF with -1f means one full own height upward. mAnimIn slides the share bar
        // down into place and shows it at the start; mAnimOut slides it back up and hides it at
        // the end.
        mAnimIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        mAnimIn.setDuration(500);

        mAnimOut = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f);
        mAnimOut.setDuration(500);

        // Fades for the play/pause button. It becomes visible when the fade-in starts and GONE
        // when the fade-out ends, so it takes no touches while invisible.
        mAnimPlayIn = new AlphaAnimation(0f, 1f);
        mAnimPlayIn.setDuration(500);

        mAnimPlayOut = new AlphaAnimation(1f, 0f);
        mAnimPlayOut.setDuration(500);

        mAnimIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mShareContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        mAnimOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mShareContainer.setVisibility(View.GONE);
            }
        });
        mAnimPlayOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mImagePlayer.setVisibility(View.GONE);
            }
        });
        mAnimPlayIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mImagePlayer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        //最多显示的弹幕行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行


        // 设置是否禁止重叠

        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();

        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);

        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        // Shared configuration for the danmaku view. It also supplies the factory that addDanmaku
        // uses to create live items.
        mContext = DanmakuContext.create();

        mContext.setDanmakuStyle(2, 3) // 描边的厚度 3 px
                .setDuplicateMergingEnabled(true) // 启用合并重复弹幕
                .setScrollSpeedFactor(1.2f) // 弹幕滚动速度因子,越大越慢
                .setScaleTextSize(0.8f) // 弹幕缩放系数
                .setCacheStuffer(new SpannedCacheStuffer(), mCacheStufferAdapter) // 图文混排使用SpannedCacheStuffer
                .setMaximumLines(maxLinesPair) // 最多显示行数
                .preventOverlapping(overlappingEnablePair); // 防弹幕重叠
        mBtnStart.setOnClickListener(this);
        mBtnStart.setVisibility(View.VISIBLE);

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mMaxVolume = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mCurrentVolume = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);

        // The bar is scaled to the stream's own maximum, so its progress equals the stream volume
        // index.
        mVolumeBar.setMax(mMaxVolume);
        mVolumeBar.setProgress(mCurrentVolume);
        mVolumeBar.measure(0, 0);
        // System brightness on its 0–255 scale, defaulting to 255 when the setting is missing. It
        // is the starting point for brightness swipes.
        mStartBrightness = mCurrentBrightness = Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255);
        mBritnessBar.setProgress(mCurrentBrightness);
        // The three requests run concurrently, and their responses may arrive in any order.
        getVideoInfo();

        requestRecommends();
        requestBarrages();
        mInputmm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    /**
     * Turns comments into the JSON array that the danmaku loader reads, one entry per comment with
     * its content as the message. A null or empty list returns null, which createParser turns into
     * an empty parser.
     */
    private InputStream createComment(List<Comment> list) {
        ByteArrayInputStream stream = null;
        if (list != null && list.size() > 0) {
            List<Danmu> danmus = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Danmu danmu = new Danmu();
                // Only the first field varies. 5 * (i / 4) uses integer division, so indices 0–3
                // give 0, 4–7 give 5 and 8–11 give 10. Every other field is the same fixed text
                // for all entries.
                danmu.c = (5 * (i / 4)) + "," +
                        "16777215" +
                        ",1,25," +
                        "325344" +
                        ",1376043241";
                danmu.m = list.get(i).content;
                danmus.add(danmu);
            }
            String jsonStr = JsonUtils.toJson(danmus);
            byte[] buf = jsonStr.getBytes();
            stream = new ByteArrayInputStream(buf);
        }
        return stream;
    }

    /**
     * 获取推荐视频
     */
    private void requestRecommends() {
        // Fills the recommended list, with caching enabled and no progress indicator. A null
        // response leaves the list unchanged.
        UrlBuilder urlBuilder = new UrlBuilder(String.format(ApiManageHelper.GET_VIDEO_RECOMMENDS, mVideoId));
        Type type = new TypeToken<ArrayList<Commend>>() {
        }.getType();
        HttpRequest<ArrayList<Commend>> request = new HttpRequest<>(this, urlBuilder.builder(), "GET", type, new BaseErrorListener(), new HttpRequest.ResponseListener<ArrayList<Commend>>() {
            @Override
            public void onResponse(ArrayList<Commend> response, int pagerCount) {
                if (response != null) {
                    mCommendAdapter.setList(response);
                }
            }
        });
        request.setCache().setShowProgress(false).executeRequest();
    }

    /**
     * 获取评论
     */
    private void requestBarrages() {
        UrlBuilder urlBuilder = new UrlBuilder(String.format(ApiManageHelper.GET_VIDEO_BARRAGES, mVideoId));
        // The expand parameter asks the server to include the commenters' user details.
        urlBuilder.addParams("expand", "userDetail");
        Type type = new TypeToken<ArrayList<Comment>>() {
        }.getType();
        HttpRequest<ArrayList<Comment>> request = new HttpRequest<>(this, urlBuilder.builder(), "GET", type, new BaseErrorListener(), new HttpRequest.ResponseListener<ArrayList<Comment>>() {
            @Override
            public void onResponse(ArrayList<Comment> response, int pagerCount) {
                if (response != null) {
                    // One response drives three views: the count text, the overlay built from
                    // every comment, and the list, which shows at most 20.
                    mCommentList = response;
                    mTextCommentCount.setText(String.format(getResources().getString(R.string.comment), response.size()));
                    mParser = createParser(createComment(response));
                    if (mDanmakuView != null) {
                        // Preparing ends in the prepared() callback registered in onRegistAction,
                        // and that callback starts drawing.
                        mDanmakuView.prepare(mParser, mContext);
                    }
                    // Example: 35 comments show the first 20, 7 show all 7, and 0 gives an empty
                    // sublist. The sublist is a view over mCommentList.
                    mCommentAdapter.setList(mCommentList.subList(0, mCommentList.size() > 20 ? 20 : mCommentList.size()));
                    // The list section is hidden when the video has no comments.
                    if (response.size() > 0) {
                        mComentListContainer.setVisibility(View.VISIBLE);
                    } else {
                        mComentListContainer.setVisibility(View.GONE);
                    }
                }
            }
        });
        request.setShowProgress(false).executeRequest();
    }

    private void getVideoInfo() {
        // Loads the details with the channel expanded. The Authorization header is added only when
        // a token exists, so signed-out users still get the details.
        UrlBuilder urlBuilder = new UrlBuilder(String.format(ApiManageHelper.GET_VIDEOS_DETAIL, mVideoId));
        urlBuilder.addParams("expand", "channel");
        HttpRequest<TVDetailInfo> tvRequest = new HttpRequest<>(this, urlBuilder.builder(), "GET", TVDetailInfo.class, new BaseErrorListener(), new HttpRequest.ResponseListener<TVDetailInfo>() {
            @Override
            public void onResponse(TVDetailInfo response, int pagerCount) {
                // Views are filled only from the first response. When mVideoInfo is already set,
                // only the stored info and the like/follow state are refreshed.
                if (mVideoInfo == null) {
                    mVideoUrl = response.detail.playUrl;
                    Uri uri = Uri.parse(response.frontCover);
                    int width = UiUtils.SCREEN_WIDTH_PIXELS;
                    // The cover is requested at the full screen width and a third of its height.
                    // The channel avatar below uses an eighth of the width and a sixteenth of the
                    // height.
                    int height = UiUtils.SCREEN_HEIGHT_PIXELS / 3;
                    mImageTvShow.setController(ImageUtils.getDraweeController(uri, width, height, mImageTvShow));
                    mTextDescTitle.setText(response.title);
                    // duration is a numeric string in seconds. Long.decode times 1000 gives
                    // milliseconds for formatDate; for example "90" becomes 90000.
                    mTextDescTime.setText("Time " + DateUtils.formatDate(Long.decode(response.duration) * 1000, "mm\u2019ss"));
                    // Html.fromHtml reduces the description's markup to plain text, and trim drops
                    // the whitespace left around it.
                    mTextDescContent.setText(Html.fromHtml(response.detail.content).toString().trim());
                    mTextCommendTitle.setText(response.channel.getName());
                    mTextCommendDes.setText(response.channel.getDescription());
                    uri = Uri.parse(response.channel.getAvatar());
                    width = UiUtils.SCREEN_WIDTH_PIXELS / 8;
                    height = UiUtils.SCREEN_HEIGHT_PIXELS / 16;
                    mImageHead.setController(ImageUtils.getDraweeController(uri, width, height, mImageHead));
                    mTextVideoTitle.setText(response.title);
                    mTextTitleTb.setText(response.title);
                    mTextVideoAuth.setText(response.channel.getName());
                }
                mVideoInfo = response;
                // Mode 0 only refreshes the like and follow buttons, and for signed-out users it
                // returns at once.
                checkFavorite(0);
            }
        });
        if (UserPreferenceHelper.getAccessToken() != null) {
            tvRequest.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()));
        }
        tvRequest.executeRequest();
    }


    public void onRegistAction() {
        // Every button goes to onClick, which dispatches on the view id.
        mBtnFavorite.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mBtnComment.setOnClickListener(this);
        mBtnFollow.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
        mTextFavorite.setOnClickListener(this);
        mBtnDanmu.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnSharePlayer.setOnClickListener(this);
        mBtnFavoritePlayer.setOnClickListener(this);
        mImagePlayer.setOnClickListener(this);
        mBtnShareTB.setOnClickListener(this);
        mBtnFavoriteTb.setOnClickListener(this);
        mBtnBackTb.setOnClickListener(this);
        mBtnChannel.setOnClickListener(this);
        mScrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Fades in the title bar as the share button rises into a 56 dp band at the window
                // top. alpha is (height − y) / height, clamped to 0–1. At density 3 the band is
                // 168 px, so y = 84 gives 0.5, y = −20 gives 1, and y = 200 hides the bar.
                int[] sLocation = new int[2];
                int height = UiUtils.dpToPx(56);
                mBtnShare.getLocationInWindow(sLocation);
                if (sLocation[1] < height) {
                    mTitleBarContainer.setVisibility(View.VISIBLE);
                } else {
                    mTitleBarContainer.setVisibility(View.GONE);
                }
                float alpha = (float) (height - sLocation[1]) / height;
                if (alpha > 1f) {
                    alpha = 1f;
                } else if (alpha < 0f) {
                    alpha = 0f;
                }
                mTitleBarContainer.setAlpha(alpha);

            }
        });
        mEditComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the send button disabled while the text is empty or only whitespace.
                // onClick checks the text again.
                if (mEditComment.getText() == null || mEditComment.getText().toString().trim().isEmpty()) {
                    mBtnComment.setEnabled(false);
                } else {
                    mBtnComment.setEnabled(true);
                }
            }
        });

        // Each layout pass of the full container re-runs keyboard detection in onLayoutChange.
        mPlayerFullContainer.addOnLayoutChangeListener(this);
        gestureDetector = new GestureDetector(this, new MyGestureListener());
        // Returns true so the container keeps receiving the move and up events that the gesture
        // detector needs.
        mPlayerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // ACTION_UP ends the gesture. The seek panel is hidden if this swipe was seeking,
                // and both mode locks are cleared so the next swipe can choose a new mode.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isVideoControl) {
                        mSeekTimecontainer.setVisibility(View.GONE);
                    }
                    isVideoControl = false;
                    isVolumeControl = false;
                }
                return true;
            }
        });

        if (mDanmakuView != null) {
            // prepared() starts drawing once the parser has loaded, and drawingFinished() resumes
            // the view after its current items are drawn.
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void drawingFinished() {
                    mDanmakuView.resume();
                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void prepared() {
                    mDanmakuView.start();
                }
            });

            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }

        // Taps on the overlay container also go to onClick. No case there matches its id, so the
        // tap is consumed and does nothing.
        mPlayerAnimContainer.setOnClickListener(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Checks isPrepared so nothing is paused before the comments response has prepared the
        // view.
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the overlay only if it was paused and its container is showing, so a closed
        // overlay stays still.
        if (mDanmakuView != null && mDanmakuView.isPrepared()
                && mDanmakuView.isPaused() && mPlayerAnimContainer.getVisibility() == View.VISIBLE) {
            mDanmakuView.start();
        }
        // The full-screen flag is set on every resume and cleared in onDestroy.
        UserPreferenceHelper.setIsFullScreen(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onBackPressed may already have released the view and set it to null; this check keeps
        // release from running twice.
        if (mDanmakuView != null) {
            // dont forget release!
            mDanmakuView.release();
            mDanmakuView = null;
        }
        UserPreferenceHelper.setIsFullScreen(false);
    }

    @Override
    public void onBackPressed() {

        // Back steps out one layer at a time. Landscape returns to portrait, an open overlay
        // closes with the reveal animation, and only then is the view released and the activity
        // left.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (mPlayerFullContainer
                .getVisibility() == View.VISIBLE) {
            stopDanmuAnim();
        } else {
            if (mDanmakuView != null) {
                // dont forget release!
                mDanmakuView.release();
                mDanmakuView = null;
            }
            super.onBackPressed();
        }
    }

    /**
     * Builds a one-click share from the title, the plain-text description, the cover image and a
     * page link keyed by the video id. Callers check mVideoInfo first, since every field comes
     * from it.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(mVideoInfo.title);
        // The description is set only when present, with its HTML reduced to plain text.
        if (mVideoInfo.detail.content != null)
            oks.setText(Html.fromHtml(mVideoInfo.detail.content).toString());
        oks.setImageUrl(mVideoInfo.frontCover);
        oks.setUrl("http://www.share.example/tv/" + mVideoInfo.id);
        oks.setTitleUrl("http://www.share.example/tv/" + mVideoInfo.id);

        // 启动分享GUI
        oks.show(this);
    }

    @Override
    public void onClick(View v) {
        // Actions that need the network check connectivity first. Comment, like and follow also
        // need a token; without one they open login with request codes 10, 12 and 11, which
        // onActivityResult maps back to the same action.
        switch (v.getId()) {
            case R.id.image_back:
            case R.id.image_back_title_tb:
                finish();
                break;
            case R.id.btn_share:
            case R.id.btn_share_player_tb:
            case R.id.btn_share_player:
                if (mVideoInfo != null) {
                    showShare();
                }
                break;
            case R.id.btn_comment:
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                    return;
                }
                // Whitespace-only input counts as empty.
                if (mEditComment.getText() == null || mEditComment.getText().toString().trim().length() == 0) {
                    ToastUtils.showBottomToastAtShortTime(R.string.no_content);
                } else {
                    if (UserPreferenceHelper.getAccessToken() == null) {
                        LoginActivity.invokeForResult(this, 10);
                    } else {
                        addComment();
                    }
                }
                break;
            case R.id.btn_favorite:
            case R.id.btn_like_player:
            case R.id.btn_like_player_tb:
            case R.id.text_favorite:
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                    return;
                }
                if (UserPreferenceHelper.getAccessToken() == null) {
                    LoginActivity.invokeForResult(this, 12);
                } else {
                    // Mode 1 re-reads the server state before toggling, so the direction of the
                    // toggle follows the server rather than the button's checked look.
                    checkFavorite(1);
                }
                break;
            case R.id.btn_follow:
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                    return;
                }
                if (UserPreferenceHelper.getAccessToken() == null) {
                    LoginActivity.invokeForResult(this, 11);
                } else {
                    checkFavorite(2);
                }
                break;
            case R.id.btn_danmu:
            case R.id.btn_start_tv:
                if (mVideoUrl != null) {
                    // Network type 0 shows a toast, type 1 starts playback at once, and any other
                    // type shows the warning dialog, whose OK starts playback. Nothing happens
                    // until the details have supplied mVideoUrl.
                    switch (AndroidUtils.getNetworkType()) {
                        case 0:
                            ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                            break;
                        case 1:
                            startPlay();
                            break;
                        default:
                            mTipsDialog.show();
                            break;
                    }
                }
                break;
            case R.id.btn_channel_container:
                if (mVideoInfo != null) {
                    ChannelDetailActivity.invoke(this, mVideoInfo.channelId);
                }
                break;
            case R.id.btn_player_back:
                // Same path as the system back key.
                onBackPressed();
                break;
        }
    }

    private void startPlay() {

    }

    private void stopDanmuAnim() {
        // Closes the overlay with a circular reveal centred on the danmu button. The radius
        // shrinks to 0 from the distance that covers the farthest corner. Example: container
        // 1080×600 with the button centre at (980, 540) gives dx = max(980, 100) = 980 and dy =
        // max(540, 60) = 540, so the radius is about 1119. The danmaku pauses when the animation
        // starts; the container hides and the button returns when it ends.
        int cx = (mBtnDanmu.getLeft() + mBtnDanmu.getRight()) / 2;
        int cy = (mBtnDanmu.getTop() + mBtnDanmu.getBottom()) / 2;

        int dx = Math.max(cx, mPlayerAnimContainer.getWidth() - cx);
        int dy = Math.max(cy, mPlayerAnimContainer.getHeight() - cy);
        float finalRadius = (float) Math.hypot(dx, dy);

        mDanmuAnimator = ViewAnimationUtils.createCircularReveal(mPlayerAnimContainer, cx, cy, finalRadius, 0);
        mDanmuAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mDanmuAnimator.setDuration(500);
        mDanmuAnimator.addListener(new SupportAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart() {
                if (mDanmakuView != null) {
                    mDanmakuView.pause();
                }
            }

            @Override
            public void onAnimationEnd() {
                mPlayerFullContainer.setVisibility(View.GONE);
                mBtnDanmu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel() {
            }

            @Override
            public void onAnimationRepeat() {
            }
        });
        mDanmuAnimator.start();

    }

    /**
     * 点赞&&关注
     *
     * @param mode 0或其他 为不点击 1点赞 2关注
     */
    private void checkFavorite(final int mode) {
        // Signed-out users or a missing id return before any request, so the action for the mode
        // does not run either.
        if (mVideoId == -1 || TextUtils.isEmpty(UserPreferenceHelper.getAccessToken())) {
            return;
        }
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_USERS_INFO);
        // Asks the user endpoint to include the ids of liked videos and subscribed channels.
        urlBuilder.addParams("expand", "favorite_video,subscribe_channel");
        HttpRequest<UserInfo> userInfoRequest = new HttpRequest<>(TVPlayerActivity.this, urlBuilder.builder(), "GET", UserInfo.class, new BaseErrorListener(), new HttpRequest.ResponseListener<UserInfo>() {
            @Override
            public void onResponse(UserInfo response, int pagerCount) {
                // mIsLike is cleared first and only a match sets it. The else branch clears it when
                // the list is empty or absent.
                if (response != null && response.favoriteVideo != null && response.favoriteVideo.size() > 0) {
                    mIsLike = false;
                    for (int id : response.favoriteVideo) {
                        if (id == mVideoId) {
                            mIsLike = true;
                            break;
                        }
                    }
                } else {
                    mIsLike = false;
                }
                // Subscription can only be checked once the details have provided the channel id;
                // until then it reads as not subscribed.
                if (response != null && response.subscribeChannel != null && response.subscribeChannel.size() > 0 &&
                        mVideoInfo != null && !TextUtils.isEmpty(mVideoInfo.channelId)) {
                    mHasSub = false;
                    for (int id : response.subscribeChannel) {
                        if (id == Integer.parseInt(mVideoInfo.channelId)) {
                            mHasSub = true;
                            break;
                        }
                    }
                } else {
                    mHasSub = false;
                }
                // Every like button and the follow button take the fresh state before any toggle,
                // so a failed toggle leaves them showing the server's state.
                int btnFavoriteText = mIsLike ? R.string.favorite : R.string.unfavorite;
                mTextFavorite.setText(btnFavoriteText);
                mTextFavorite.setChecked(mIsLike);
                mBtnFavoritePlayer.setChecked(mIsLike);
                mBtnFavoriteTb.setChecked(mIsLike);
                int btnFollowText = mHasSub ? R.string.followed : R.string.tv_detail_btn_follow;
                mBtnFollow.setText(btnFollowText);
                mBtnFollow.setChecked(mHasSub);
                // The toggle runs only after the state is known, because addFavorite and
                // followChannels choose their request from mIsLike and mHasSub.
                switch (mode) {
                    case 1:
                        addFavorite();
                        break;
                    case 2:
                        followChannels();
                        break;
                    default:
                        break;
                }
            }
        });
        userInfoRequest.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken())).executeRequest();
    }


    private void followChannels() {
        // Subscribes or unsubscribes the video's channel depending on mHasSub, sending the channel
        // id. Success flips mHasSub and the follow button. Nothing is sent until the details have
        // arrived.
        if (mVideoInfo != null) {
            UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_CHANNELS);
            urlBuilder.addParams("scenario", !mHasSub ? "subscribe" : "unsubscribe");
            HttpRequest httpRequest = new HttpRequest(TVPlayerActivity.this, urlBuilder.builder(), "POST", Object.class, new BaseErrorListener(), new HttpRequest.ResponseListener<Object>() {
                @Override
                public void onResponse(Object response, int pagerCount) {
                    mHasSub = !mHasSub;
                    int btnFollowText = mHasSub ? R.string.followed : R.string.tv_detail_btn_follow;
                    mBtnFollow.setText(btnFollowText);
                    mBtnFollow.setChecked(mHasSub);

                }
            });
            httpRequest.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()))
                    .addParams("id", mVideoInfo.channelId).setShowProgress(false).executeRequest();
        }
    }

    /**
     * 喜欢视频
     */
    private void addFavorite() {
        // Not liked sends POST to the base favorites URL; liked sends DELETE to the base plus "/"
        // plus the id. The id also goes as a parameter in both cases, so id 42 while liked gives
        // DELETE …/42.
        String url = ApiManageHelper.POST_VIDEO_FAVORITES;
        url += (!mIsLike ? "" : "/" + mVideoId);
        UrlBuilder favoriteUrl = new UrlBuilder(url);
        favoriteUrl.addParams("id", String.valueOf(mVideoId));
        HttpRequest httpRequest = new HttpRequest(TVPlayerActivity.this, favoriteUrl.builder(), mIsLike ? "DELETE" : "POST", Object.class, new BaseErrorListener(), new HttpRequest.ResponseListener<Object>() {
            @Override
            public void onResponse(Object response, int pagerCount) {
                // The flag flips only on success, so an error leaves the state as checkFavorite
                // read it.
                mIsLike = !mIsLike;
                int btnFavoriteText = mIsLike ? R.string.favorite : R.string.unfavorite;
                mTextFavorite.setText(btnFavoriteText);
                mTextFavorite.setChecked(mIsLike);
                mBtnFavoritePlayer.setChecked(mIsLike);
                mBtnFavoriteTb.setChecked(mIsLike);
            }
        });
        httpRequest.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken())).setShowProgress(false).executeRequest();
    }

    /**
     * 评论视频
     */
    private void addComment() {
        // Posts the trimmed text together with the video id.
        UrlBuilder barragesUrl = new UrlBuilder(ApiManageHelper.POST_BARRAGES);
        HttpRequest httpRequest = new HttpRequest(TVPlayerActivity.this, barragesUrl.builder(), "POST", Object.class, new BaseErrorListener(), new HttpRequest.ResponseListener<Object>() {
            @Override
            public void onResponse(Object response, int pagerCount) {
                // addDanmaku reads the field at response time and then clears it. The keyboard is
                // hidden only after the text has been taken.
                addDanmaku(true);
                mInputmm.hideSoftInputFromWindow(mEditComment.getWindowToken(), 0);

            }
        });
        httpRequest.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken())).addParams("content", mEditComment.getText().toString().trim())
                .addParams("video_id", String.valueOf(mVideoId)).setShowProgress(false).executeRequest();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 111 is treated as a successful login. Any other result only restores the checked state
        // of the like and follow buttons, because clicking a RadioButton checks it before the
        // login screen opens.
        if (resultCode != 111) {
            mTextFavorite.setChecked(mIsLike);
            mBtnFollow.setChecked(mHasSub);
            mBtnFavoriteTb.setChecked(mIsLike);
            mBtnFavoritePlayer.setChecked(mIsLike);
        } else {
            switch (requestCode) {
                case 10:
                    // The state refresh and the comment post are separate requests, with no
                    // ordering between them.
                    checkFavorite(0);
                    addComment();
                    break;
                case 11:
                    checkFavorite(2);
                    break;
                case 12:
                    checkFavorite(1);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Keyboard state from this layout and from the last one acted on. The layout params change
     * only when the two differ.
     */
    private boolean mCurrentInput = false, mBeforeInput = false;

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            return;
        Rect fullFrame = new Rect(), animFrame = new Rect();
        mPlayerAnimContainer.getWindowVisibleDisplayFrame(animFrame);
        mPlayerFullContainer.getWindowVisibleDisplayFrame(fullFrame);
        // A gap of more than 250 px between the root height and the visible frame counts as
        // keyboard up. Example: a root of 1920 px with a visible frame of 1100 px gives 820, which
        // is up; a frame of 1845 px gives 75, which is down.
        int localHeight = mPlayerFullContainer.getRootView().getHeight();
        int fullHeight = fullFrame.bottom - fullFrame.top;
        // 可见区域比根视图矮出较多时视为软键盘弹出
        if (localHeight - fullHeight > 250) {
            mCurrentInput = true;
        } else {
            mCurrentInput = false;
        }
        // Acting only on transitions keeps repeated layout passes from resetting the params every
        // time.
        if (mCurrentInput != mBeforeInput) {
            mBeforeInput = mCurrentInput;
            RelativeLayout.LayoutParams commentParams = (RelativeLayout.LayoutParams) mCommentContainer
                    .getLayoutParams();
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mPlayerContainer
                    .getLayoutParams();
            if (mCurrentInput) {
                // Keyboard up: both containers lose bottom alignment, the player loses its
                // margins, and a top margin places the comment bar. That margin is the visible
                // height minus 50 dp, so 1100 px − 150 px = 950 px at density 3.
                int marginBotton = fullFrame.bottom - fullFrame.top;
                // removeRule exists from API 17. Older versions clear the rule by setting its
                // anchor to 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    commentParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    containerParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    commentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                }
                containerParams.setMargins(0, 0, 0, 0);
                mPlayerContainer.setLayoutParams(containerParams);
                commentParams.setMargins(UiUtils.dpToPx(14), marginBotton - UiUtils.dpToPx(50), UiUtils.dpToPx(14), UiUtils.dpToPx(12));
                mCommentContainer.setLayoutParams(commentParams);
            } else {
                // Keyboard down restores the portrait layout: the player 261 dp above the bottom,
                // as in onConfigurationChanged, and the comment bar aligned to the bottom.
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                containerParams.setMargins(0, 0, 0, UiUtils.dpToPx(261));
                commentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mPlayerContainer.setLayoutParams(containerParams);
                commentParams.setMargins(UiUtils.dpToPx(14), UiUtils.dpToPx(10), UiUtils.dpToPx(14), UiUtils.dpToPx(12));
                mCommentContainer.setLayoutParams(commentParams);
            }
            // One-shot listener that removes itself on the player's next layout, so listeners do
            // not pile up across keyboard toggles.
            mPlayerContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight,
                                           int oldBottom) {
                    int y = oldTop - top;
                    int yb = oldBottom - bottom;
                    v.removeOnLayoutChangeListener(this);
                }
            });
        }
    }

    private BaseDanmakuParser createParser(InputStream stream) {

        // A null stream, which means no comments, gives a parser that yields an empty collection.
        if (stream == null) {
            return new BaseDanmakuParser() {
                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }
        // The stream goes through the loader chosen by TAG_ACFUN into an AcFunDanmakuParser. If
        // loading throws IllegalDataException, the error is printed and the parser is still built
        // from whatever data source the loader holds.
        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_ACFUN);
        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new AcFunDanmakuParser();
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;

    }

    private void addDanmaku(boolean islive) {
        // Adds the typed comment as a live right-to-left item. Returns without clearing the field
        // if the factory gives null or the view has been released.
        BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        // The text is taken before the field is cleared.
        danmaku.text = mEditComment.getText();
        mEditComment.setText(null);
        danmaku.padding = 5;
        danmaku.priority = 0; // 可能会被各种过滤器过滤并隐藏显示
        danmaku.isLive = islive;
        // Example: at an overlay time of 30000 ms the item is scheduled for 31200 ms.
        danmaku.time = mDanmakuView.getCurrentTime() + 1200;
        // The size scales with the display density minus 0.6. At density 3.0 that is 25 × 2.4 =
        // 60. The density is read from the screen's display metrics.
        danmaku.textSize = 25 * (getResources().getDisplayMetrics().density - 0.6f);
        danmaku.textColor = Color.RED;
        danmaku.textShadowColor = Color.WHITE;
        danmaku.borderColor = Color.GREEN;
        mDanmakuView.addDanmaku(danmaku);

    }


    /**
     * Set in onInitData; the gesture listener reads and sets the music stream through it.
     */
    private AudioManager mAudioManager;

    /**
     * Seek feedback panel, shown during a horizontal swipe and hidden on ACTION_UP.
     */
    private View mSeekTimecontainer;

    /**
     * Turns scroll events on the player into seek, brightness or volume changes. Its fields
     * persist across gestures, so pos and startVideo carry the seek position from one swipe to the
     * next.
     */
    public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * −1 means no gesture yet, so the first scroll event is always treated as a new gesture.
         */
        float downX = -1, downY = -1, moveX = -1, moveY = -1;

        float startX = -1, startY = -1;

        float tempVolume = 0;

        int startVolume = 0;

        int startVideo = 0;

        boolean isForward;

        /**
         * maxVideo is the video length in milliseconds; pos is the seek offset added to
         * startVideo.
         */
        int maxVideo, pos;

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // A new gesture is detected when e1 differs from the stored down point; only then are
            // the start volume, brightness and player size captured. Later events of the same
            // gesture just update moveX and moveY.
            if (downX == e1.getX() && downY == e1.getY()) {
                moveX = e2.getX();
                moveY = e2.getY();
            } else {
                //获取当前音量
                startVolume = mCurrentVolume = mAudioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);

                //获取当前亮度
                mStartBrightness = mCurrentBrightness = mBritnessBar.getProgress();

                //视频播放器大小
                videoWidth = mPlayerContainer.getMeasuredWidth();
                videoHeight = mPlayerContainer.getMeasuredHeight();
                // The seek runs up to the video's length, in ms, once the details have come.
                if (mVideoInfo != null) {
                    // Until the details arrive, maxVideo keeps its earlier value, 0 at first, so
                    // seeking clamps at 0.
                    maxVideo = (int) (Long.decode(mVideoInfo.duration) * 1000);
                }
                startX = downX = e1.getX();
                startY = downY = e1.getY();
                moveX = e2.getX();
                moveY = e2.getY();
            }
            // Distances are measured from the gesture's start point. X is positive to the right,
            // and Y is positive upward because screen y grows downward.
            float distanceMoveX = -startX + moveX, distanceMoveY = startY - moveY;
            //判断滑动方向，如果是水平方向则是控制进度条否则控制亮度或音量
            if (Math.abs(distanceMoveX) >= Math.abs(distanceMoveY) && !isVolumeControl) {
                // Ties go to seeking. Once a mode is chosen, the other flag blocks switching until
                // ACTION_UP.
                isVideoControl = true;
                // distanceX from GestureDetector is the previous x minus the current x, so a
                // negative value means the finger moved right. Each event moves one second
                // whatever its length, so ten rightward events add 10000 ms.
                if (distanceX < 0) {
                    pos += 1000;
                } else {
                    pos -= 1000;
                }
                // The icon changes only when the direction flips, which isForward tracks, so it is
                // not reloaded on every event.
                if (distanceX > 0 && !isForward) {
                    isForward = true;
                    mImageSeekTime.setImageDrawable(getResources().getDrawable(R.drawable.back_forward));
                } else if (distanceX < 0 && isForward) {
                    isForward = false;
                    mImageSeekTime.setImageDrawable(getResources().getDrawable(R.drawable.fast_forward));
                }
                currentVideo = startVideo + pos;
                // Clamping at 0 leaves both start and offset at zero. Clamping at maxVideo moves
                // the start to the end and zeroes the offset, so a reverse swipe counts down from
                // the end at once.
                if (currentVideo <= 0) {
                    currentVideo = 0;
                    startVideo = 0;
                    pos = -startVideo;
                } else if (currentVideo > maxVideo) {
                    currentVideo = maxVideo;
                    startVideo = maxVideo;
                    pos = maxVideo - startVideo;
                }
                //显示进度控制器
                if (mSeekTimecontainer.getVisibility() != View.VISIBLE) {
                    mSeekTimecontainer.setVisibility(View.VISIBLE);
                    stopPlayerControlAnim();
                }
                //设置进度
                mTextSeekTime.setText(String.format("%s/%s", DateUtils.formatDate(currentVideo, "mm:ss"), DateUtils.formatDate(maxVideo, "mm:ss")));

            } else if (Math.abs(distanceMoveX) < Math.abs(distanceMoveY) && !isVideoControl) {
                // Vertical swipes adjust brightness on the left part and volume on the right part.
                // A 40 px band around the centre changes nothing but still locks the mode.
                isVolumeControl = true;
                //开始为亮度控制值
                if (downX < (videoWidth / 2) - 20) {
                    stopPlayerControlAnim();
                    // Example: start 128, videoHeight 600 and a 300 px upward swipe give 128 + 300
                    // × 255 / 600 = 128 + 127 = 255. The float distance is cut to an int before
                    // the multiplication.
                    mCurrentBrightness = mStartBrightness
                            + (((int) distanceMoveY * 255) / videoHeight);
                    // Clamped to 1–255. At a bound, the start value and startY are re-anchored to
                    // this point so that a reverse swipe responds at once.
                    if (mCurrentBrightness < 1) {
                        mCurrentBrightness = 1;
                        mStartBrightness = mCurrentBrightness;
                        startY = e2.getY();
                    } else if (mCurrentBrightness > 255) {
                        mCurrentBrightness = 255;
                        mStartBrightness = mCurrentBrightness;
                        startY = e2.getY();
                    }
                    mBritnessBar.setProgress(mCurrentBrightness);
                    mLightContainer.setVisibility(View.VISIBLE);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // The window brightness uses a 0–1 scale, so 255 gives 1.0 and 128 gives about
                    // 0.5.
                    lp.screenBrightness = Float.valueOf(mCurrentBrightness / 255f);
                    getWindow().setAttributes(lp);
                    // Writing the system setting may be refused, for instance without permission
                    // to write settings. The exception is printed, and the window-level change
                    // still holds.
                    try {
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, mCurrentBrightness);
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                    // Queues the brightness panel's hide for 2 s after this event.
                    handler.sendEmptyMessageDelayed(4, 2000L);
                } else if (downX > (videoWidth / 2) + 20) {
                    stopPlayerControlAnim();
                    // Example: max 15, start 7, videoHeight 600 and a 200 px upward swipe give 7 +
                    // 200 × 15 / 600 = 12. The result is clamped to 0–max with the same
                    // re-anchoring as brightness.
                    mCurrentVolume = startVolume
                            + (((int) distanceMoveY * mMaxVolume) / videoHeight);
                    if (mCurrentVolume < 0) {
                        mCurrentVolume = 0;
                        startVolume = 0;
                        startY = e2.getY();
                    } else if (mCurrentVolume > mMaxVolume) {
                        mCurrentVolume = mMaxVolume;
                        startVolume = mMaxVolume;
                        startY = e2.getY();
                    }
                    mVolumeBar.setProgress(mCurrentVolume);
                    mVolumeContainer.setVisibility(View.VISIBLE);
                    // Flag 0 sets the level without showing the system volume UI; this screen
                    // shows its own panel instead.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume,
                            0);
                    handler.sendEmptyMessageDelayed(3, 2000L);
                }
            }
            // Returns false; the touch listener already consumes the events.
            return false;
        }

        private void stopPlayerControlAnim() {

        }
    }


}

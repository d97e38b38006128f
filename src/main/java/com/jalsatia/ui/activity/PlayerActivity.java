/*
 * Shows one video's detail page and plays the video under a layer of scrolling comments (the
 * danmaku view). onCreate reads the video id, binds views, builds the animations and the overlay
 * settings, then sends three requests (detail, recommendations and comments) whose completion
 * callbacks share mCompleteCount to hide the progress indicator once all three have finished.
 * Tapping start checks the network type, and opens the player area with a circular reveal whose
 * end lazily creates the GiraffePlayer, plays the URL and prepares the overlay with the parser
 * built from the fetched comments. Player callbacks keep the overlay in step with playback and add
 * watched milliseconds to mPlayTime, which is reported and reset on completion, error and closing.
 * Like, follow and comment actions need a login, refresh the user's state through checkFavorite,
 * and resume after login through onActivityResult.
 */
package com.jalsatia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.bean.jsbean.ShareContent;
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
import com.jalsatia.ui2.dialog.AppShareDialog;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.CommandUtils;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.JsonUtils;
import com.jalsatia.utils.StatisticsUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.ToastUtils;
import com.jalsatia.utils.UiUtils;
import com.joshdholtz.sentry.Sentry;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.AcFunDanmakuParser;

import tcking.github.com.giraffeplayer.GiraffePlayer;

/**
 * Every registered button is routed to onClick, and the layout-change callback of
 * mPlayerFullContainer is used to notice the soft keyboard opening and closing in portrait.
 */
public class PlayerActivity extends BaseActivity implements View.OnClickListener,View.OnLayoutChangeListener {
  /**
   * These three request codes go to LoginActivity.invokeForResult and come back in
   * onActivityResult, which uses them to resume the comment, like or follow action that needed the
   * login.
   */
  private static final int REQUEST_COMMENT = 10;
  private static final int REQUEST_LIKE = 12;
  private static final int REQUEST_FOLLOW=11;

  /**
   * Shown in portrait and hidden in landscape by onConfigurationChanged.
   */
  private RelativeLayout mDanmuContainer;   // for comment input
  /**
   * The same context is passed to prepare in startDanmuAnim, and its danmaku factory creates the
   * items that addDanmaku inserts.
   */
  private DanmakuContext mContext;
  /**
   * Assigned only when the comments response arrives; addDanmaku falls back to the display density
   * of the resources while it is still null.
   */
  private BaseDanmakuParser mParser;
  private IDanmakuView mDanmakuView;

  private SimpleDraweeView mImageTvShow;
  private TextView mTextDescTitle;
  private TextView mTextDescTime;
  private TextView mTextDescContent;
  private TextView mTextCommendTitle;
  private TextView mTextCommendDes;
  private TextView mTextCommentCount;
  private SimpleDraweeView mImageHead;
  private ListView mListViewCommend;
  private ListView mListViewComment;

  private RelativeLayout mPlayerContainer;
  private RelativeLayout mPlayerAnimContainer;
  private RevealFrameLayout mPlayerFullContainer;
  private TVCommendAdapter mCommendAdapter;
  private TVCommentAdapter mCommentAdapter;
  /**
   * Stays null until the detail response arrives; share, channel and follow actions check it
   * before using it.
   */
  private TVDetailInfo mVideoInfo;
  private View mBtnStart;
  private View mBtnFavorite;
  private View mBtnShare;
  private Button mBtnComment;
  private EditText mEditComment;
  private RadioButton mBtnFollow;
  private RadioButton mTextFavorite;
  private View mImageBack;
  private RelativeLayout mCommentContainer;
  private View mBtnDanmu;
  /**
   * Holds -1 when the intent carried no "videoId" extra; checkFavorite returns early for that
   * value.
   */
  private int mVideoId;
  private View mBtnBack;
  private ImageView mBtnBackTb;
  private View mShareContainer;
  private RadioButton mBtnFavoritePlayer;
  private View mBtnSharePlayer;
  private ImageView mImagePlayer;
  private View mTitleBarContainer;
  private TextView mTextTitleTb;
  private RadioButton mBtnFavoriteTb;
  private ImageView mBtnShareTB;
  private ObservableScrollView mScrollView;
  private View mBtnChannel;
  private View mComentListContainer;
  /**
   * Null until the detail response; the start and overlay buttons do nothing while it is null.
   */
  private String mVideoUrl;
  /**
   * Created lazily at the end of the reveal animation and destroyed and set to null on a playback
   * error and in onDestroy, which is why every use checks it for null first.
   */
  private GiraffePlayer player;
  private TranslateAnimation mAnimIn;
  private TranslateAnimation mAnimOut;
  private AlphaAnimation mAnimPlayIn;
  private AlphaAnimation mAnimPlayOut;
  private TextView mTextVideoTitle;
  private TextView mTextVideoAuth;
  private View mFullVideoInfoContainer;
  /**
   * Written only in onConfigurationChanged; until the first change it keeps 0, which
   * onLayoutChange treats as "not landscape".
   */
  private int mOrientation;
  /**
   * Filled on the first switch to landscape and reused on every later switch.
   */
  private int mLandscapeHeight = 0;
  /**
   * mCurrentInput is whether the keyboard looks open in the latest layout pass, mBeforeInput the
   * state last acted on; the layouts are only rewritten when the two differ.
   */
  private boolean mCurrentInput = false;
  private boolean mBeforeInput = false;
  /**
   * Set to true while a comment post is in flight and back to false on its response or its error.
   */
  private boolean isComment = false;

  /**
   * onCreate reads the same "videoId" key with a default of -1.
   */
  public static void invoke(Context context, int videoId) {
    Intent intent = new Intent(context, PlayerActivity.class);
    intent.putExtra("videoId", videoId);
    context.startActivity(intent);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {

    // The stored orientation is what onLayoutChange checks to skip keyboard handling in landscape.
    mOrientation = newConfig.orientation;
    RelativeLayout.LayoutParams containerParams = null;
    // The keyboard is dismissed before the layout swap so the comment field does not keep it open
    // across the orientation change.
    mInputmm.hideSoftInputFromWindow(mEditComment.getWindowToken(), 0);
    // Portrait restores the fixed-height player anchored to the bottom with a 261dp bottom margin,
    // the same values onLayoutChange restores when the keyboard closes.
    if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
      mDanmuContainer.setVisibility(View.VISIBLE);
      mBtnBack.setVisibility(View.VISIBLE);
      mFullVideoInfoContainer.setVisibility(View.GONE);
      mShareContainer.setPadding(0, 0, 0, 0);
      containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.tv_item_height));
      containerParams.setMargins(0, 0, 0, UiUtils.dpToPx(261));
      containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      if (mDanmakuView != null) {
        // The overlay resumes only when it has been prepared and the player is actually playing,
        // so a paused video does not get moving comments.
        if(mDanmakuView.isPrepared() && player != null && player.isPlaying()){
          mDanmakuView.resume();
        }
      }
    } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
      // Comments are paused in landscape and resumed on return to portrait while the video plays.
      if (mDanmakuView != null) {
        if(mDanmakuView.isPrepared()){
          mDanmakuView.pause();
        }
      }
      // The metrics are read while already in landscape, so heightPixels holds the short side of
      // the screen, which becomes the player height.
      if (mLandscapeHeight == 0) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        mLandscapeHeight = dm.heightPixels;
      }
      // In landscape the share buttons get 7dp of top padding and right padding equal to the
      // navigation bar height so they clear the bar.
      mShareContainer.setPadding(0, UiUtils.dpToPx(7), UiUtils.getNavigationBarHeight(JalsaTiaApplication.getInstance()), 0);
      containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLandscapeHeight);
      containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      containerParams.setMargins(0, 0, 0, 0);
      mFullVideoInfoContainer.setVisibility(View.VISIBLE);
      mDanmuContainer.setVisibility(View.GONE);
      mBtnBack.setVisibility(View.GONE);
    }

    // If neither branch matched, containerParams is still null when it reaches this call.
    mPlayerContainer.setLayoutParams(containerParams);
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tv_player, true);
    // A missing extra yields -1; finish() only schedules the close, so the bind, init and register
    // calls below still run in that case.
    mVideoId = getIntent().getIntExtra("videoId", -1);
    if (mVideoId == -1) {
      ToastUtils.showBottomToastAtShortTime(R.string.not_exist_video);
      finish();
    }
    // The order matters: onInitData and onRegistAction use the views that onBindView looks up.
    onBindView();
    onInitData();
    onRegistAction();
  }

  /**
   * Counts completed requests among detail, recommendations and comments; each completion callback
   * increments it and hides the progress indicator once it reaches 3.
   */
  private int mCompleteCount = 0;
  /**
   * Looks up every view and attaches the two list adapters; nothing here starts work.
   */
  public void onBindView() {
    mBtnStart = findViewById(R.id.btn_start_tv);
    mPlayerContainer = (RelativeLayout) findViewById(R.id.relative_player_container);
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
    // Making the lists unfocusable keeps them from taking focus inside the scroll view that holds
    // them.
    mListViewCommend.setFocusable(false);
    mListViewComment.setFocusable(false);
    mPlayerFullContainer = (RevealFrameLayout) findViewById(R.id.relative_player_full_container);
    mPlayerAnimContainer = (RelativeLayout) findViewById(R.id.relative_player_anim_container);
    mBtnFavorite = findViewById(R.id.btn_favorite);
    mBtnShare = findViewById(R.id.btn_share);
    mBtnComment = (Button) findViewById(R.id.btn_comment);
    mEditComment = (EditText) findViewById(R.id.edit_comment);
    mBtnFollow = (RadioButton) findViewById(R.id.btn_follow);
    mTextFavorite = (RadioButton) findViewById(R.id.text_favorite);
    mImageBack = findViewById(R.id.image_back);
    mBtnDanmu = findViewById(R.id.btn_danmu);
    mBtnBack = findViewById(R.id.btn_player_back);
    mDanmuContainer = (RelativeLayout) findViewById(R.id.relative_comment_container);
    mCommentContainer = (RelativeLayout) findViewById(R.id.comment_container);
    mComentListContainer = findViewById(R.id.comment_list_container);

    mShareContainer = findViewById(R.id.player_share_container);
    mBtnFavoritePlayer = (RadioButton) findViewById(R.id.btn_like_player);
    mBtnSharePlayer = findViewById(R.id.btn_share_player);
    mImagePlayer = (ImageView) findViewById(R.id.btn_play_pause);
    mFullVideoInfoContainer = findViewById(R.id.video_info_container);
    mTextVideoTitle = (TextView) findViewById(R.id.text_video_title);
    mTextVideoAuth = (TextView) findViewById(R.id.text_video_auth);
    mTitleBarContainer = findViewById(R.id.title_bar);
    mTextTitleTb = (TextView) findViewById(R.id.text_title_tb);
    mBtnFavoriteTb = (RadioButton) findViewById(R.id.btn_like_player_tb);
    mBtnShareTB = (ImageView) findViewById(R.id.btn_share_player_tb);
    mBtnBackTb = (ImageView) findViewById(R.id.image_back_title_tb);
    mScrollView = (ObservableScrollView) findViewById(R.id.tv_detail_scroll);
    mBtnChannel = findViewById(R.id.btn_channel_container);
  }

  public void onInitData() {
    // mAnimIn slides a view down from one own height above its place to its place, and mAnimOut
    // does the reverse, each in 500 ms.
    mAnimIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    mAnimIn.setDuration(500);
    mAnimOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
    mAnimOut.setDuration(500);

    mAnimPlayIn = new AlphaAnimation(0, 1);
    mAnimPlayIn.setDuration(500);
    mAnimPlayOut = new AlphaAnimation(1, 0);
    mAnimPlayOut.setDuration(500);

    // The share container becomes visible when the slide-in starts and is hidden only after the
    // slide-out ends, so it stays visible during both animations.
    mAnimIn.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        mShareContainer.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    mAnimOut.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        mShareContainer.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    // The play/pause image is hidden after the fade-out ends and shown as the fade-in starts, so
    // it is visible throughout both fades.
    mAnimPlayOut.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        mImagePlayer.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    mAnimPlayIn.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        mImagePlayer.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });

    HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
    maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行
    // 设置是否禁止重叠
    HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
    // The true values are passed to preventOverlapping for the right-to-left scrolling type and
    // the fixed-top type.
    overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
    overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

    mContext = DanmakuContext.create();
    // The overlay draws text with a stroke of width 3, merges duplicate texts, scrolls at 1.2
    // times the default speed and scales text to 0.8.
    mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(true).setScrollSpeedFactor(1.2f).setScaleTextSize(0.8f)
        .setMaximumLines(maxLinesPair)
        .preventOverlapping(overlappingEnablePair);

    mBtnStart.setOnClickListener(this);
    mBtnStart.setVisibility(View.VISIBLE);
    // The progress indicator started here is hidden by whichever of the three requests below
    // completes third.
    startProgress();
    getVideoInfo();
    requestRecommends();
    requestBarrages();
    // Used by onConfigurationChanged and by the comment response to hide the keyboard.
    mInputmm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
  }

  /**
   * Becomes true after the first play(url); later reveals then call player.onResume instead of
   * playing again. It is reset on a playback error, since the player is destroyed then.
   */
  private boolean mIsPlayBefore;
  /**
   * Time the detail response arrived, sent as "url_time" in the error report.
   */
  private long mStartTime;
  /**
   * Reset to 0 on completion and at each reveal, and sent as "try_play_times" in the error report.
   */
  private int mTryPlayTimes = 0;
  /**
   * Accumulated milliseconds of actual watching, built from intervals that start at
   * mLastStartTime; it is reported through StatisticsUtils.countTvPlay and reset on completion,
   * error and closing the player.
   */
  private long mPlayTime = 0L;
  /**
   * True between buffering start and end; the interval up to the buffering start was already
   * added, so the error handler skips adding it again.
   */
  private boolean mBuffering = false;

  /**
   * Creates the player and attaches the completion, info, error and play/pause callbacks that keep
   * the watch time and the overlay in step with playback.
   */
  private void initPlayer() {
    player = new GiraffePlayer(this);
    player.onComplete(new Runnable() {
      @Override
      public void run() {
        mTryPlayTimes = 0;
        // The open interval is closed before reporting: with mLastStartTime at 10000 and
        // completion at 70000, 60000 ms are added.
        mPlayTime = mPlayTime + (System.currentTimeMillis() - mLastStartTime);
        StatisticsUtils.countTvPlay(mPlayTime, String.valueOf(mVideoId));
        mPlayTime = 0;
        if (mDanmakuView != null) {
          if(mDanmakuView.isPrepared()){
            mDanmakuView.pause();
          }
        }
      }
    }).onInfo(new GiraffePlayer.OnInfoListener() {
      @Override
      public void onInfo(int what, int extra) {
        switch (what) {
          case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            // Buffering start closes the current interval; buffering end opens a new one by moving
            // mLastStartTime, so waiting time is not counted.
            mPlayTime = mPlayTime + (System.currentTimeMillis() - mLastStartTime);
            mBuffering = true;
            break;
          case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            mLastStartTime = System.currentTimeMillis();
            mBuffering = false;
            break;
        }
      }
    }).onError(new GiraffePlayer.OnErrorListener() {
      @Override
      public void onError(int what, int extra) {
        // The persisted error count is read, then stored incremented; the incremented value is
        // what goes into the report.
        int errorTimes = UserPreferenceHelper.getTvPlayErrorTimes();
        // Seconds are taken before the current interval is added below, so with 45000 ms already
        // stored this is 45.0 and excludes the interval that ended in the error.
        float playTime = mPlayTime / 1000f;
        UserPreferenceHelper.setTvPlayErrorTimes(++errorTimes);
        if (!mBuffering) {
          mPlayTime = mPlayTime + (System.currentTimeMillis() - mLastStartTime);
        }
        mBuffering = false;
        StatisticsUtils.countTvPlay(mPlayTime, String.valueOf(mVideoId));
        mPlayTime = 0;
        String error = "未指定错误!";
        switch (what) {
          case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
            error = "The video is streamed and its container is not valid for progressive playback i.e the video's index (e.g moov atom) is not at the start of the file.";
            break;
          case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            error = "Media server died. ";
            break;
          case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            error = "Unspecified media player error.";
            break;
          case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
            error = "Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.";
            break;
          case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
            error = "Some operation takes too long to complete, usually more than 3-5 seconds.";
            break;
          case MediaPlayer.MEDIA_ERROR_IO:
            error = "File or network related operation errors.";
            break;
          case MediaPlayer.MEDIA_ERROR_MALFORMED:
            error = " Bitstream is not conforming to the related coding standard or file spec.";
            break;
          case Integer.MIN_VALUE:
            error = "Unspecified low-level system error. This value originated from UNKNOWN_ERROR in system/core/include/utils/Errors.h";
            break;
        }
        final Map<String, String> phoneInfo = new HashMap<>();
        phoneInfo.put("video_id", String.valueOf(mVideoId));
        phoneInfo.put("video_url", mVideoUrl);
        phoneInfo.put("url_time", new Date(mStartTime).toString());
        phoneInfo.put("location", "lo:" +UserPreferenceHelper.getLongitude() + ";la:" + UserPreferenceHelper.getLatitude());
        phoneInfo.put("network", String.valueOf(AndroidUtils.getNetworkType()));
        // "play_time" first holds the persisted total play count; it is replaced with the seconds
        // value below only when that value is above zero.
        phoneInfo.put("play_time", UserPreferenceHelper.getTvPlayTimes() + "");
        phoneInfo.put("play_error_time", errorTimes + "");
        phoneInfo.put("try_play_times", mTryPlayTimes + "");
        phoneInfo.put("telephone", AndroidUtils.getPhoneNO());
        // The broken player is destroyed and cleared, and mIsPlayBefore is reset so the next
        // reveal builds a fresh player and calls play again.
        player.onDestroy();
        player = null;
        mIsPlayBefore = false;
        if (playTime > 0) {
          phoneInfo.put("play_time", String.valueOf(playTime));
        }

        // Final copies are needed because the ping callback below reads them after this method has
        // returned.
        final String finalError = error;
        final int finalWhat = what;
        final int finalExtra = extra;

        List<String> ips = new ArrayList<>();
        ips.add("s3.cn-north-1.amazonaws.com.cn");
        // A ping result is collected first and attached as the extras of a Sentry event, whose
        // exception text is the JSON of the device map and whose message carries the what/extra
        // codes with the matched description.
        CommandUtils.execPing(ips, new CommandUtils.PingCompleteListener() {
          @Override
          public void onPingComplete(Map<String, String> result) {
            Sentry.captureEvent(new Sentry.SentryEventBuilder().setExtra(result).
                setException(new Exception(JsonUtils.toJson(phoneInfo))).
                setMessage("Can`t play the video! error code is what  " + finalWhat + ":" + finalError + " ; extra " + finalExtra)
                .setCulprit("Video Player").setTimestamp(System.currentTimeMillis()));
          }
        });
        if (mDanmakuView != null) {
          if(mDanmakuView.isPrepared()){
            // On error the overlay is stopped rather than paused, unlike completion and pause.
            mDanmakuView.stop();
          }
        }
        Toast.makeText(getApplicationContext(), "video play error", Toast.LENGTH_SHORT).show();
      }
    });
    player.setOnPlayPause(new GiraffePlayer.PlayPauseListener() {
      @Override
      public void onStartPlay() {
        // Each play start opens a new watch interval.
        mLastStartTime = System.currentTimeMillis();
        if (mDanmakuView != null) {
          if (mDanmakuView.isPrepared()) {
            // A paused overlay is resumed; one that is prepared but not paused is started, which
            // covers the first start after prepare.
            if (mDanmakuView.isPaused()) {
              mDanmakuView.resume();
            } else {
              mDanmakuView.start();
            }
          }
        }
      }

      @Override
      public void onPausePlay() {
        // Pausing closes the current interval into mPlayTime.
        mPlayTime = mPlayTime + (System.currentTimeMillis() - mLastStartTime);
        if (mDanmakuView != null) {
          if (mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
          }
        }
      }
    });

  }

  /**
   * Start time of the currently open watch interval; set on play start and buffering end, read
   * whenever an interval is closed.
   */
  private long mLastStartTime;

  /**
   * Turns the comments into a JSON array of Danmu objects for the loader in createParser,
   * returning null for a null or empty list so createParser falls back to an empty parser.
   */
  private InputStream createComment(List<Comment> list) {
    ByteArrayInputStream baos = null;
    if (list != null && list.size() > 0) {
      List<Danmu> danmus = new ArrayList<>();
      for (int i = 0; i < list.size(); i++) {
        Danmu d = new Danmu();
        // Only the first field varies, as (i / 4) * 5 with integer division: indices 0 to 3 give
        // 0, 4 to 7 give 5 and 8 gives 10. The remaining fields are the same for every item.
        d.c = ((i / 4) * 5) + ",16777215,1,25,325344,1376043241";
        d.m = list.get(i).content;
        danmus.add(d);
      }
      String jsonStr = JsonUtils.toJson(danmus);
      // getBytes uses the platform default charset, which the loader then reads back.
      byte[] buf = jsonStr.getBytes();
      baos = new ByteArrayInputStream(buf);
    }
    return baos;
  }


  /**
   * Loads recommended channels and topics for this video into the recommendation list; a null
   * response leaves the list as it was.
   */
  private void requestRecommends() {
    UrlBuilder urlBuilder = new UrlBuilder(String.format(ApiManageHelper.GET_VIDEO_RECOMMENDS, mVideoId));
    urlBuilder.addParams("expand", "topic,channel");
    Type type = (new TypeToken<ArrayList<Commend>>() {
    }).getType();
    HttpRequest<ArrayList<Commend>> httpRequest = new HttpRequest<>(urlBuilder.builder(), "GET", type, new BaseErrorListener(), new HttpRequest.ResponseListener<ArrayList<Commend>>() {

      @Override
      public void onResponse(ArrayList<Commend> o, int pagerCount) {
        if (o != null) {
          mCommendAdapter.setList(o);
        }
      }
    });
    // This is the only one of the three page requests with setCache; its completion still counts
    // toward hiding the progress indicator.
    httpRequest.setCache().setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
      @Override
      public void onComplete() {
        mCompleteCount++;
        if (mCompleteCount >= 3) {
          stopProgress();
        }
      }
    }).executeRequest();
  }

  private ArrayList<Comment> mCommentList;

  /**
   * Loads the video's comments, which feed both the comment list and the overlay parser used when
   * playback starts.
   */
  private void requestBarrages() {
    UrlBuilder urlBuilder = new UrlBuilder(String.format(ApiManageHelper.GET_VIDEO_BARRAGES, mVideoId));
    urlBuilder.addParams("expand", "userDetail");
    Type type = (new TypeToken<ArrayList<Comment>>() {
    }).getType();
    HttpRequest<ArrayList<Comment>> http = new HttpRequest<>(urlBuilder.builder(), "GET", type, new BaseErrorListener(), new HttpRequest.ResponseListener<ArrayList<Comment>>() {
      @Override
      public void onResponse(ArrayList<Comment> o, int pagerCount) {
        if (o != null) {
          mCommentList = o;
          mTextCommentCount.setText(String.format(getResources().getString(R.string.comment), o.size()));
          // The parser must exist before the reveal prepares the overlay; a response that arrives
          // later leaves an earlier prepare without it.
          mParser = createParser(createComment(o));
          // The list shows at most the first 20 comments: 35 comments give subList(0, 20), 7 give
          // all 7. subList is a view over mCommentList, not a copy.
          mCommentAdapter.setList(mCommentList.subList(0, mCommentList.size() > 20 ? 20 : mCommentList.size()));
          if(o.size() > 0){
            mComentListContainer.setVisibility(View.VISIBLE);
          }else{
            mComentListContainer.setVisibility(View.GONE);
          }
        }
      }
    });
    http.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
      @Override
      public void onComplete() {
        mCompleteCount++;
        if (mCompleteCount >= 3) {
          stopProgress();
        }
      }
    }).setShowProgress(false).executeRequest();
  }


  /**
   * Fetches the video detail with its channel expanded; it is the source of the play URL, the
   * share content and the channel id used for following.
   */
  private void getVideoInfo() {
    UrlBuilder urlBuilder = new UrlBuilder(String.format(ApiManageHelper.GET_VIDEOS_DETAIL, mVideoId));
    urlBuilder.addParams("expand", "channel");
    HttpRequest<TVDetailInfo> tvRequest = new HttpRequest<>(urlBuilder.builder(), "GET", TVDetailInfo.class, new BaseErrorListener(), new HttpRequest.ResponseListener<TVDetailInfo>() {
      @Override
      public void onResponse(TVDetailInfo o, int pagerCount) {
        if (o != null) {
          // The views are filled only while mVideoInfo is still null, so a later response would
          // replace the stored info without refilling them.
          if (mVideoInfo == null) {
            mVideoUrl = o.detail.playUrl;
            mStartTime = System.currentTimeMillis();
            // The cover is requested at five sixths of the screen width, so 1080 px gives 900; the
            // avatar below uses a tenth, 108.
            int width = UiUtils.SCREEN_WIDTH_PIXELS * 5 / 6;
            mImageTvShow.setImageURI(ImageUtils.getQiniuResizeUri(o.frontCover, width));
            mTextDescTitle.setText(o.title);
            // The duration string is decoded with Long.decode, which also accepts 0x hex and
            // leading-zero octal forms, then multiplied by 1000 to get milliseconds for
            // formatting.
            mTextDescTime.setText("Time " + DateUtils.formatDate(Long.decode(o.duration) * 1000, "mm’ss"));
            if (o.detail.content != null) {
              mTextDescContent.setText(Html.fromHtml(o.detail.content).toString().trim());
            }
            mTextCommendTitle.setText(o.channel.getName());
            mTextCommendDes.setText(o.channel.getDescription());
            int avatarSize = UiUtils.SCREEN_WIDTH_PIXELS / 10;
            mImageHead.setImageURI(ImageUtils.getQiniuResizeUri(o.channel.getAvatar(), avatarSize));
            mTextVideoTitle.setText(o.title);
            mTextTitleTb.setText(o.title);
            mTextVideoAuth.setText(o.channel.getName());
          }
          mVideoInfo = o;
          // Mode 0 only syncs the like and follow buttons with the server once the channel id is
          // known.
          checkFavorite(0);
        }
      }
    });
    tvRequest.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
      @Override
      public void onComplete() {
        mCompleteCount++;
        if (mCompleteCount >= 3) {
          stopProgress();
        }
      }
    }).executeRequest();
  }

  /**
   * Connects every button to onClick and sets up the scroll-driven title bar, the comment field
   * watcher, the keyboard-detecting layout listener and the overlay callbacks.
   */
  public void onRegistAction() {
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
    mPlayerAnimContainer.setOnClickListener(this);
    mScrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
      @Override
      public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The title bar fades in as the share button rises past a 56dp band: with 56dp as 168 px,
        // a window y of 84 gives alpha 0.5, y of 200 gives a negative value clamped to 0 (bar
        // hidden), and y of -10 is clamped to 1.
        int[] sLocation = new int[2];
        int height = UiUtils.dpToPx(56);
        mBtnShare.getLocationInWindow(sLocation);
        if (sLocation[1] < height) {
          mTitleBarContainer.setVisibility(View.VISIBLE);
        } else {
          mTitleBarContainer.setVisibility(View.GONE);
        }
        float alpha = (float) (height - sLocation[1]) / (float) height;
        if (alpha > 1) {
          alpha = 1;
        } else if (alpha < 0) {
          alpha = 0;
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
        // The send button is enabled only while the field holds non-blank text.
        if (mEditComment.getText() == null || mEditComment.getText().toString().trim().isEmpty()) {
          mBtnComment.setEnabled(false);
        } else {
          mBtnComment.setEnabled(true);
        }
      }
    });

    // Layout changes of the full player container are what onLayoutChange uses to notice the
    // keyboard.
    mPlayerFullContainer.addOnLayoutChangeListener(this);
    if (mDanmakuView != null) {
      mDanmakuView.setCallback(new DrawHandler.Callback() {
        @Override
        public void updateTimer(DanmakuTimer timer) {

        }

        @Override
        public void drawingFinished() {
          // When the overlay has drawn everything, it seeks back to 0 so the comments loop from
          // the start.
          if(mDanmakuView != null && mDanmakuView.isPrepared()){
            mDanmakuView.seekTo((long) 0);
          }
        }

        @Override
        public void danmakuShown(BaseDanmaku danmaku) {
        }

        @Override
        public void prepared() {
          // The overlay starts as soon as parsing finishes.
          mDanmakuView.start();

        }
      });
      mDanmakuView.showFPS(false);
      mDanmakuView.enableDanmakuDrawingCache(true);
    }

  }

  /**
   * False on the first onResume, which only sets it; after that, each pause releases list and
   * cover images and each resume reloads them. finish() clears it so closing the page skips the
   * release.
   */
  private boolean shouldClear = false;

  @Override
  public void finish() {
    shouldClear = false;
    super.finish();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Playback is paused whenever the page leaves the foreground; onResume resumes it only if the
    // player area is still open.
    if (player != null) {
      if (player.isPlaying()) {
        player.onPause();
      }
    }
    if(shouldClear){
      if(mCommendAdapter != null){
        mCommendAdapter.showImage(false);
      }
      // The comment adapter is touched only when it has items.
      if(mCommentAdapter != null && mCommentAdapter.getCount() >0){
        mCommentAdapter.showImage(false);
      }
      if(mVideoInfo != null && !TextUtils.isEmpty(mVideoInfo.frontCover)){
        mImageTvShow.setImageURI(null);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The flag is set on every resume and cleared in onDestroy.
    UserPreferenceHelper.setIsFullScreen(true);
    // Every resume counts as one detail view of this video.
    StatisticsUtils.countDetailView("tv", String.valueOf(mVideoId));
    if (player != null) {
      if (mVideoUrl != null) {
        // The player resumes only when it exists, a URL is known and the player area is open, so a
        // closed player stays paused.
        if (mPlayerFullContainer.getVisibility() == View.VISIBLE) {
          player.onResume();
        }
      }
    }

    if(shouldClear){
      if(mCommendAdapter !=null){
        mCommendAdapter.showImage(true);
      }
      if(mCommentAdapter != null && mCommentAdapter.getCount() > 0){
        mCommentAdapter.showImage(true);
      }
      if(mVideoInfo != null && !TextUtils.isEmpty(mVideoInfo.frontCover)){
        int width = UiUtils.SCREEN_WIDTH_PIXELS * 5 / 6;
        mImageTvShow.setImageURI(ImageUtils.getQiniuResizeUri(mVideoInfo.frontCover, width));
      }
    }else{
      shouldClear = true;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The overlay view holds drawing resources that must be released; the player is destroyed for
    // the same reason.
    if (mDanmakuView != null) {
      // dont forget release!
      mDanmakuView.release();
      mDanmakuView = null;
    }
    if (player != null) {
      player.onDestroy();
      player = null;
    }
    // Nulling the adapters makes the null checks in onPause and onResume skip them if those run
    // later.
    mCommendAdapter = null;
    mCommentAdapter = null;
    UserPreferenceHelper.setIsFullScreen(false);
  }

  /**
   * Back goes through four cases: with no player, release and leave; in landscape, toggle the
   * player's full-screen state; in portrait with the player area open, close it with the reverse
   * reveal; otherwise release and leave.
   */
  @Override
  public void onBackPressed() {
    if (player == null) {
      if (mDanmakuView != null) {
        // dont forget release!
        mDanmakuView.release();
        mDanmakuView = null;
      }
      super.onBackPressed();
    } else {
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        player.toggleFullScreen();
      } else {
        if (mPlayerFullContainer.getVisibility() == View.VISIBLE) {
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
    }
  }

  private AppShareDialog mShareDialog;

  /**
   * Needs the detail loaded; the description falls back to the title when the detail has no
   * content.
   */
  private void showShare() {
    if (mVideoInfo != null && mVideoInfo.detail != null) {
      ShareContent shareContent = new ShareContent();
      shareContent.setAvatar(mVideoInfo.frontCover);
      shareContent.setLink(mVideoInfo.detail.shareLink);
      shareContent.setTitle(mVideoInfo.title);
      shareContent.setDescription(mVideoInfo.detail.content != null ? mVideoInfo.detail.content : mVideoInfo.title);
      // The dialog is built once with the content of the first call and reused afterwards.
      if (mShareDialog == null) {
        mShareDialog = new AppShareDialog(this, shareContent);
      }
      mShareDialog.show();
      StatisticsUtils.countShare("tv", String.valueOf(mVideoId));
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Four like buttons share one path: network check, then login, then checkFavorite(1), which
      // refreshes the state from the server before toggling.
      case R.id.btn_favorite:
      case R.id.text_favorite:
      case R.id.btn_like_player:
      case R.id.btn_like_player_tb:
        if (!AndroidUtils.isNetworkConnected()) {
          ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
        } else {
          if (UserPreferenceHelper.needLogin()) {
            LoginActivity.invokeForResult(this, REQUEST_LIKE);
          } else {
            checkFavorite(1);
          }
        }
        break;
      case R.id.btn_share:
      case R.id.btn_share_player:
      case R.id.btn_share_player_tb:
        if (mVideoInfo != null) {
          showShare();
        }
        break;
      case R.id.btn_follow:
        if (!AndroidUtils.isNetworkConnected()) {
          ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
        } else {
          if (UserPreferenceHelper.needLogin()) {
            LoginActivity.invokeForResult(this, REQUEST_FOLLOW);
          } else {
            checkFavorite(2);
          }
        }
        break;
      case R.id.btn_comment:
        if (!AndroidUtils.isNetworkConnected()) {
          ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
        } else {
          // The text is checked before the login step so an empty comment never leads to the login
          // screen.
          if (mEditComment.getText() == null || mEditComment.getText().toString().trim().length() == 0) {
            ToastUtils.showBottomToastAtShortTime(R.string.no_content);
          } else {
            if (UserPreferenceHelper.needLogin()) {
              LoginActivity.invokeForResult(this, REQUEST_COMMENT);
            } else {
              addComment();
            }

          }
        }
        break;

      case R.id.image_back:
      case R.id.image_back_title_tb:
        finish();
        break;

      case R.id.btn_start_tv:
      case R.id.btn_danmu:
        if (mVideoUrl != null) {
          // Type 0 shows the no-network toast, 1 plays at once, and any other value first asks for
          // confirmation in the dialog whose text is R.string.not_wifi.
          switch (AndroidUtils.getNetworkType()) {
            case 0:
              ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
              break;
            case 1:
              startPlay();
              break;
            default:
              if (mTipsDialog == null) {
                initWifiPlayDialog();
              }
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
        onBackPressed();
        break;
    }
  }

  private TipsDialog mTipsDialog;

  /**
   * Built once on first need; confirming starts playback and cancelling does nothing.
   */
  private void initWifiPlayDialog() {
    mTipsDialog = new TipsDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    mTipsDialog.setContent(getResources().getString(R.string.not_wifi));
    mTipsDialog.setImage(R.drawable.celluar_icon);
    mTipsDialog.setBtnCancelText(getResources().getString(R.string.btn_cancel_it));
    mTipsDialog.setOnDialogListener(new TipsDialog.DialogListener() {
      @Override
      public void onOkClick() {
        startPlay();
      }

      @Override
      public void onCancelClick() {

      }
    });
  }

  /**
   * Acts only when the overlay view exists and the player area is hidden, so a second tap while it
   * is open does nothing.
   */
  private void startPlay() {
    if (mDanmakuView != null) {
      if (mPlayerFullContainer.getVisibility() == View.GONE) {
        startDanmuAnim();
        mPlayerFullContainer.setVisibility(View.VISIBLE);
        mBtnDanmu.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Reveals the player area with a growing circle centred on the overlay button, then starts or
   * resumes playback when the animation ends.
   */
  private void startDanmuAnim() {
    // get the center for the clipping circle
    int cx = (mBtnDanmu.getLeft() + mBtnDanmu.getRight()) / 2;
    int cy = (mBtnDanmu.getTop() + mBtnDanmu.getBottom()) / 2;

    // get the final radius for the clipping circle
    int dx = Math.max(cx, mPlayerAnimContainer.getWidth() - cx);
    // The radius reaches the farthest corner: a 1080 x 600 container centred at (540, 300) gives
    // dx 540, dy 300 and a radius of about 617.7.
    int dy = Math.max(cy, mPlayerAnimContainer.getHeight() - cy);
    float finalRadius = (float) Math.hypot(dx, dy);

    SupportAnimator mDanmuAnimator = ViewAnimationUtils.createCircularReveal(mPlayerAnimContainer, cx, cy, 0, finalRadius);
    mDanmuAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    mDanmuAnimator.addListener(new SupportAnimator.AnimatorListener() {
      @Override
      public void onAnimationStart() {
      }

      @Override
      public void onAnimationEnd() {
        // Playback starts only after the reveal has finished, and the player is created at this
        // point if none exists.
        mTryPlayTimes = 0;
        if (player == null) {
          initPlayer();
        }
        if (!TextUtils.isEmpty(mVideoUrl)) {
          // The first play sets the URL and scale type and prepares the overlay with the current
          // parser and context, or resumes the overlay if it is already prepared; later reveals
          // only resume the player.
          if (mIsPlayBefore) {
            player.onResume();
          } else {
            mIsPlayBefore = true;
            player.play(mVideoUrl);
            player.setScaleType("wrapContent");
            if (!mDanmakuView.isPrepared()) {
              mDanmakuView.prepare(mParser, mContext);
            } else {
              mDanmakuView.resume();
            }
            // The persisted play count rises once per fresh play, not per resume; the error report
            // sends it as "play_time".
            int playTimes = UserPreferenceHelper.getTvPlayTimes();
            UserPreferenceHelper.setTvPlayTimes(playTimes + 1);
          }
        }
      }

      @Override
      public void onAnimationCancel() {
      }

      @Override
      public void onAnimationRepeat() {
      }
    });
    mDanmuAnimator.setDuration(500);
    mDanmuAnimator.start();

  }

  /**
   * Hides the player area with the reverse reveal, pausing playback as it starts.
   */
  private void stopDanmuAnim() {
    int cx = (mBtnDanmu.getLeft() + mBtnDanmu.getRight()) / 2;
    int cy = (mBtnDanmu.getTop() + mBtnDanmu.getBottom()) / 2;
    int dx = Math.max(cx, mPlayerAnimContainer.getWidth() - cx);
    int dy = Math.max(cy, mPlayerAnimContainer.getHeight() - cy);
    float finalRadius = (float) Math.hypot(dx, dy);

    SupportAnimator mDanmuAnimator = ViewAnimationUtils.createCircularReveal(mPlayerAnimContainer, cx, cy, finalRadius, 0);
    mDanmuAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    mDanmuAnimator.setDuration(500);
    mDanmuAnimator.addListener(new SupportAnimator.AnimatorListener() {
      @Override
      public void onAnimationStart() {
        if (player != null) {
          player.onPause();
        }

      }

      @Override
      public void onAnimationEnd() {
        // Once the circle has closed, the area is hidden, the button comes back, and the watch
        // time collected so far is reported and reset.
        mPlayerFullContainer.setVisibility(View.GONE);
        mBtnDanmu.setVisibility(View.VISIBLE);
        StatisticsUtils.countTvPlay(mPlayTime, String.valueOf(mVideoId));
        mPlayTime = 0;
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
   * Fetches the user's favorite videos and subscribed channels, updates mIsLike, mHasSub and the
   * buttons, then acts by mode: 0 only syncs, 1 toggles the favorite, 2 toggles the follow.
   * Without a video id or a login it returns and sends nothing.
   */
  private void checkFavorite(final int mode) {
    if (mVideoId == -1 || UserPreferenceHelper.needLogin()) {
      return;
    }

    UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_USERS_INFO);
    urlBuilder.addParams("expand", "favorite_video,subscribe_channel");
    HttpRequest<UserInfo> userInfoRequest = new HttpRequest<UserInfo>(urlBuilder.builder(), "GET", UserInfo.class, new BaseErrorListener(), new HttpRequest.ResponseListener<UserInfo>() {
      @Override
      public void onResponse(UserInfo o, int pagerCount) {
        if (o != null && o.favoriteVideo != null && o.favoriteVideo.size() > 0) {
          mIsLike = false;
          for (int id : o.favoriteVideo) {
            if (id == mVideoId) {
              mIsLike = true;
              break;
            }
          }
        } else {
          mIsLike = false;
        }
        // The follow check needs the detail for the channel id; before it arrives mHasSub stays
        // false. Integer.parseInt throws for a channel id that is not a decimal number.
        if (o != null && o.subscribeChannel != null && o.subscribeChannel.size() > 0 && mVideoInfo != null && !TextUtils.isEmpty(mVideoInfo.channelId)) {
          mHasSub = false;
          for (int id : o.subscribeChannel) {
            if (id == Integer.parseInt(mVideoInfo.channelId)) {
              mHasSub = true;
              break;
            }
          }
        } else {
          mHasSub = false;
        }

        int btnFavoriteText = mIsLike ? R.string.favorite : R.string.unfavorite;
        mTextFavorite.setText(btnFavoriteText);
        mTextFavorite.setChecked(mIsLike);
        mBtnFavoritePlayer.setChecked(mIsLike);
        mBtnFavoriteTb.setChecked(mIsLike);

        int btnFollowText = mHasSub ? R.string.followed : R.string.tv_detail_btn_follow;
        mBtnFollow.setText(btnFollowText);
        mBtnFollow.setChecked(mHasSub);
        switch (mode) {
          case 1:
            addFavorite();
            break;
          case 2:
            followChannels();
            break;
        }
      }
    });
    // The four account requests in this class (this one, follow, favorite and comment) are all
    // passed to UserPreferenceHelper.authorization instead of calling executeRequest themselves.
    UserPreferenceHelper.authorization(userInfoRequest);
  }

  /**
   * The scenario comes from the current mHasSub, which checkFavorite has just refreshed; a
   * successful response flips it and updates the follow button.
   */
  private void followChannels() {
    if (mVideoInfo != null) {
      UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_CHANNELS);
      urlBuilder.addParams("scenario", !mHasSub ? "subscribe" : "unsubscribe");
      HttpRequest httpRequest = new HttpRequest<Object>(urlBuilder.builder(), "POST", Object.class, new BaseErrorListener(), new HttpRequest.ResponseListener() {
        @Override
        public void onResponse(Object o, int pagerCount) {
          mHasSub = !mHasSub;
          int btnFollowText = mHasSub ? R.string.followed : R.string.tv_detail_btn_follow;
          mBtnFollow.setText(btnFollowText);
          mBtnFollow.setChecked(mHasSub);
        }
      });
      httpRequest.addParams("id", mVideoInfo.channelId);
      UserPreferenceHelper.authorization(httpRequest);
    }
  }

  private void addFavorite() {
    String url = ApiManageHelper.POST_VIDEO_FAVORITES;
    // Not yet liked sends POST to the base URL; already liked sends DELETE to base plus "/" plus
    // the id, so video 42 gives ".../42". Both carry the id as a parameter.
    url = url + (!mIsLike ? "" : ("/" + mVideoId));

    UrlBuilder urlBuilder = new UrlBuilder(url);
    urlBuilder.addParams("id", String.valueOf(mVideoId));
    HttpRequest httpRequest = new HttpRequest<Object>(urlBuilder.builder(), !mIsLike ? "POST" : "DELETE", Object.class, new BaseErrorListener(), new HttpRequest.ResponseListener() {
      @Override
      public void onResponse(Object o, int pagerCount) {
        // The state flips only on a successful response, so a failed request leaves the buttons as
        // they were.
        mIsLike = !mIsLike;
        int btnFavoriteText = mIsLike ? R.string.favorite : R.string.unfavorite;
        mTextFavorite.setText(btnFavoriteText);
        mTextFavorite.setChecked(mIsLike);
        mBtnFavoritePlayer.setChecked(mIsLike);
        mBtnFavoriteTb.setChecked(mIsLike);
      }
    });
    UserPreferenceHelper.authorization(httpRequest);
  }

  /**
   * Add danmaku
   */
  private void addDanmaku(boolean islive) {
    BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
    if (danmaku == null || mDanmakuView == null) {
      return;
    }

    // The text is taken from the field and the field is cleared, so addComment must read the
    // content before its response; it does so when building the request.
    CharSequence text = mEditComment.getText();
    danmaku.text = text;
    mEditComment.setText(null);
    danmaku.padding = 5;
    danmaku.priority = 0;
    danmaku.isLive = islive;
    // The item is timed 1200 ms after the overlay's current time so it enters just after the post.
    danmaku.time = mDanmakuView.getCurrentTime() + 1200;
    float density = (mParser != null && mParser.getDisplayer() != null) ? mParser.getDisplayer().getDensity() : getResources().getDisplayMetrics().density;
    // Text size scales with density: 3.0 gives 25 × 2.4 = 60, and 2.0 gives 35.
    danmaku.textSize = 25 * (density - 0.6f);
    danmaku.textColor = getResources().getColor(R.color.yellow_navigation);
    mDanmakuView.addDanmaku(danmaku);

  }

  /**
   * Posts the field's trimmed text for this video; on success the same text is shown at once in
   * the overlay, marked live, and the keyboard is hidden, while on error only the button label is
   * restored.
   */
  private void addComment() {
    isComment = true;
    mBtnComment.setText("发送中");
    UrlBuilder barragesUrl = new UrlBuilder(ApiManageHelper.POST_BARRAGES);

    HttpRequest httpRequest = new HttpRequest<Object>(barragesUrl.builder(), "POST", Object.class, new BaseErrorListener() {
      @Override
      public void onErrorRequest(Exception e) {
        super.onErrorRequest(e);
        mBtnComment.setText(getResources().getString(R.string.btn_comment));
        isComment = false;
      }
    }, new HttpRequest.ResponseListener() {

      @Override
      public void onResponse(Object o, int pagerCount) {
        mBtnComment.setText(getResources().getString(R.string.btn_comment));
        ToastUtils.showBottomToastAtShortTime("弹幕发送成功");
        addDanmaku(true);
        mInputmm.hideSoftInputFromWindow(mEditComment.getWindowToken(), 0);
        isComment = false;
      }
    });
    // Parameters are read here, before the request is sent, while the field still holds the text
    // that addDanmaku later clears.
    httpRequest.addParams("content", mEditComment.getText().toString().trim()).addParams("video_id", String.valueOf(mVideoId));
    UserPreferenceHelper.authorization(httpRequest);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Any result code other than 111 only re-applies the stored like and follow states to the
    // radio buttons, which a tap checks on its own.
    if (resultCode != 111) {
      mTextFavorite.setChecked(mIsLike);
      mBtnFollow.setChecked(mHasSub);
      mBtnFavoriteTb.setChecked(mIsLike);
      mBtnFavoritePlayer.setChecked(mIsLike);
    } else {
      switch (requestCode) {
        case REQUEST_COMMENT:
          // After login the comment case syncs the state without acting and then posts; the follow
          // and like cases sync and then toggle.
          checkFavorite(0);
          addComment();
          break;
        case REQUEST_FOLLOW:
          checkFavorite(2);
          break;
        case REQUEST_LIKE:
          checkFavorite(1);
          break;
      }

      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  private boolean mHasSub;
  private boolean mIsLike;
  private InputMethodManager mInputmm;

  /**
   * Detects the soft keyboard in portrait by comparing the root view height with the visible
   * window frame, and moves the comment box above the keyboard or back to the bottom.
   */
  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
      Rect r = new Rect();
      Rect r2 = new Rect();
      mPlayerAnimContainer.getWindowVisibleDisplayFrame(r2);
      mPlayerFullContainer.getWindowVisibleDisplayFrame(r);
      int screenHeight = mPlayerFullContainer.getRootView().getHeight();

      // A root of 1920 with a visible frame from 72 to 1080 gives 1920 - 1008 = 912, read as
      // keyboard open; a frame from 72 to 1920 gives 72, read as closed. The cutoff is 250 px.
      int heightDifference = screenHeight - (r.bottom - r.top);

      if (heightDifference > 250) {
        mCurrentInput = true;
      } else {
        mCurrentInput = false;
      }

      if (mCurrentInput != mBeforeInput) {
        mBeforeInput = mCurrentInput;
        RelativeLayout.LayoutParams commentParams = (RelativeLayout.LayoutParams) mCommentContainer.getLayoutParams();
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mPlayerContainer.getLayoutParams();
        if (mCurrentInput) {
          // removeRule needs API 17; below that, addRule with 0 clears the same rule.
          if (Build.VERSION.SDK_INT >= 17) {
            commentParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            containerParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          } else {
            commentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
          }
          containerParams.setMargins(0, 0, 0, 0);
          mPlayerContainer.setLayoutParams(containerParams);
          // The top margin puts the comment box 50dp above the bottom of the visible frame, just
          // above the keyboard.
          commentParams.setMargins(UiUtils.dpToPx(14), r.bottom - r.top - UiUtils.dpToPx(50), UiUtils.dpToPx(14), UiUtils.dpToPx(12));
          mCommentContainer.setLayoutParams(commentParams);
        } else {
          // Closing the keyboard clears the field's focus and restores the portrait layout from
          // onConfigurationChanged: bottom-aligned with a 261dp margin.
          mEditComment.clearFocus();
          containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          containerParams.setMargins(0, 0, 0, UiUtils.dpToPx(261));
          commentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          mPlayerContainer.setLayoutParams(containerParams);
          commentParams.setMargins(UiUtils.dpToPx(14), UiUtils.dpToPx(10), UiUtils.dpToPx(14), UiUtils.dpToPx(12));
          mCommentContainer.setLayoutParams(commentParams);
        }

        // This listener removes itself on the first layout after the change, so it runs once.
        mPlayerContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
          @Override
          public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            int i = oldTop - top;
            int i1 = oldBottom - bottom;
            v.removeOnLayoutChangeListener(this);
          }
        });
      }
    }
  }

  /**
   * Builds the overlay parser; a null stream gives a parser that yields an empty set, so prepare
   * still works without comments.
   */
  private BaseDanmakuParser createParser(InputStream stream) {
    BaseDanmakuParser mParser;
    if (stream == null) {
      mParser = new BaseDanmakuParser() {
        @Override
        protected Danmakus parse() {
          return new Danmakus();
        }
      };
    } else {
      ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_ACFUN);
      try {
        // A load failure is printed and parsing goes on with whatever data source the loader
        // holds.
        loader.load(stream);
      } catch (IllegalDataException e) {
        e.printStackTrace();
      }
      mParser = new AcFunDanmakuParser();
      IDataSource<?> dataSource = loader.getDataSource();
      mParser.load(dataSource);
    }
    return mParser;
  }

}

/*
 * Shows a full-screen player screen for a TV video with a danmaku overlay, a comment box, and
 * favorite, follow and share actions, plus touch gestures for seeking, brightness and volume.
 * invoke starts it with a serialized TVDetailInfo and two flags. onCreate reads them, then binds
 * views, initialises animations, danmaku settings and audio/brightness state, and registers
 * listeners, in that order because each later step uses fields the earlier ones fill. Touches on
 * the player container feed a GestureDetector whose listener shares mode flags with the ACTION_UP
 * handler, and a Handler hides the volume, brightness and seek panels after each adjustment.
 * Favorite, follow and comment send bearer-token HTTP requests, going through a login screen first
 * when no token is stored and resuming the action in onActivityResult.
 */
package com.jalsatia.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsatia.R;
import com.jalsatia.bean.jsbean.ShareContent;
import com.jalsatia.bean.tv.TVDetailInfo;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.circularreveal.animation.SupportAnimator;
import com.jalsatia.ui.circularreveal.animation.ViewAnimationUtils;
import com.jalsatia.ui.circularreveal.widget.RevealFrameLayout;
import com.jalsatia.ui2.dialog.AppShareDialog;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.ToastUtils;
import com.jalsatia.utils.UiUtils;

import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;

@Deprecated
public class TVPlayerActivity2 extends BaseActivity implements
        View.OnClickListener, View.OnLayoutChangeListener {


    // 横屏的时候container的高度
    private int mLandscapeHeight = 0;

    // 播放器展开/收起的animator
    private SupportAnimator mDanmuAnimator;

    /**
     * Root reveal layout; its layout changes drive keyboard detection in onLayoutChange, and it is
     * hidden when the closing reveal ends.
     */
    private RevealFrameLayout mPlayerFullContainer;

    /**
     * Player area whose layout params switch between a 191dp strip held 261dp above the bottom in
     * portrait and the full display height in landscape.
     */
    private RelativeLayout mPlayerContainer;

    /**
     * Target of both circular reveals; its first attach to the window starts the opening reveal,
     * and its visibility gates restarting danmaku in onResume.
     */
    private RelativeLayout mPlayerAnimContainer;

    /**
     * Gets raw touches that are fed to the gesture detector; hidden when the closing reveal
     * starts.
     */
    private RelativeLayout mPlayerControlContainer;

    /**
     * Last orientation seen in onConfigurationChanged; it starts at 0, so keyboard handling in
     * onLayoutChange runs until a landscape configuration is reported.
     */
    private int mOrientation;

    /**
     * Its text enables or disables the send button through the watcher, and addComment posts it
     * trimmed.
     */
    private EditText mEditComment;

    /**
     * Visible in portrait and hidden in landscape.
     */
    private RelativeLayout mDanmuContainer;

    /**
     * Moved to sit above the soft keyboard by onLayoutChange and put back at the bottom when the
     * keyboard closes.
     */
    private RelativeLayout mCommentContainer;

    /**
     * Set in onInitData; onConfigurationChanged uses it, so it depends on onInitData having run.
     */
    private InputMethodManager mInputmm;

    private View mBtnBack;

    private View mShareContainer;

    /**
     * Hidden by handler message 4, two seconds after a brightness change.
     */
    private View mLightContainer;

    /**
     * Its max is the music stream's max volume, so progress counts volume steps.
     */
    private ProgressBar mVolumeBar;

    /**
     * Holds the brightness level that each vertical drag starts from and writes back.
     */
    private ProgressBar mBritnessBar;

    /**
     * Hidden by handler message 3, two seconds after a volume change.
     */
    private View mVolumeContainer;

    /**
     * Checked state mirrors mIsLike, including after a cancelled login.
     */
    private RadioButton mBtnFavoritePlayer;

    private View mBtnSharePlayer;

    private ImageView mImagePlayer;

    /**
     * Slides the share bar from its place up by its own height and hides it when done.
     */
    private TranslateAnimation mAnimOut;

    /**
     * Slides the share bar down from one own height above into place, showing it as it starts.
     */
    private TranslateAnimation mAnimIn;

    /**
     * Fades the play button out and hides it at the end.
     */
    private AlphaAnimation mAnimPlayOut;

    /**
     * Makes the play button visible and fades it in.
     */
    private AlphaAnimation mAnimPlayIn;

    /**
     * Visible only in landscape.
     */
    private View mFullVideoInfoContainer;

    private TextView mTextVideoAuth;

    private TextView mTextVideoTitle;

    /**
     * Shown while a horizontal drag seeks; hidden on ACTION_UP or by handler message 5.
     */
    private View mSeekTimecontainer;

    private TextView mTextSeekTime;

    private ImageView mImageSeekTime;

    /**
     * Danmaku settings built in onInitData.
     */
    private DanmakuContext mContext;

    /**
     * Parsed from the video's id string; -1 when no video was passed, which makes onCreate close
     * the screen.
     */
    private int mVideoId;

    private TVDetailInfo mVideoInfo;

    /**
     * Toggled only after a favorite request succeeds; it picks POST to add or DELETE to remove.
     */
    private boolean mIsLike;

    /**
     * Toggled only after a follow request succeeds; it picks the subscribe or unsubscribe
     * scenario.
     */
    private boolean mHasSub;

    /**
     * Play URL with its https scheme rewritten to http, set in setData.
     */
    private String mVideoUrl;

    /**
     * Created on the first share and reused, so later shares show the dialog built from the first
     * content.
     */
    private AppShareDialog mShareDialog;

    /**
     * True while the current drag is treated as a seek; it blocks brightness and volume changes
     * until ACTION_UP clears it.
     */
    private boolean isVideoControl = false;

    /**
     * Passed to the danmaku context with a SpannedCacheStuffer; both hooks are empty, so no
     * per-item preparation or release happens here.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
        }
    };
    /**
     * Released and set to null in onDestroy, which is why onPause and the danmaku setup check for
     * null.
     */
    private IDanmakuView mDanmakuView;

    /**
     * Starts the player with the video as a Serializable extra, which onCreate casts back to
     * TVDetailInfo.
     */
    public static void invoke(Context context, TVDetailInfo info, boolean isLike, boolean hasSub) {
        Intent intent = new Intent(context, TVPlayerActivity2.class);
        intent.putExtra("video", info);
        // The detail page hands on whether the user favorites the video and follows its channel.
        intent.putExtra("is_like", isLike);
        intent.putExtra("has_sub", hasSub);
        context.startActivity(intent);
    }

    /**
     * Reads the extras, closes with a toast when no video arrived, and otherwise binds views,
     * initialises data and registers listeners in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_player_player);
        mVideoInfo = (TVDetailInfo) getIntent().getSerializableExtra("video");
        // Integer.parseInt turns an id such as "42" into 42; a missing video gives -1, which the
        // check below handles.
        mVideoId = mVideoInfo == null ? -1 : Integer.parseInt(mVideoInfo.id);
        mIsLike = getIntent().getBooleanExtra("is_like", false);
        mHasSub = getIntent().getBooleanExtra("has_sub", false);
        if (mVideoId == -1) {
            ToastUtils.showBottomToastAtShortTime(R.string.not_exist_video);
            finish();
            // Returning skips binding and setData, which dereference mVideoInfo.
            return;
        }
        onBindView();
        onInitData();
        onRegistAction();
    }

    /**
     * Looks up every view once; the volume and brightness panels are taken as the parents of their
     * progress bars, not by their own ids.
     */
    public void onBindView() {
        mPlayerContainer = (RelativeLayout) findViewById(R.id.relative_player_container);
        mPlayerControlContainer = (RelativeLayout) findViewById(R.id.relative_player_container);
        mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);
        mPlayerFullContainer = (RevealFrameLayout) findViewById(R.id.relative_player_full_container);
        mPlayerAnimContainer = (RelativeLayout) findViewById(R.id.relative_player_anim_container);
        mVolumeBar = (ProgressBar) findViewById(R.id.progress_volume);
        mBritnessBar = (ProgressBar) findViewById(R.id.progress_britness);
        mVolumeContainer = (View) mVolumeBar.getParent();
        mLightContainer = (View) mBritnessBar.getParent();
        // The field is declared at the end of the class; onRegistAction attaches the click
        // listener and the text watcher toggles it.
        mBtnComment = findViewById(R.id.btn_comment);
        mEditComment = (EditText) findViewById(R.id.edit_comment);

        mBtnBack = findViewById(R.id.btn_player_back);
        mDanmuContainer = (RelativeLayout) findViewById(R.id.relative_comment_container);
        mCommentContainer = (RelativeLayout) findViewById(R.id.comment_container);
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
    }

    /**
     * Runs when the configuration changes on an activity that is not recreated. Portrait shows the
     * comment area and back button, uses a 191dp player strip and a light status bar, and keeps
     * danmaku running; landscape pauses danmaku, gives the player the full display height, shows
     * the title info and turns on immersive system UI.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mOrientation = newConfig.orientation;

        RelativeLayout.LayoutParams commentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams containerParams = null;

        mInputmm.hideSoftInputFromWindow(mEditComment.getWindowToken(), 0);
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {

            mDanmuContainer.setVisibility(View.VISIBLE);
            mBtnBack.setVisibility(View.VISIBLE);
            mFullVideoInfoContainer.setVisibility(View.GONE);
            mShareContainer.setPadding(0, 0, 0, 0);
            // These are the same 191dp height and 261dp bottom margin that onLayoutChange restores
            // when the keyboard closes.
            containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(191));
            containerParams.setMargins(0, 0, 0, UiUtils.dpToPx(261));
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Setting only this flag also clears the immersive flags applied in landscape.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            mDanmakuView.start();

        } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 暂停弹幕
            mDanmakuView.pause();

            // Read from the default display once, so later landscape switches reuse the first
            // measured height.
            if (mLandscapeHeight == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                mLandscapeHeight = dm.heightPixels;
            }
            // Right padding of the navigation bar height keeps the share buttons clear of that
            // bar, since the layout flags below let content draw beneath it.
            mShareContainer.setPadding(0, UiUtils.dpToPx(7),
                    UiUtils.getNavigationBarHeight(this), 0);
            containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLandscapeHeight);
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            containerParams.setMargins(0, 0, 0, 0);
            mFullVideoInfoContainer.setVisibility(View.VISIBLE);
            mDanmuContainer.setVisibility(View.GONE);
            mBtnBack.setVisibility(View.GONE);

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);

        }
        // Both branches build fresh params, so rules from the previous orientation, such as the
        // 261dp bottom margin, don't carry over.
        mPlayerContainer.setLayoutParams(containerParams);
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Seek target in milliseconds worked out by the gesture listener, kept within 0 and the video
     * length.
     */
    private int currentVideo = 0;

    /**
     * True while the current drag adjusts brightness or volume; it blocks seeking until ACTION_UP
     * clears it.
     */
    private boolean isVolumeControl = false;

    /**
     * Hides overlays after a delay: message 3 hides the volume panel, 4 the brightness panel and 5
     * the seek panel. Each adjustment posts another two-second message, and the first delivery
     * removes the rest, so a panel hides two seconds after the first move of a burst; e.g. posts
     * at 0 s and 1.5 s hide it at 2 s and drop the 3.5 s message, while later moves show it again.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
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
    // 手势的监听的Listener
    public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {


        /**
         * Set true when the finger moves left (positive distanceX), which shows the back_forward
         * icon, and false when it moves right; the icon only changes when the direction flips.
         */
        boolean isForward;
        /**
         * Video length in milliseconds, read again at the start of each drag.
         */
        int maxVideo;

        /**
         * Offset added to startVideo; each scroll callback moves it by exactly 1000 ms, so seek
         * speed follows how many callbacks arrive, not how far the finger travels.
         */
        int pos;

        /**
         * downX/downY hold the first point of the current drag and tell a continued drag from a
         * new one; startX/startY are the origin of the displacement and move when brightness or
         * volume reaches a limit.
         */
        float downX = -1;
        float downY = -1;
        float moveX = -1;
        float moveY = -1;
        float startX = -1;
        float startY = -1;
        float tempVolume = 0;

        /**
         * startVolume is the volume when the drag began; startVideo is the base the seek offset is
         * added to and becomes a bound after clamping.
         */
        int startVolume = 0;
        int startVideo = 0;
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        /**
         * Classifies each drag by its main axis: mostly horizontal seeks, mostly vertical adjusts
         * brightness on the left side or volume on the right. The flag set here keeps the drag in
         * that mode until the touch listener clears both flags on ACTION_UP. Returns false,
         * marking the scroll unconsumed; the touch listener returns true anyway.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {

            // GestureDetector passes the same down event as e1 for every scroll of one gesture, so
            // an unchanged down point means the drag goes on.
            if (downX == e1.getX() && downY == e1.getY()) {
                // 同一次滑动，只更新移动位置
                moveX = e2.getX();
                moveY = e2.getY();

            } else {
                // 新的滑动，记录起始状态
                startVolume = mCurrentVolume = mAudioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                // 获取当前的亮度
                mStartBrightness = mCurrentBrightness = mBritnessBar
                        .getProgress();
                // Player size is read again for each drag, so thresholds and scaling follow the
                // current orientation.
                videoWidth = mPlayerContainer.getMeasuredWidth();
                videoHeight = mPlayerContainer.getMeasuredHeight();
                // The seek runs up to the video's length, in ms.
                maxVideo = (int) (Long.decode(mVideoInfo.duration) * 1000);
                startX = downX = e1.getX();
                startY = downY = e1.getY();
                moveX = e2.getX();
                moveY = e2.getY();

            }
            // x is positive when the finger moved right; y is positive when it moved up, because
            // screen Y grows downward.
            float x = -startX + moveX;
            //上下移动
            float y = startY - moveY;

            // Ties go to seeking: with x = 30 and y = -30 the drag seeks.
            if ((Math.abs(x) >= Math.abs(y)) && !isVolumeControl) {
                //水平移动 当前没有竖屏调节
                isVideoControl = true;
                // A rightward move (negative distanceX) adds one second and a leftward move
                // subtracts one.
                if (distanceX < 0) {
                    pos += 1000;


                } else {
                    pos -= 1000;
                }
                if (distanceX > 0 && !isForward) {
                    isForward = true;
                    mImageSeekTime.setImageDrawable(getResources().getDrawable(R.drawable.back_forward));
                } else if (distanceX < 0 && isForward) {
                    isForward = false;
                    mImageSeekTime.setImageDrawable(getResources().getDrawable(R.drawable.fast_forward));
                }

                // After clamping, startVideo becomes the bound and pos becomes 0, so the next step
                // counts from there; with maxVideo 125000 and a target of 126000, both become
                // 125000, and a leftward step then gives 124000. A target of -1000 likewise sets
                // both to 0.
                currentVideo = startVideo + pos;
                if (currentVideo <= 0) {
                    currentVideo = 0;
                    startVideo = 0;
                    pos = -startVideo;
                } else if (currentVideo > maxVideo) {
                    currentVideo = maxVideo;
                    startVideo = maxVideo;
                    pos = maxVideo - startVideo;
                }
                // The panel is shown only on the first seek step of a drag.
                if (mSeekTimecontainer.getVisibility() != View.VISIBLE) {
                    mSeekTimecontainer.setVisibility(View.VISIBLE);
                    stopPlayerControlAnim();
                }

                mTextSeekTime.setText(String.format("%s/%s", DateUtils.formatDate(currentVideo, "mm:ss"), DateUtils.formatDate(maxVideo, "mm:ss")));
            } else if (Math.abs(x) < Math.abs(y) && !isVideoControl) {
                isVolumeControl = true;
                // Touches more than 20px left of centre change brightness and more than 20px right
                // change volume; for a 1080px-wide player that means below 520 or above 560, and a
                // touch in between changes neither.
                if (downX < videoWidth / 2 - 20) {
                    // 亮度调节
                    stopPlayerControlAnim();
                    // One full player height upward adds 255. y is cut to an int before the
                    // product is divided: start 100, y = 95.7, height 574 gives 255 * 95 / 574 =
                    // 42, so 142.
                    mCurrentBrightness = mStartBrightness
                            + 255 * (int) y / videoHeight;

                    // Brightness is kept within 1..255. Resetting startY makes further drags
                    // count from this point, not from the original touch.
                    if (mCurrentBrightness < 1) {
                        mStartBrightness = 1;
                        mCurrentBrightness = 1;
                        startY = e2.getY();
                    } else if (mCurrentBrightness > 255) {
                        mStartBrightness = 255;
                        mCurrentBrightness = 255;
                        startY = e2.getY();
                    }
                    mBritnessBar.setProgress(mCurrentBrightness);
                    mLightContainer.setVisibility(View.VISIBLE);

                    // Setting screenBrightness on this window takes effect at once on a 0 to 1
                    // scale; 128 becomes about 0.502.
                    WindowManager.LayoutParams lp = getWindow()
                            .getAttributes();
                    lp.screenBrightness = mCurrentBrightness / 255.0f;
                    getWindow().setAttributes(lp);

                    // Writing the system setting needs the write-settings permission; when it
                    // throws, the trace is printed and the window brightness set above still
                    // applies.
                    try {
                        Settings.System.putInt(getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS,
                                mCurrentBrightness);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Hides the brightness panel two seconds later; see the handler for how
                    // repeated posts combine.
                    handler.sendEmptyMessageDelayed(4, 2000);
                } else if (downX > videoWidth / 2 + 20) {
                    // 声音调节标识
                    stopPlayerControlAnim();

                    // Integer steps: with max 15, start 7 and y = 287 on a 574px-high player, 15 *
                    // 287 / 574 = 7, giving 14.
                    mCurrentVolume = startVolume + mMaxVolume * (int) y
                            / videoHeight;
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
                    // Flag 0 shows no system volume UI; the screen's own volume bar shows the
                    // level instead.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            mCurrentVolume, 0);

                    handler.sendEmptyMessageDelayed(3, 2000);

                }
            }


            // Returning false leaves the event unconsumed for the detector; the touch listener
            // returns true regardless.
            return false;
        }

        private void stopPlayerControlAnim() {
        }

    }

    /**
     * Refreshes the title, the channel name and the favorite button from mVideoInfo and the
     * current flags. It runs at start, after a successful favorite, follow or comment request, and
     * after a successful login, and it dereferences detail and channel.
     */
    private void setData() {
        // String.replace rewrites every occurrence of the https prefix, not just the leading one.
        mVideoUrl = mVideoInfo.detail.playUrl.replace("https://", "http://");
        mTextVideoTitle.setText(mVideoInfo.title);
        mTextVideoAuth.setText(mVideoInfo.channel.getName());
        if (mHasSub) {
        }
        if (mIsLike) {
        }
        mBtnFavoritePlayer.setChecked(mIsLike);
    }

    /**
     * Wires clicks, the comment watcher, keyboard detection, gestures and danmaku callbacks; it
     * needs onBindView to have filled the view fields.
     */
    public void onRegistAction() {
        mBtnComment.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnSharePlayer.setOnClickListener(this);

        mBtnFavoritePlayer.setOnClickListener(this);
        mImagePlayer.setOnClickListener(this);
        mEditComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text disables sending, so the click handler only has to
                // reject empty text.
                if (mEditComment.getText() != null && !mEditComment.getText().toString().trim().isEmpty()) {
                    mBtnComment.setEnabled(true);
                } else {
                    mBtnComment.setEnabled(false);
                }
            }
        });
        // 监听软键盘的状态
        mPlayerFullContainer.addOnLayoutChangeListener(this);
        // Created here and fed by the touch listener below; the listener class reads activity
        // fields set in onInitData.
        gestureDetector = new GestureDetector(this, new MyGestureListener());
        if (mDanmakuView != null) {
            // Danmaku drawing starts once the view reports it is prepared, and drawingFinished
            // resumes it.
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
            // The frame-rate readout is hidden and the drawing cache is turned on.
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }
        mPlayerAnimContainer.setOnClickListener(this);
        // Forwards every event to the gesture detector. On ACTION_UP it hides the seek panel if
        // the drag was seeking and clears both mode flags, so the next drag is classified afresh.
        // Returning true keeps delivering the rest of the gesture to this listener.
        mPlayerControlContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // 处理手势结束
                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        if (isVideoControl) {
                            mSeekTimecontainer.setVisibility(View.GONE);

                        }
                        isVideoControl = false;
                        isVolumeControl = false;
                        break;

                }
                return true;
            }
        });


    }


    private GestureDetector gestureDetector;


    /**
     * Volume values count music-stream steps; brightness values stay within 1 and 255 during a
     * drag; videoWidth and videoHeight are the measured player size in pixels, used as divisors by
     * the gesture listener.
     */
    private int mCurrentVolume;
    private AudioManager mAudioManager;
    private int mMaxVolume;
    private int mCurrentBrightness;
    private int videoHeight;
    private int videoWidth;
    private int mStartBrightness;


    /**
     * Pauses danmaku only once the view has been prepared.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
    }

    /**
     * Restarts danmaku only when it was prepared, paused and the reveal container is visible, then
     * makes that container visible for later resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mDanmakuView != null && mDanmakuView.isPrepared()
                && mDanmakuView.isPaused() && (mPlayerAnimContainer.getVisibility() == View.VISIBLE)) {
            mDanmakuView.start();
        }
        mPlayerAnimContainer.setVisibility(View.VISIBLE);


    }

    @Override
    protected void onDestroy() {
        // Releasing after super and setting the field to null makes the null checks elsewhere skip
        // the view.
        super.onDestroy();
        if (mDanmakuView != null) {
            // dont forget release!
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }

    /**
     * In landscape, back rotates to portrait instead of leaving, and the requested orientation
     * then stays portrait; in portrait it runs the closing reveal, whose end calls the superclass
     * back handling.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            stopDanmuAnim();
        }

    }

    /**
     * Does nothing when the video or its detail is missing; the description falls back to the
     * title when the content is null.
     */
    private void showShare() {
        if (mVideoInfo != null && mVideoInfo.detail != null) {
            ShareContent shareContent = new ShareContent();
            shareContent.setAvatar(mVideoInfo.frontCover);
            shareContent.setLink(mVideoInfo.detail.shareLink);
            shareContent.setTitle(mVideoInfo.title);
            shareContent.setDescription(mVideoInfo.detail.content == null ? mVideoInfo.title : mVideoInfo.detail.content);
            if (mShareDialog == null) {
                mShareDialog = new AppShareDialog(this, shareContent);
            }
            mShareDialog.show();
        }
    }

    /**
     * Several ids map to one action. Actions that need login start LoginActivity with request code
     * 10 for comment, 11 for follow or 12 for favorite, which onActivityResult matches to resume
     * the action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_comment:
                if (mEditComment.getText() == null || mEditComment.getText().toString().length() == 0) {
                    ToastUtils.showBottomToastAtShortTime(R.string.no_content);
                    return;
                }
                // A null access token means no logged-in user.
                if (UserPreferenceHelper.getAccessToken() == null) {
                    LoginActivity.invokeForResult(this, 10);
                } else {
                    addComment();
                }
                break;
            case R.id.image_back_title_tb:
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_like_player_tb:
            case R.id.btn_favorite:
            case R.id.text_favorite:
            case R.id.btn_like_player:
                if (UserPreferenceHelper.getAccessToken() == null) {
                    LoginActivity.invokeForResult(this, 12);
                } else {
                    addFavorite();
                }
                break;
            case R.id.btn_follow:
                if (UserPreferenceHelper.getAccessToken() == null) {
                    LoginActivity.invokeForResult(this, 11);
                } else {
                    followChannels();
                }
                break;
            case R.id.btn_share:
            case R.id.btn_share_player_tb:
            case R.id.btn_share_player:
                showShare();
                break;
            case R.id.btn_channel_container:
                ChannelDetailActivity.invoke(this, mVideoInfo.channelId);
                break;
            case R.id.btn_player_back:
                // Going through onBackPressed means landscape rotates first and portrait runs the
                // closing reveal.
                onBackPressed();
                break;

        }
    }


    /**
     * Opens the player with a circular reveal centred 40dp from the right and 80dp from the bottom
     * of the screen, grown to a radius that reaches the farthest container corner. If dpToPx gives
     * 120 and 240 on a 1080x1920 screen and container, cx = 960 and cy = 1680, so dx = 960, dy =
     * 1680 and the radius is about 1935.
     */
    private void startDanmuAnim() {
        int cx = UiUtils.SCREEN_WIDTH_PIXELS - UiUtils.dpToPx(40);
        int cy = UiUtils.SCREEN_HEIGHT_PIXELS - UiUtils.dpToPx(80);
        int dx = Math.max(cx, mPlayerAnimContainer.getWidth() - cx);
        int dy = Math.max(cy, mPlayerAnimContainer.getHeight() - cy);
        float finalRadius = (float) Math.hypot(dx, dy);
        mDanmuAnimator = ViewAnimationUtils.createCircularReveal(mPlayerAnimContainer, cx, cy, 0, finalRadius);
        mDanmuAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mDanmuAnimator.addListener(new SupportAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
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
     * Runs the same reveal backwards from the same centre and radius. It hides the controls when
     * it starts; at its end it hides the full container and calls the superclass back handling
     * directly, so this class's onBackPressed does not start the animation again.
     */
    private void stopDanmuAnim() {
        int cx = UiUtils.SCREEN_WIDTH_PIXELS - UiUtils.dpToPx(40);
        int cy = UiUtils.SCREEN_HEIGHT_PIXELS - UiUtils.dpToPx(80);
        int dx = Math.max(cx, mPlayerAnimContainer.getWidth() - cx);
        int dy = Math.max(cy, mPlayerAnimContainer.getHeight() - cy);
        float finalRadius = (float) Math.hypot(dx, dy);
        mDanmuAnimator = ViewAnimationUtils.createCircularReveal(mPlayerAnimContainer, cx, cy, finalRadius, 0);
        mDanmuAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mDanmuAnimator.setDuration(500);
        mDanmuAnimator.addListener(new SupportAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart() {
                mPlayerControlContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd() {
                mPlayerFullContainer.setVisibility(View.GONE);
                TVPlayerActivity2.super.onBackPressed();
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
     * Sends subscribe when not following and unsubscribe when following, with the channel id and a
     * bearer token; only a successful response flips mHasSub and refreshes the screen.
     */
    private void followChannels() {
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_CHANNELS);
        urlBuilder.addParams("scenario", !mHasSub ? "subscribe" : "unsubscribe");
        HttpRequest httpRequest = new HttpRequest<Object>(this, urlBuilder.builder(), "POST", Object.class, new BaseErrorListener(), new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(Object o, int pagerCount) {
                mHasSub = !mHasSub;
                setData();
            }
        });
        httpRequest.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()));
        httpRequest.addParams("id", mVideoInfo.channelId);
        httpRequest.setShowProgress(false);
        httpRequest.executeRequest();
    }

    /**
     * Adds with POST to the favorites URL, or removes with DELETE to that URL plus "/" and the id;
     * with mVideoId 42 already liked the path gets /42 and the method is DELETE. The id parameter
     * is sent either way, and mIsLike flips only on success.
     */
    private void addFavorite() {
        String url = ApiManageHelper.POST_VIDEO_FAVORITES;
        url = url + (mIsLike ? "/" + mVideoId : "");
        UrlBuilder favoriteUrl = new UrlBuilder(url);
        favoriteUrl.addParams("id", String.valueOf(mVideoId));
        HttpRequest httpRequest = new HttpRequest<Object>(this, favoriteUrl.builder(), mIsLike ? "DELETE" : "POST", Object.class, new BaseErrorListener(), new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(Object o, int pagerCount) {
                mIsLike = !mIsLike;
                setData();
            }
        });
        httpRequest.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()));
        httpRequest.setShowProgress(false);
        httpRequest.executeRequest();
    }

    /**
     * Posts the trimmed comment text and video id with a bearer token; on success it refreshes the
     * screen and clears the box.
     */
    private void addComment() {

        UrlBuilder barragesUrl = new UrlBuilder(ApiManageHelper.POST_BARRAGES);

        HttpRequest httpRequest = new HttpRequest<Object>(this, barragesUrl.builder(), "POST", Object.class, new BaseErrorListener(), new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(Object o, int pagerCount) {
                setData();
                // Clearing the text fires the watcher, which disables the send button again.
                mEditComment.setText(null);

            }
        });

        httpRequest.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()));
        httpRequest.addParams("content", mEditComment.getText().toString().trim());
        httpRequest.addParams("video_id", String.valueOf(mVideoId));
        httpRequest.setShowProgress(false);
        httpRequest.executeRequest();

    }

    /**
     * Only result code 111 from login counts as success. Anything else resets the favorite button
     * to mIsLike, undoing a check the click may have applied. On success the screen refreshes and
     * the action waiting on the request code runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // 如果登陆取消，这里让点击不起作用
        if (resultCode != 111) {
            mBtnFavoritePlayer.setChecked(mIsLike);
        } else {
            setData();
            switch (requestCode) {
                case 10:
                    addComment();
                    break;
                case 11:
                    followChannels();
                    break;
                case 12:
                    addFavorite();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Outside landscape, treats the soft keyboard as open when the root view is more than 250px
     * taller than the visible frame, e.g. 1920 against 1100. On open it drops the bottom anchoring
     * and puts the comment box 50dp above the visible bottom; on close it restores the portrait
     * layout.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            Rect r = new Rect();
            Rect r2 = new Rect();
            mPlayerAnimContainer.getWindowVisibleDisplayFrame(r2);
            mPlayerFullContainer.getWindowVisibleDisplayFrame(r);
            int screenHeight = mPlayerFullContainer.getRootView().getHeight();

            // 可见区域明显小于根视图高度时认为软键盘已弹出
            if (screenHeight - (r.bottom - r.top) > 250) {
                mCurrentInput = true;
            } else {
                mCurrentInput = false;
            }
            // Acting only when the state flips keeps the layout changes made here from being
            // applied again on every layout pass they trigger.
            if (mCurrentInput != mBeforeInput) {
                mBeforeInput = mCurrentInput;
                RelativeLayout.LayoutParams commentParams = (RelativeLayout.LayoutParams) mCommentContainer
                        .getLayoutParams();
                RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mPlayerContainer
                        .getLayoutParams();
                if (mCurrentInput) {

                    // removeRule exists from API 17; below that, addRule with 0 clears the rule
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        commentParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        containerParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    } else {


                        commentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    }

                    containerParams.setMargins(0, 0, 0, 0);

                    mPlayerContainer.setLayoutParams(containerParams);
                    // Top margin of visible height minus 50dp places the box just above the
                    // keyboard; with a 1100px frame and 150px for 50dp it sits at 950.
                    commentParams.setMargins(UiUtils.dpToPx(14), (r.bottom - r.top) - UiUtils.dpToPx(50), UiUtils.dpToPx(14),
                            UiUtils.dpToPx(12));
                    mCommentContainer.setLayoutParams(commentParams);
                } else {

                    containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // Same 261dp margin as the portrait branch of onConfigurationChanged.
                    containerParams.setMargins(0, 0, 0, UiUtils.dpToPx(261));
                    commentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mPlayerContainer.setLayoutParams(containerParams);
                    commentParams.setMargins(UiUtils.dpToPx(14), UiUtils.dpToPx(10), UiUtils.dpToPx(14),
                            UiUtils.dpToPx(12));
                    mCommentContainer.setLayoutParams(commentParams);

                }
                // The flag makes sure the player container's listener is registered only once.
                if (!mContainerListenerAdded) {
                    mContainerListenerAdded = true;
                mPlayerContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        int topChange = oldTop - top;
                        int bottomChange = oldBottom - bottom;
                    }
                });
                }

            }
        }

    }


    /**
     * Shows the full container, builds the share-bar and play-button animations, configures
     * danmaku, reads volume and brightness, fills in the data and sets up the opening reveal for
     * the first attach.
     */
    public void onInitData() {

        mPlayerFullContainer.setVisibility(View.VISIBLE);
        mAnimIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        mAnimIn.setDuration(500);
        mAnimOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f);
        mAnimOut.setDuration(500);
        mAnimPlayIn = new AlphaAnimation(0, 1f);
        mAnimPlayIn.setDuration(500);
        mAnimPlayOut = new AlphaAnimation(1f, 0);
        mAnimPlayOut.setDuration(500);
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

// 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行

// 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        mContext = DanmakuContext.create();

        // Stroked text with a value of 3, merging of duplicate items, scroll speed 1.2 times, text
        // scaled to 0.8, the cache stuffer proxy, at most 5 scrolling lines, and overlap
        // prevention for scrolling and top items.
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(true).setScrollSpeedFactor(1.2f).setScaleTextSize(0.8f).setCacheStuffer(new SpannedCacheStuffer(), mCacheStufferAdapter).setMaximumLines(maxLinesPair).preventOverlapping(overlappingEnablePair);

// 获取系统媒体音量
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The bar max matches the stream's max, so its progress lines up with volume steps.
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 获取当前的音量
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mVolumeBar.setMax(mMaxVolume);
        mVolumeBar.setProgress(mCurrentVolume);
        mVolumeBar.measure(0, 0);
        // 获取当前的亮度
        mStartBrightness = mCurrentBrightness = Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255);
        // The system brightness, or 255 when the setting can't be read, seeds both the start and
        // current values the gestures use.
        mBritnessBar.setProgress(mCurrentBrightness);

        setData();
        // onConfigurationChanged depends on this being set.
        mInputmm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 第一次进来就打开播放动画
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // The listener exists from API 12, so below that no opening reveal runs. During
            // onCreate the view is not yet attached, so its first attach comes after this
            // registration, and isFirst limits the reveal to that one.
            mPlayerAnimContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (isFirst) {
                        isFirst = false;
                        startDanmuAnim();
                    }

                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });

        }
    }

    /**
     * Whether the latest layout pass found the keyboard open.
     */
    private boolean mCurrentInput = false;

    /**
     * Last keyboard state the layout was changed for; compared with mCurrentInput to act only on
     * flips.
     */
    private boolean mBeforeInput = false;

    /**
     * Set once the player container's inner layout listener has been added.
     */
    private boolean mContainerListenerAdded = false;

    /**
     * Cleared after the first attach, so the opening reveal runs only once.
     */
    private boolean isFirst = true;

    /**
     * Send button, bound in onBindView and enabled only for non-blank text.
     */
    private View mBtnComment;
}

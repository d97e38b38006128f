/*
 * Shows a detail page for an article whose header, cover and share fields depend on a numeric
 * type, with the body in a web view. onCreate reads the intent extras, then onBindView, onInitData
 * and onRegistAction run in that order. Those steps build the header and browser, request the
 * detail data and wire listeners. Script in the page calls back through NewsJSInterface to share,
 * play video or open comments. A layout listener tracks the soft keyboard to move the comment bar.
 * Video plays either inline in the header, moving to a small container on scroll, or in a
 * full-screen container opened by the page.
 */
package com.jalsatia.ui2.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.bean.curiosities.CuriositiesBean;
import com.jalsatia.bean.jsbean.ShareContent;
import com.jalsatia.bean2.news.ArticleCommentModel;
import com.jalsatia.browser.BrowserConfig;
import com.jalsatia.browser.BrowserController;
import com.jalsatia.browser.BrowserView;
import com.jalsatia.browser.JalsaTiaWebView;
import com.jalsatia.common.ShareTools;
import com.jalsatia.common.url.Executable;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.BaseFragmentActivity;
import com.jalsatia.ui.activity.LoginActivity;
import com.jalsatia.ui.circularreveal.animation.SupportAnimator;
import com.jalsatia.ui.circularreveal.animation.ViewAnimationUtils;
import com.jalsatia.ui.circularreveal.widget.RevealFrameLayout;
import com.jalsatia.ui.customview.ObservableScrollView;
import com.jalsatia.ui2.dialog.AppShareDialog;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.CommandUtils;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.JsonUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.ThreadUtils;
import com.jalsatia.utils.ToastUtils;
import com.jalsatia.utils.UiUtils;
import com.joshdholtz.sentry.Sentry;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tcking.github.com.giraffeplayer.GiraffePlayer;

/**
 * The activity is also the BrowserController that receives its web view's page callbacks, and the
 * layout-change listener on the root container that detects the keyboard.
 */
public class CuriositiesWebActivity2 extends BaseFragmentActivity implements View.OnClickListener, View.OnLayoutChangeListener, BrowserController {

    /**
     * mLoadUrl may arrive empty and is then filled from the detail response. A non-empty mVideoUrl
     * selects the inline header player; an empty one selects the full-screen player container.
     */
    private String mLoadUrl, mTitle, mVideoUrl, mCurId, position;
    private EditText mEditCommment;
    private ImageView mImageBack;
    private View mBtnShare, mPlayerContainer, mBtnPlay, mTopComment, mCommentContainer;
    private RelativeLayout headView;
    private TextWatcher textWatcher;
    private SimpleDraweeView mImageHead, mUserHead;
    private Button mBtnComment;
    private AppShareDialog mShareDialog;
    private JalsaTiaWebView mWebView;
    private TextView mTextTitle, mTextNewsTitle;
    private LinearLayout mConentContainer;
    private FrameLayout mWebContainer, mHeadContainer;
    /**
     * mBtnPlayBack is only looked up when mVideoUrl is empty, so it stays null on the inline-video
     * path.
     */
    private View mRootContainer, mBtnStartComment, mDivider, mColorContainer, mAnimView, mTitleContainer, mFullPlayerContainer, mBtnPlayBack;
    private GiraffePlayer player;
    private RevealFrameLayout mVideoContainer;
    /**
     * Sum of the navigation bar and status bar heights, used as the tolerance in onLayoutChange's
     * keyboard test.
     */
    private int mStatusHeight;
    private InputMethodManager mInputmm;
    /**
     * Analytics parameters holding article_id, created in onInitData and sent with each tracked
     * event.
     */
    private HashMap<String, String> mapId;
    /**
     * Last orientation handled by onConfigurationChanged. It starts at 0, which equals neither
     * portrait nor landscape, so the first change is always applied.
     */
    private int mOrientation;
    private Map<String, Integer> playTime = null;
    private ArticleCommentModel mReply;
    /**
     * Types 10, 20 and 30 have their own header and cover cases. Any other value gets the same
     * header layout as 20 but no cover image.
     */
    private int mType;
    private NewsJSInterface mNewsJsInterface;
    /**
     * Set by onPause when it paused a playing player, so onResume knows to resume it.
     */
    private boolean isStop = false;
    /**
     * True while the player view sits in mSmallVideoContainer instead of the header's video
     * container.
     */
    private boolean isSmall = false;
    private ObservableScrollView mScrollView;
    /**
     * Scroll offset at which the player changes container. It is taken lazily from the header's
     * bottom on the first scroll event during playback, once layout has run.
     */
    private int mSmallVideoHeight;
    private FrameLayout mSmallVideoContainer;
    private BrowserView mBrowserView;
    /**
     * Detail response from requestData. Both share paths do nothing until it is set.
     */
    private CuriositiesBean mCuriositiesDetail;

    /**
     * Starts this activity with the id, type, video URL and content URL extras. Title and position
     * are not put, so onCreate reads them as null and skips the comment-list shortcut.
     */
    public static void invoke(Context context, String id, int type, String videoUrl, String contentUrl) {
        Intent intent = new Intent(context, CuriositiesWebActivity2.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("url", contentUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before setContentView because onBindView picks the header layout from
        // mType and the video path from mVideoUrl.
        mTitle = getIntent().getStringExtra("title");
        mLoadUrl = getIntent().getStringExtra("url");
        mCurId = getIntent().getStringExtra("id");
        position = getIntent().getStringExtra("position");
        // Type 20 is used when the extra is absent.
        mType = getIntent().getIntExtra("type", 20);
        mVideoUrl = getIntent().getStringExtra("videoUrl");
        // A non-empty position opens the comment list on top of this page right away, passing the
        // id and position on.
        if (!TextUtils.isEmpty(position)) {
            ArticleCommentsActivity.invoke(this, mCurId, position);
        }
        setContentView(R.layout.activity_web_curiosities2);
        // onInitData and onRegistAction use views that onBindView looks up or adds, so this order
        // must hold.
        onBindView();
        onInitData();
        onRegistAction();
    }

    /**
     * Fetches the detail by putting mCurId into the endpoint format string. Errors get only the
     * base listener's handling, so the header keeps its layout defaults.
     */
    private void requestData() {
        String url = String.format(ApiManageHelper.GET_CURIOSITIES_DETAIL, mCurId);
        UrlBuilder urlBuilder = new UrlBuilder(url);
        HttpRequest<CuriositiesBean> request = new HttpRequest<>(urlBuilder.builder(), "GET", CuriositiesBean.class, new BaseErrorListener() {
            @Override
            public void onErrorRequest(Exception e) {
                super.onErrorRequest(e);
            }
        }, new HttpRequest.ResponseListener<CuriositiesBean>() {
            @Override
            public void onResponse(CuriositiesBean resp, int pagerCount) {
                // A null response leaves mCuriositiesDetail null, which keeps the share button
                // inert.
                if (resp != null) {
                    mCuriositiesDetail = resp;
                    mTextTitle.setText(resp.title);
                    // Type 10 loads guy_cover at a third of the screen width into both the head
                    // image and the image_head_bg view. Type 20 loads cover and type 30 loads
                    // toy_cover, both at full width; other types load no cover.
                    switch (mType) {
                        case 10:
                            if (!TextUtils.isEmpty(resp.guy_cover)) {
                                int width = UiUtils.SCREEN_WIDTH_PIXELS / 3;
                                mImageHead.setImageURI(ImageUtils.getQiniuResizeUri(resp.guy_cover, width));
                                ((SimpleDraweeView) findViewById(R.id.image_head_bg)).setImageURI(ImageUtils.getQiniuResizeUri(resp.guy_cover, width));
                            }
                            break;
                        case 20:
                            if (!TextUtils.isEmpty(resp.cover)) {
                                int width = UiUtils.SCREEN_WIDTH_PIXELS;
                                mImageHead.setImageURI(ImageUtils.getQiniuResizeUri(resp.cover, width));
                            }
                            break;
                        case 30:
                            if (!TextUtils.isEmpty(resp.toy_cover)) {
                                int width = UiUtils.SCREEN_WIDTH_PIXELS;
                                mImageHead.setImageURI(ImageUtils.getQiniuResizeUri(resp.toy_cover, width));
                            }
                            break;
                    }
                    ((TextView) findViewById(R.id.text_date)).setText(DateUtils.formatDate(resp.dateTime * 1000L, "MM.dd"));
                    ((TextView) findViewById(R.id.text_count)).setText(String.format("%d viewed", resp.readNum));
                    // Only when the intent carried no URL does the page load the response's
                    // content URL; this dereferences resp.detail. Otherwise the browser was
                    // already built with the intent URL.
                    if (TextUtils.isEmpty(mLoadUrl)) {
                        mLoadUrl = resp.detail.contentUrl;
                        mWebView.loadUrl(mLoadUrl);
                    }

                    // Type 10 shows the author and uses the description as the news title; every
                    // other type repeats the title there.
                    if (mType == 10) {
                        ((TextView) findViewById(R.id.text_name)).setText(resp.author);
                        ((TextView) findViewById(R.id.text_news_title)).setText(resp.desc);
                    }else {
                        ((TextView) findViewById(R.id.text_news_title)).setText(resp.title);
                    }
                }
            }
        });
        request.executeRequest();
    }

    /**
     * Reveals mAnimView as a circle growing from the play button's centre to the farthest corner,
     * then fades it out over the player. Example: centre (540, 300) in a 1080×600 view gives
     * dx=540 and dy=300, so radius=hypot(540,300)≈617.8, which covers the whole view.
     */
    private void startDanmuAnim() {
        int cx = (mBtnPlay.getLeft() + mBtnPlay.getRight()) / 2;
        int cy = (mBtnPlay.getTop() + mBtnPlay.getBottom()) / 2;

        mAnimView.setVisibility(View.VISIBLE);
        mBtnPlay.setVisibility(View.GONE);

        int dx = Math.max(cx, mAnimView.getWidth() - cx);
        int dy = Math.max(cy, mAnimView.getHeight() - cy);
        float finalRadius = (float) Math.hypot(dx, dy);

        SupportAnimator mDanmuAnimator = ViewAnimationUtils.createCircularReveal(mAnimView, cx, cy, 0, finalRadius);
        mDanmuAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mDanmuAnimator.addListener(new SupportAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                // INVISIBLE rather than GONE keeps the head image's space, so the header height
                // does not jump when the player appears.
                mImageHead.setVisibility(View.INVISIBLE);
                mPlayerContainer.setVisibility(View.VISIBLE);

                // The 500 ms fade keeps its final transparent state via fillAfter until the end
                // callback sets the view GONE.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(500);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mAnimView.setVisibility(View.GONE);

                        // An existing supported player is started again; otherwise initPlayer must
                        // run first, because it is what assigns player before play is called.
                        if (player != null && player.isPlayerSupport()) {
                            player.start();
                        } else {
                            if (!TextUtils.isEmpty(mVideoUrl)) {
                                initPlayer(mVideoUrl);
                                player.play(mVideoUrl);
                            }
                        }
                        MobclickAgent.onEvent(CuriositiesWebActivity2.this, "article_video_open", mapId);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mAnimView.startAnimation(alphaAnimation);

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
     * Inflates one header layout chosen by mType into the content container, then looks up views.
     * Lookups for header views succeed because the header is already attached.
     */
    public void onBindView() {
        mHeadContainer = (FrameLayout) findViewById(R.id.head_container);
        mConentContainer = (LinearLayout) findViewById(R.id.content_container);

        switch (mType) {
            case 10:
                headView = (RelativeLayout) View.inflate(this, R.layout.header_news_person, null);
                break;
            case 20:
                headView = (RelativeLayout) View.inflate(this, R.layout.header_news_way, null);
                break;
            case 30:
                headView = (RelativeLayout) View.inflate(this, R.layout.header_news_toy, null);
                break;
            default:
                headView = (RelativeLayout) View.inflate(this, R.layout.header_news_way, null);
                break;
        }
        if (headView != null) {
            mConentContainer.addView(headView);
        }
        mVideoContainer = (RevealFrameLayout) findViewById(R.id.video_container);
        mTextNewsTitle = (TextView) findViewById(R.id.text_news_title);

        // Without an inline video, the header's video container is removed and the full-screen
        // player layout is inflated into full_container instead. mBtnPlayBack is only found in
        // that case.
        if (TextUtils.isEmpty(mVideoUrl)) {
            headView.removeView(mVideoContainer);
            RelativeLayout mFullContainer = (RelativeLayout) findViewById(R.id.full_container);
            mFullContainer.addView(View.inflate(this, R.layout.news_full_player, null));
            mBtnPlayBack = findViewById(R.id.btn_player_back);
            mTextNewsTitle.setPadding(0, 0, 0, 0);
        }

        mWebContainer = (FrameLayout) findViewById(R.id.frame_web_container);
        mTextTitle = (TextView) findViewById(R.id.title);
        mImageBack = (ImageView) findViewById(R.id.image_back);
        mBtnShare = findViewById(R.id.btn_share);
        mPlayerContainer = findViewById(R.id.relative_player_container);
        mBtnPlay = findViewById(R.id.btn_play_pause);
        mCommentContainer = findViewById(R.id.comment_container);
        mUserHead = (SimpleDraweeView) findViewById(R.id.image_user_head);
        mBtnComment = (Button) findViewById(R.id.btn_comment);
        mRootContainer = findViewById(R.id.root_container);
        mBtnStartComment = findViewById(R.id.btn_start_comment);
        mEditCommment = (EditText) findViewById(R.id.edit_comment);
        mDivider = findViewById(R.id.divider_comment);
        mTopComment = findViewById(R.id.top_comment_bg);
        mImageHead = (SimpleDraweeView) findViewById(R.id.image_head);
        mAnimView = findViewById(R.id.anim_view);
        mTitleContainer = findViewById(R.id.title_bar);
        mColorContainer = findViewById(R.id.color_container);
        mScrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
        mSmallVideoContainer = (FrameLayout) findViewById(R.id.small_video_container);
        // Other methods test this for null to choose between the full-screen and inline video
        // paths.
        mFullPlayerContainer = findViewById(R.id.relative_player_full_container);
    }

    public void onInitData() {
        // The browser view is built with the intent URL, which may be null; requestData then loads
        // the content URL once the detail arrives.
        mBrowserView = new BrowserView(this, mLoadUrl, this, new BrowserConfig() {
            @Override
            public String getUserAgent() {
                // Appends the package name and app version, preceded by a space, as this browser's
                // user-agent part.
                return String.format(" JalsatiaAndroid/%s/%s", getPackageName(), AndroidUtils.getVersionName());
            }

            @Override
            public String getRefer() {
                return null;
            }
        });
        mWebView = mBrowserView.getWebView();
        WebSettings webSettings = mWebView.getSettings();
        // Mixed-content mode needs API 21, so the call is guarded and older versions keep the
        // default.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mConentContainer.addView(mBrowserView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The browser's progress bar is placed under the root container's parent, 56dp down, so it
        // sits below the title bar.
        ProgressBar progress = mBrowserView.getProgressBar();
        if (progress != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progress.getLayoutParams();
            params.setMargins(0, UiUtils.dpToPx(56), 0, 0);
            progress.setLayoutParams(params);
            ((ViewGroup) mRootContainer.getParent()).addView(progress);
        }

        mBtnShare.setOnClickListener(this);
        // The inline play button shows only when there is a video URL.
        mBtnPlay.setVisibility(TextUtils.isEmpty(mVideoUrl) ? View.GONE : View.VISIBLE);

        requestData();

        mapId = new HashMap<>();
        mapId.put("article_id", mCurId);
        if (!TextUtils.isEmpty(UserPreferenceHelper.getHeaderAvatar())) {
            mUserHead.setImageURI(Uri.parse(UserPreferenceHelper.getHeaderAvatar()));
        }

        mInputmm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nav bar plus status bar height is the baseline screen loss when no keyboard is open.
        mStatusHeight = UiUtils.getNavigationBarHeight(this) + UiUtils.getStatusHeight(this);
    }

    /**
     * Wires click listeners, the comment text watcher and the keyboard layout listener. It also
     * sets up one of two video paths, chosen by mVideoUrl.
     */
    public void onRegistAction() {
        mCommentContainer.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
        mBtnPlay.setOnClickListener(this);
        mBtnComment.setOnClickListener(this);
        mBtnStartComment.setOnClickListener(this);
        mTopComment.setOnClickListener(this);
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is enabled only for text with a non-whitespace character, so "
                // " disables it.
                if (mEditCommment.getText() == null || mEditCommment.getText().toString().trim().isEmpty()) {
                    mBtnComment.setEnabled(false);
                } else {
                    // If the "@name" mention is gone from the text, the reply target is dropped.
                    // If the text is exactly "@name" or "@name ", as set by
                    // invokeArticleCommentsReply, focus, the cursor at the end and the keyboard
                    // are posted to the main thread.
                    if (mReply != null) {
                        String content = mEditCommment.getText().toString();
                        if (!content.contains("@" + mReply.user_name)) {
                            mReply = null;
                        } else {
                            if (("@" + mReply.user_name).equals(content) || String.format("@%s ", mReply.user_name).equals(content)) {
                                ThreadUtils.runInMainThread(new Executable() {
                                    @Override
                                    protected void execute() {
                                        mEditCommment.requestFocus();
                                        mEditCommment.setSelection(content.length());
                                        mInputmm.showSoftInput(mEditCommment, InputMethodManager.SHOW_IMPLICIT);
                                    }
                                });
                            }
                        }
                    }
                    mBtnComment.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Repeats the enable rule on the final text, so the button ends in the same state
                // whichever callback ran last.
                if (s != null && s.toString().trim().length() > 0) {
                    mBtnComment.setEnabled(true);
                } else {
                    mBtnComment.setEnabled(false);
                }
            }
        };

        mRootContainer.addOnLayoutChangeListener(this);
        mEditCommment.addTextChangedListener(textWatcher);

        if (!TextUtils.isEmpty(mVideoUrl)) {
            // Moves the playing video into the small floating container when scrolled past the header
            mScrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                @Override
                public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                    // Nothing moves before a player exists, and only while it is playing.
                    if (player == null) {
                        return;
                    }

                    if (player.isPlaying()) {
                        if (mSmallVideoHeight <= 0) {
                            // Cached on first use: before layout the header bottom would be 0.
                            mSmallVideoHeight = headView.getBottom();
                        }
                        // Example with header bottom 800: scrolling 790→810 moves the player to
                        // the small container, and 810→790 moves it back. Scrolling 805→803 does
                        // nothing. The isSmall checks stop the same view from being added twice.
                        if (y <= mSmallVideoHeight && y < oldy && isSmall) {
                            isSmall = false;

                            mSmallVideoContainer.removeView(mPlayerContainer);
                            mVideoContainer.addView(mPlayerContainer);
                        } else if (y >= mSmallVideoHeight && y > oldy && !isSmall) {
                            isSmall = true;

                            mVideoContainer.removeView(mPlayerContainer);
                            mSmallVideoContainer.addView(mPlayerContainer);
                        }
                    }
                }
            });
        } else {
            // On the full-screen path the back button closes the player. The empty click listener
            // makes the container clickable, so taps on it don't reach the views beneath.
            mBtnPlayBack.setOnClickListener(this);
            mFullPlayerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


        }

    }

    @Override
    protected void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
        // The player is resumed only when onPause had paused it.
        if (player != null && player.isPlayerSupport() && isStop) {
            player.onResume();
        }
        // A read event is logged on every resume, not only the first.
        MobclickAgent.onEvent(this, "article_read", mapId);
        MobclickAgent.onPageStart("article_detail");
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        // Only a playing player is paused and flagged for resume.
        if (player != null && player.isPlaying()) {
            player.onPause();
            isStop = true;
        }
        MobclickAgent.onPageEnd("article_detail");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed and the web view destroyed. The player is destroyed and set to
        // null, so later callbacks see no player.
        mEditCommment.removeTextChangedListener(textWatcher);
        mRootContainer.removeOnLayoutChangeListener(this);
        if (mWebView != null) {
            mWebView.destroy();
        }
        if (player != null) {
            player.onDestroy();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back in landscape with a player leaves full screen instead of passing the key on. This
        // reads the live configuration, whereas onBackPressed reads mOrientation.
        if (keyCode == KeyEvent.KEYCODE_BACK && player != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            player.toggleFullScreen();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        // Checks run in order: exit full screen, close the full-screen player, go back in web
        // history, then finish.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && player != null) {
            player.toggleFullScreen();
        } else if (mFullPlayerContainer != null && mFullPlayerContainer.getVisibility() == View.VISIBLE) {
            if (player != null) {
                player.onPause();
            }
            // A 300 ms fade without fillAfter restores alpha afterwards. Hiding the container at
            // the end means the next open starts fully opaque.
            AlphaAnimation ttsAnimation = new AlphaAnimation(1, 0.0f);
            ttsAnimation.setDuration(300);
            ttsAnimation.setFillAfter(false);
            ttsAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFullPlayerContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mFullPlayerContainer.startAnimation(ttsAnimation);
        } else if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {

    }

    @Override
    public void onPageStarted(WebView webView, String url) {

    }

    @Override
    public void onWebViewTouchEvent(WebView webView, MotionEvent event) {

    }

    @Override
    public void onReceivedError(WebView webView, String failingUrl) {

    }

    @Override
    public void prepareForLoadUrl(WebView webView, String url) {
        // One interface instance is created and re-registered under "jalsatia" on each load. Page
        // script calls its methods as properties of that name.
        if (mNewsJsInterface == null) {
            mNewsJsInterface = new NewsJSInterface();
        }
        webView.addJavascriptInterface(mNewsJsInterface, "jalsatia");
    }

    @Override
    public void beforeReload(WebView webView, String url) {

    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_comment:
                // Empty input only shows a toast.
                if (mEditCommment.getText() == null) {
                    ToastUtils.showBottomToastAtLongTime("请填写评论内容");
                } else {
                    String content = mEditCommment.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showBottomToastAtLongTime("请填写评论内容");
                    } else {
                        // The mention is stripped, "@name " first and then "@name", so "@Li hello"
                        // becomes "hello" while reply_content_id still links the reply.
                        if (mReply != null) {
                            content = content.replace("@" + mReply.user_name + " ", "");
                            content = content.replace("@" + mReply.user_name, "");
                        }
                        // On error the button is restored. On success the input and reply target
                        // are cleared and the comment list opens.
                        HttpRequest request = new HttpRequest<>(ApiManageHelper.POST_ARTICLE_COMMENTS, "POST", Object.class, new BaseErrorListener() {
                            @Override
                            public void onErrorRequest(Exception e) {
                                ToastUtils.showBottomToastAtLongTime("发射出错了");
                                mBtnComment.setEnabled(true);
                                mBtnComment.setText("发射");
                            }
                        }, new HttpRequest.ResponseListener() {
                            @Override
                            public void onResponse(Object o, int pagerCount) {
                                ToastUtils.showBottomToastAtLongTime("发射成功");
                                mBtnComment.setText("发射");
                                mEditCommment.setText(null);
                                mReply = null;
                                ArticleCommentsActivity.invoke(CuriositiesWebActivity2.this, mCurId);
                            }
                        });

                        // Sends article_id and content, plus reply_content_id when replying.
                        // Authorization is added by UserPreferenceHelper.
                        request.addParams("article_id", mCurId).addParams("content", content);
                        if (mReply != null) {
                            request.addParams("reply_content_id", String.valueOf(mReply.id));
                        }
                        UserPreferenceHelper.authorization(request);

                        // The button is relabelled and disabled while the request is pending, and
                        // the keyboard is hidden.
                        mBtnComment.setText("发射中");
                        mBtnComment.setEnabled(false);
                        mInputmm.hideSoftInputFromWindow(mEditCommment.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }

                }
                break;

            case R.id.top_comment_bg:
                // Tapping the shade above the bar hides the keyboard; onLayoutChange then
                // collapses the bar.
                mInputmm.hideSoftInputFromWindow(mEditCommment.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_share:
                if (mCuriositiesDetail != null) {
                    share();
                }
                break;
            case R.id.btn_play_pause:
                startDanmuAnim();
                break;
            case R.id.btn_player_back:
                onBackPressed();
                break;
            case R.id.btn_start_comment:
                // When login is needed, LoginActivity starts with request code 1 and
                // onActivityResult opens the editor after login.
                if (UserPreferenceHelper.needLogin()) {
                    LoginActivity.invokeForResult(this, 1);
                } else {
                    mBtnComment.setVisibility(View.VISIBLE);
                    mBtnStartComment.setVisibility(View.GONE);
                    mBtnShare.setVisibility(View.GONE);
                    mEditCommment.setVisibility(View.VISIBLE);
                    mEditCommment.requestFocus();
                    mInputmm.showSoftInput(mEditCommment, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
        }
    }

    /**
     * The dialog is built once from the first share content and reused, so later calls show that
     * same content.
     */
    private void share() {
        if (mCuriositiesDetail != null) {
            ShareContent shareContent = getShareContent(mCuriositiesDetail, mType);

            if (mShareDialog == null) {
                mShareDialog = new AppShareDialog(this, shareContent);
            }
            mShareDialog.show();
            MobclickAgent.onEvent(this, "article_share", mapId);
        }
    }

    /**
     * What an article of the type (10, 20, 30) shares: a type 10 article takes its desc as the
     * title, any other its title.
     */
    public static ShareContent getShareContent(CuriositiesBean detail, int type) {
        // The platform entity is left empty. The description strips HTML from desc, or falls back
        // to the title. The link dereferences detail.detail. Types other than 10, 20 and 30 get no
        // avatar.
        ShareContent shareContent = new ShareContent();
        shareContent.setPlatform(new ShareContent.PlatformEntity());
        String title = null;
        if (type == 10) {
            title = detail.desc;
        }
        if (title == null) {
            title = detail.title;
        }
        shareContent.setTitle(title);
        if (detail.desc != null) {
            shareContent.setDescription(Html.fromHtml(detail.desc).toString());
        } else {
            shareContent.setDescription(detail.title);
        }
        switch (type) {
            case 10:
                shareContent.setAvatar(detail.guy_cover);
                break;
            case 20:
                shareContent.setAvatar(detail.cover);
                break;
            case 30:
                shareContent.setAvatar(detail.toy_cover);
                break;
        }
        shareContent.setLink(detail.detail.contentUrl);
        return shareContent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 111 for request 1 opens the comment editor, matching btn_start_comment
        // for a logged-in user.
        if (requestCode == 1 && resultCode == 111) {
            mBtnComment.setVisibility(View.VISIBLE);
            mBtnStartComment.setVisibility(View.GONE);
            mBtnShare.setVisibility(View.GONE);
            mEditCommment.setVisibility(View.VISIBLE);
            mEditCommment.requestFocus();
            mInputmm.showSoftInput(mEditCommment, InputMethodManager.SHOW_IMPLICIT);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Acts only when the orientation differs from the stored value; repeated calls with the
        // same orientation are ignored.
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
            super.onConfigurationChanged(newConfig);
            // Full-screen path: portrait shows the back button and sets the player height from
            // tv_item_height. Landscape hides the back button, fills the parent and hides the
            // status bar.
            if (mFullPlayerContainer != null) {
                RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mPlayerContainer.getLayoutParams();
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    mBtnPlayBack.setVisibility(View.VISIBLE);
                    containerParams.height = (int) getResources().getDimension(R.dimen.tv_item_height);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mBtnPlayBack.setVisibility(View.GONE);
                    containerParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
                mPlayerContainer.setLayoutParams(containerParams);
            } else {
                // Inline path: landscape hides the title, colour bar, browser and comment bar and
                // sets the video container height to SCREEN_WIDTH_PIXELS. Portrait restores them
                // with the person_article_video_height dimension.
                RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mVideoContainer.getLayoutParams();
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    containerParams.height = (int) getResources().getDimension(R.dimen.person_article_video_height);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    mColorContainer.setVisibility(View.VISIBLE);
                    mTitleContainer.setVisibility(View.VISIBLE);
                    mBrowserView.setVisibility(View.VISIBLE);
                    mRootContainer.setVisibility(View.VISIBLE);
                } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mColorContainer.setVisibility(View.GONE);
                    mTitleContainer.setVisibility(View.GONE);
                    mBrowserView.setVisibility(View.GONE);
                    mRootContainer.setVisibility(View.GONE);
                    containerParams.height = UiUtils.SCREEN_WIDTH_PIXELS;
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
                mVideoContainer.setLayoutParams(containerParams);
            }
        }
    }

    /**
     * Creates a new player and assigns the field on each call; starting playback is left to the
     * caller.
     */
    private void initPlayer(final String url) {
        player = new GiraffePlayer(this);
        player.setIsShowTop(false);
        player.setOnShowHideListener(new GiraffePlayer.OnShowHideListener() {
            @Override
            public void onShow(long d) {
                // In small mode in portrait, showing the controller switches the player to full
                // screen.
                if (isSmall && mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                    player.toggleFullScreen();
                }
            }

            @Override
            public void onHide(long d) {

            }
        });
        player.onComplete(new Runnable() {
            @Override
            public void run() {
                // When playback completes in small mode, the player view goes back to the header
                // container.
                if (isSmall) {
                    isSmall = false;

                    if (!TextUtils.isEmpty(mVideoUrl)) {

                        mSmallVideoContainer.removeView(mPlayerContainer);
                        mVideoContainer.addView(mPlayerContainer);
                    }
                }
            }
        }).onInfo(new GiraffePlayer.OnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                switch (what) {
                    default:
                        break;
                }
            }
        }).onError(new GiraffePlayer.OnErrorListener() {
            @Override
            public void onError(final int what, final int extra) {
                // Maps the error code to a message; codes without a case get the default text.
                String error = "";
                switch (what) {
                    case 100:
                        error = "Media server died. ";
                        break;
                    case 1:
                        error = "Unspecified media player error.";
                        break;
                    case -1004:
                        error = "File or network related operation errors.";
                        break;
                    case -1007:
                        error = " Bitstream is not conforming to the related coding standard or file spec.";
                        break;
                    case -1010:
                        error = "Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.";
                        break;
                    case -110:
                        error = "Some operation takes too long to complete, usually more than 3-5 seconds.";
                        break;
                    case 200:
                        error = "The video is streamed and its container is not valid for progressive playback i.e the video's index (e.g moov atom) is not at the start of the file.";
                        break;
                    case Integer.MIN_VALUE:
                        error = "Unspecified low-level system error. This value originated from UNKNOWN_ERROR in system/core/include/utils/Errors.h";
                        break;
                    default:
                        error = "未指定错误!";
                        break;
                }
                // The URL, location, network type, play count and the phone value are serialised
                // as the reported exception's message.
                final Map<String, String> phoneInfo = new HashMap<>();
                phoneInfo.put("video_url", url);
                phoneInfo.put("location", "lo:" + UserPreferenceHelper.getLongitude() + ";la:" + UserPreferenceHelper.getLatitude());
                phoneInfo.put("network", String.valueOf(AndroidUtils.getNetworkType()));
                phoneInfo.put("play_time", UserPreferenceHelper.getTvPlayTimes() + "");
                phoneInfo.put("telephone", AndroidUtils.getPhoneNO());
                // The failed player is destroyed and cleared before reporting, so other callbacks
                // treat it as absent meanwhile.
                if (player != null) {
                    player.onDestroy();
                }
                player = null;
                List<String> domains = new ArrayList<>();
                domains.add("s3.cn-north-1.amazonaws.com.cn");

                final String finalError = error;
                // Pings the listed domain, then reports an event carrying the ping results, the
                // device map and the error code, text and extra.
                CommandUtils.execPing(domains, new CommandUtils.PingCompleteListener() {
                    @Override
                    public void onPingComplete(Map<String, String> result) {
                        Sentry.captureEvent(new Sentry.SentryEventBuilder()
                                .setExtra(result)
                                .setException(new Exception(JsonUtils.toJson(phoneInfo)))
                                .setMessage("Can`t play the video! error code is what  " + what + ":" + finalError + " ; extra " + extra)
                                .setCulprit("Video Player")
                                .setTimestamp(System.currentTimeMillis())
                        );
                    }
                });
                // A fresh player is made for the same URL but not started, so the next play path
                // finds one ready.
                initPlayer(url);
            }
        });


    }

    // Detects the soft keyboard showing or hiding and moves the comment bar accordingly
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Keyboard test. Example: root height 1920 and visible frame 0–1100 give offset 820. With
        // mStatusHeight 200 the threshold is 220, and 820 > 220 means the keyboard is open.
        Rect r = new Rect();
        mRootContainer.getWindowVisibleDisplayFrame(r);
        int screenHeight = mRootContainer.getRootView().getHeight();
        int offsetHeight = screenHeight - (r.bottom - r.top);
        // Acts only when the bar disagrees with the keyboard state: at the bottom while the
        // keyboard is open, or raised while it is closed. The margin change below re-triggers this
        // callback without looping.
        if (mCommentContainer.getBottom() >= screenHeight - mStatusHeight - 20 && offsetHeight > (mStatusHeight + 20) ||
                mCommentContainer.getBottom() < screenHeight - mStatusHeight - 20 && offsetHeight <= (mStatusHeight + 20)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCommentContainer.getLayoutParams();
            // The bottom margin lifts the bar above the keyboard; in the example, 820 − 200 = 620
            // px.
            params.setMargins(0, 0, 0, offsetHeight - mStatusHeight);
            mCommentContainer.setLayoutParams(params);
            // Keyboard closed: the editor collapses back to the start-comment and share buttons.
            // Keyboard open: the divider is hidden and the tap-to-dismiss shade shown.
            if (offsetHeight <= (mStatusHeight + 20)) {
                mBtnComment.setVisibility(View.GONE);
                mBtnStartComment.setVisibility(View.VISIBLE);
                mBtnShare.setVisibility(View.VISIBLE);
                mEditCommment.setVisibility(View.GONE);
                mDivider.setVisibility(View.VISIBLE);
                mTopComment.setVisibility(View.GONE);
            } else {
                mDivider.setVisibility(View.GONE);
                mTopComment.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Methods called by page script. The web view calls them off the UI thread, so those touching
     * views post to the main thread.
     */
    class NewsJSInterface {
        @JavascriptInterface
        public void invokeArticleShare(final String platform) {
            ThreadUtils.runInMainThread(new Executable() {
                @Override
                protected void execute() {
                    // Shows the share button again, since opening the editor hides it.
                    mBtnShare.setVisibility(View.VISIBLE);
                    if (mCuriositiesDetail != null) {
                        ShareContent shareContent = getShareContent(mCuriositiesDetail, mType);
                        // For type 10, a description of 30 or more characters is cut to its first
                        // 29 as the title; a 29-character description is left as is.
                        if (mType == 10) {
                            if(mCuriositiesDetail.desc != null && mCuriositiesDetail.desc.length()>=30){
                                shareContent.setTitle(mCuriositiesDetail.desc.substring(0,29));
                            }
                        }
                        // A platform string matching no case shares nothing.
                        switch (platform) {
                            case "wechatFriend":
                                ShareTools.shareToWechatFriend(shareContent);
                                break;
                            case "wechatTimeline":
                                ShareTools.shareToWechatTimeline(shareContent);

                                break;
                            case "qq":
                                ShareTools.shareToQQ(CuriositiesWebActivity2.this, shareContent);
                                break;
                            case "weibo":
                                ShareTools.shareToWeibo(CuriositiesWebActivity2.this, shareContent);
                                break;
                        }
                    }
                }
            });

        }

        @JavascriptInterface
        public void invokeArticleVideo(final String url) {
            // The video event is logged on the calling thread before the UI work is posted.
            MobclickAgent.onEvent(CuriositiesWebActivity2.this, "article_video_open", mapId);
            ThreadUtils.runInMainThread(new Executable() {
                @Override
                protected void execute() {
                    // The player is started or resumed before and again after the 300 ms
                    // animation, which grows the container vertically from zero about its centre.
                    if (player != null && player.isPlayerSupport()) {
                        player.onResume();
                    } else {
                        initPlayer(url);
                        player.play(url);
                    }
                    mFullPlayerContainer.setVisibility(View.VISIBLE);

                    Animation animation = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(300);
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (player != null && player.isPlayerSupport()) {
                                player.onResume();
                            } else {
                                initPlayer(url);
                                player.play(url);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mFullPlayerContainer.startAnimation(animation);
                }
            });
        }

        @JavascriptInterface
        public void invokeArticleComments() {
            // Opens the comment list directly from the calling thread.
            ArticleCommentsActivity.invoke(CuriositiesWebActivity2.this, mCurId);

        }

        @JavascriptInterface
        public void invokeArticleCommentsReply(final String commentId, final String userName) {
            ThreadUtils.runInMainThread(new Executable() {
                @Override
                protected void execute() {
                    if (mReply == null) {
                        mReply = new ArticleCommentModel();
                    }
                    // Integer.decode accepts decimal, "0x"/"#" hex and leading-zero octal; a
                    // non-numeric id throws NumberFormatException.
                    mReply.id = Integer.decode(commentId);
                    mReply.user_name = userName;
                    // mReply is set first, so the text watcher sees exactly "@name " and focuses
                    // the field with the cursor at the end.
                    mEditCommment.setText(String.format("@%s ", mReply.user_name));
                    mBtnComment.setVisibility(View.VISIBLE);
                    mBtnStartComment.setVisibility(View.GONE);
                    mBtnShare.setVisibility(View.GONE);
                    mEditCommment.setVisibility(View.VISIBLE);
                }
            });

        }
    }
}

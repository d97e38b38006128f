/*
 * Shows a curiosities article in an embedded browser, with a comment bar at the bottom and a
 * full-screen video overlay that the page's scripts control. onCreate reads the intent extras,
 * binds the views, builds the browser and sends a detail request; the response sets the title,
 * supplies the page URL when none was passed in, and stores the detail that sharing needs. Before
 * each load, the browser callback registers a JavaScript bridge named "jalsatia". Its methods open
 * video, share, open the comments or prefill a reply, and they move UI work onto the main thread.
 * The comment bar switches between a collapsed state and an editing state, driven by clicks, the
 * login result, the text watcher and root layout changes that reveal whether the soft keyboard is
 * open.
 */
package com.jalsatia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalsatia.ui2.activity.ArticleCommentsActivity;
import com.jalsatia.ui2.activity.CuriositiesWebActivity2;
import com.jalsatia.ui2.dialog.AppShareDialog;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.CommandUtils;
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
 * Acts as its own click listener, layout-change listener and browser controller, so one instance
 * receives button clicks, keyboard-driven layout changes and browser callbacks; the reply target,
 * the loaded detail and the player are shared across all of these paths.
 */
public class CuriositiesWebActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnLayoutChangeListener, BrowserController {

    /**
     * Created lazily on the first load and then reused, so each later load registers the same
     * bridge object under the same name.
     */
    private NewsJSInterface mNewsJsInterface;

    private BrowserView mBrowserView;
    private JalsaTiaWebView mWebView;
    private FrameLayout mWebContainer;

    private TextWatcher textWatcher;
    private TextView mTextTitle;

    private String mTitle;
    /**
     * May be null or empty at start; the detail response fills it when the intent carried no URL.
     */
    private String mLoadUrl;
    private String mCurId;
    /**
     * Defaults to 0 when the intent has no "type" extra; it is passed on when building share
     * content.
     */
    private int mType;

    private ImageView mImageBack;
    private View mBtnShare;
    private View mBtnPlayBack;

    private View mPlayerContainer;
    private View mFullPlayerContainer;

    private View mBtnPlay;
    private GiraffePlayer player;
    private Map<String, Integer> playTime = null;
    private View mCommentContainer;
    private SimpleDraweeView mUserHead;
    private Button mBtnComment;
    private EditText mEditCommment;
    private View mTopComment;
    private View mDivider;
    private View mBtnStartComment;
    private InputMethodManager mInputmm;
    private View mRootContainer;
    /**
     * Sum of the navigation bar and status bar heights, used as the baseline in the
     * keyboard-detection thresholds of onLayoutChange.
     */
    private int mStatusHeight;
    /**
     * Analytics parameters holding the single key "article_id", sent with the read, share and
     * video events.
     */
    private HashMap<String, String> mapId;
    /**
     * Starts at 0, which matches no real orientation, so the first configuration change always
     * passes the comparison in onConfigurationChanged.
     */
    private int mOrientation;
    /**
     * When present, onCreate opens the comments screen at this position on top of this activity.
     */
    private String position;
    private ArticleCommentModel mReply;
    /**
     * Null until the detail response arrives; sharing from the button or from the bridge does
     * nothing while it is null.
     */
    private CuriositiesBean mCuriositiesDetail;

    /**
     * Each overload sets only its own extras; onCreate reads any missing string extra as null and
     * a missing type as 0.
     */
    public static void invoke(Context ctx, String title, String url, String id) {
        Intent it = new Intent(ctx, CuriositiesWebActivity.class);
        it.putExtra("title", title);
        it.putExtra("url", url);
        it.putExtra("id", id);
        ctx.startActivity(it);
    }

    /**
     * The position extra makes onCreate also launch the comments screen right away.
     */
    public static void invoke(Context ctx, String id, String positionAddress) {
        Intent it = new Intent(ctx, CuriositiesWebActivity.class);
        it.putExtra("id", id);
        it.putExtra("position", positionAddress);
        ctx.startActivity(it);
    }

    public static void invoke(Context ctx, String id) {
        Intent it = new Intent(ctx, CuriositiesWebActivity.class);
        it.putExtra("id", id);
        ctx.startActivity(it);
    }

    /**
     * The type passed here is forwarded to the share-content builder.
     */
    public static void invoke(Context ctx, String id, int type, String url) {
        Intent it = new Intent(ctx, CuriositiesWebActivity.class);
        it.putExtra("id", id);
        it.putExtra("type", type);
        it.putExtra("url", url);
        ctx.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getIntent().getStringExtra("title");
        mLoadUrl = getIntent().getStringExtra("url");
        mCurId = getIntent().getStringExtra("id");
        position = getIntent().getStringExtra("position");
        mType = getIntent().getIntExtra("type", 0);
        // Starts the comments screen before this activity sets its own layout; both activities
        // stack, and this one stays underneath.
        if (!TextUtils.isEmpty(position)) {
            ArticleCommentsActivity.invoke(this, mCurId, position);
        }
        // Order matters: onInitData uses views found by onBindView, and onRegistAction attaches
        // listeners to those same views.
        setContentView(R.layout.activity_web_curiosities);
        onBindView();
        onInitData();
        onRegistAction();
    }

    /**
     * Progress is started here and stopped only in the completion listener below, so it stays
     * visible until the request finishes.
     */
    private void requestData() {
        startProgress();
        // The article id is formatted into the detail endpoint template.
        UrlBuilder urlBuilder = new UrlBuilder(String.format(ApiManageHelper.GET_CURIOSITIES_DETAIL, mCurId));
        HttpRequest request = new HttpRequest<>(urlBuilder.builder(), "GET",
                CuriositiesBean.class, new BaseErrorListener(), new HttpRequest.ResponseListener<CuriositiesBean>() {
            @Override
            public void onResponse(CuriositiesBean resp, int pagerCount) {
                // A null response leaves the title and the page unchanged, and mCuriositiesDetail
                // stays null, so sharing remains a no-op.
                if (resp != null) {
                    mCuriositiesDetail = resp;
                    mTextTitle.setText(resp.title);
                    // Loads the page from the detail only when the intent gave no URL; a URL from
                    // the intent was already handed to BrowserView at construction. In both cases
                    // the detail is kept for sharing.
                    if (TextUtils.isEmpty(mLoadUrl)) {
                        mLoadUrl = resp.detail.contentUrl;
                        mWebView.loadUrl(resp.detail.contentUrl);
                    }
                }
            }
        });
        request.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
            @Override
            public void onComplete() {
                stopProgress();
            }
        }).executeRequest();
    }

    public void onBindView() {
        mWebContainer = (FrameLayout) findViewById(R.id.frame_web_container);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mImageBack = (ImageView) findViewById(R.id.image_back);
        mBtnShare = findViewById(R.id.btn_share);
        mFullPlayerContainer = findViewById(R.id.relative_player_full_container);
        mBtnPlayBack = findViewById(R.id.btn_player_back);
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
    }

    public void onInitData() {
        // BrowserView receives mLoadUrl at construction, and that value may be null; in that case
        // the page comes later from the detail response.
        mBrowserView = new BrowserView(this, mLoadUrl, this, new BrowserConfig() {
            @Override
            public String getUserAgent() {
                // Produces a suffix such as " JalsatiaAndroid/<package name>/<version name>",
                // which identifies the app to the pages it loads.
                return String.format(" JalsatiaAndroid/%s/%s", getPackageName(), AndroidUtils.getVersionName());
            }

            @Override
            public String getRefer() {
                return null;
            }
        });
        mWebView = mBrowserView.getWebView();
        WebSettings settings = mWebView.getSettings();
        // The mixed-content setting exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        ProgressBar progressBar = mBrowserView.getProgressBar();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        // Pushes the progress bar 56dp down from the top. It is then added to the web container's
        // parent, so it overlays the page instead of sitting inside the web frame.
        params.setMargins(0, UiUtils.dpToPx(56), 0, 0);
        if (progressBar != null) {
            progressBar.setLayoutParams(params);
            ((ViewGroup) mWebContainer.getParent()).addView(progressBar);
        }
        mWebContainer.addView(mBrowserView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mBtnShare.setOnClickListener(this);
        // Sends the detail request; its response arrives asynchronously and may replace the page
        // URL.
        requestData();
        mapId = new HashMap<>();
        mapId.put("article_id", mCurId);
        if (!TextUtils.isEmpty(UserPreferenceHelper.getHeaderAvatar())) {
            mUserHead.setImageURI(Uri.parse(UserPreferenceHelper.getHeaderAvatar()));
        }
        mInputmm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Recorded once here; if the bar heights change later, the keyboard thresholds do not
        // follow.
        mStatusHeight = UiUtils.getNavigationBarHeight(this) + UiUtils.getStatusHeight(CuriositiesWebActivity.this);
    }

    public void onRegistAction() {
        mCommentContainer.setOnClickListener(this);
        mBtnPlayBack.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
        mBtnPlay.setOnClickListener(this);
        mBtnComment.setOnClickListener(this);
        mFullPlayerContainer.setOnClickListener(this);
        mBtnStartComment.setOnClickListener(this);
        mTopComment.setOnClickListener(this);
        // Enables the send button only for non-blank text and keeps the reply target consistent
        // with what the user has typed.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mEditCommment.getText() == null || mEditCommment.getText().toString().trim().isEmpty()) {
                    mBtnComment.setEnabled(false);
                } else {
                    // If the user deletes the "@name" mention, the reply is dropped and the
                    // comment will post as top-level. If the text is exactly "@name" or "@name "
                    // (the bare prefill), a task posted to the main thread focuses the field,
                    // moves the cursor to the end and shows the keyboard.
                    if (mReply != null) {
                        final String content = mEditCommment.getText().toString();
                        if (!content.contains("@" + mReply.user_name)) {
                            mReply = null;
                        } else if (("@" + mReply.user_name).equals(content) || String.format("@%s ", mReply.user_name).equals(content)) {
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
                    mBtnComment.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged for the same edit, so this blank check sets the final
                // button state; for example, "   " trims to length 0 and disables the button.
                if (s == null || s.toString().trim().length() <= 0) {
                    mBtnComment.setEnabled(false);
                } else {
                    mBtnComment.setEnabled(true);
                }
            }
        };
        // Registered here and removed in onDestroy, together with the text watcher.
        mRootContainer.addOnLayoutChangeListener(this);
        mEditCommment.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
        // Resumes the player only if onPause paused it while it was playing and the overlay is
        // still showing.
        if (player != null && player.isPlayerSupport() && mFullPlayerContainer.getVisibility() == View.VISIBLE && isStop) {
            player.onResume();
        }
        // Each resume logs an article_read event with the article id.
        MobclickAgent.onEvent(this, "article_read", mapId);
        MobclickAgent.onPageStart("article_detail");
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        // Only a player that is playing is paused and flagged, so a player the user had stopped is
        // not auto-resumed in onResume.
        if (player != null && player.isPlaying()) {
            player.onPause();
            isStop = true;
        }
        MobclickAgent.onPageEnd("article_detail");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Detaches the listeners before the web view and the player are torn down.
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

    /**
     * Set by onPause when it pauses a playing player; onResume reads it to decide whether to
     * resume.
     */
    private boolean isStop = false;

    /**
     * A Back press in landscape with a player present leaves full screen through toggleFullScreen
     * and consumes the key, so onBackPressed is not reached in that case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //player横屏  如果用户点击返回，则退出全屏
        if (keyCode == KeyEvent.KEYCODE_BACK
                && player != null && getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            player.toggleFullScreen();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back handling has three levels: a visible video overlay is paused and faded out,
        // otherwise the web history goes back one page, and otherwise the activity closes.
        if (mFullPlayerContainer.getVisibility() == View.VISIBLE) {
            if (player != null) {
                player.onPause();
            }
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(300);
            // The alpha is not kept after the fade, so the container returns to full opacity;
            // setting it to GONE at the end of the animation keeps the fade from showing a blank
            // overlay.
            animation.setFillAfter(false);
            animation.setAnimationListener(new Animation.AnimationListener() {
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
            mFullPlayerContainer.startAnimation(animation);
        } else if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {

    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onReceivedError(WebView webView, String errorUrl) {

    }

    @Override
    public void prepareForLoadUrl(WebView webView, String url) {
        if (mNewsJsInterface == null) {
            mNewsJsInterface = new NewsJSInterface();
        }
        webView.addJavascriptInterface(mNewsJsInterface, "jalsatia");
    }

    @Override
    public void beforeReload(WebView webView, String url) {

    }

    @Override
    public void onWebViewTouchEvent(WebView sender, MotionEvent event) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_comment: {
                // A null or empty text shows a bottom toast asking the user to fill in a comment,
                // and nothing is posted.
                if (mEditCommment.getText() == null) {
                    ToastUtils.showBottomToastAtLongTime("请填写评论内容");
                    return;
                }
                String content = mEditCommment.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showBottomToastAtLongTime("请填写评论内容");
                    return;
                }
                // Removes "@name " first and then "@name", so the prefix is stripped with or
                // without its trailing space; for example, "@abc great" becomes "great".
                if (mReply != null) {
                    content = content.replace("@" + mReply.user_name + " ", "");
                    content = content.replace("@" + mReply.user_name, "");
                }
                // The error listener restores the button's label and enabled state. The success
                // listener clears the text and the reply target, then opens the comments list.
                HttpRequest request = new HttpRequest<>(ApiManageHelper.POST_ARTICLE_COMMENTS, "POST", Object.class, new BaseErrorListener() {
                    @Override
                    public void onErrorRequest(Exception are) {
                        ToastUtils.showBottomToastAtLongTime("发射出错了");
                        mBtnComment.setEnabled(true);
                        mBtnComment.setText("发射");
                    }
                }, new HttpRequest.ResponseListener() {
                    @Override
                    public void onResponse(Object resp, int pagerCount) {
                        ToastUtils.showBottomToastAtLongTime("发射成功");
                        mBtnComment.setText("发射");
                        mEditCommment.setText(null);
                        mReply = null;
                        ArticleCommentsActivity.invoke(CuriositiesWebActivity.this, mCurId);
                    }
                });
                // Sends the article id and the content, plus reply_content_id only when replying.
                request.addParams("article_id", mCurId).addParams("content", content);
                if (mReply != null) {
                    request.addParams("reply_content_id", String.valueOf(mReply.id));
                }
                UserPreferenceHelper.authorization(request);
                // Shows a "sending" label and disables the button until one of the listeners above
                // restores it.
                mBtnComment.setText("发射中");
                mBtnComment.setEnabled(false);
                mInputmm.hideSoftInputFromWindow(mEditCommment.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
            break;
            // Tapping the dim layer shown while typing hides the keyboard; onLayoutChange then
            // collapses the bar.
            case R.id.top_comment_bg:
                mInputmm.hideSoftInputFromWindow(mEditCommment.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_share:
                // Share clicks are ignored until the detail has loaded.
                if (mCuriositiesDetail != null) {
                    share(null);
                }
                break;
            case R.id.btn_play_pause: {
                // Starts only an existing player that reports support; the button hides here and
                // comes back through the player's completion callback.
                if (player != null && player.isPlayerSupport()) {
                    player.start();
                    mBtnPlay.setVisibility(View.GONE);
                }
            }
            break;
            case R.id.btn_player_back:
                onBackPressed();
                break;
            case R.id.btn_start_comment:
                // Unauthenticated users go to login with request code 1; onActivityResult opens
                // the editor when login returns 111.
                if (UserPreferenceHelper.needLogin()) {
                    LoginActivity.invokeForResult(this, 1);
                } else {
                    // Editing state: the send button and the input are shown, the start and share
                    // buttons are hidden, and the keyboard is requested.
                    mBtnComment.setVisibility(View.VISIBLE);
                    mBtnStartComment.setVisibility(View.GONE);
                    mBtnShare.setVisibility(View.GONE);
                    mEditCommment.setVisibility(View.VISIBLE);
                    mEditCommment.requestFocus();
                    mInputmm.showSoftInput(mEditCommment, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the share content from the stored detail and mType, shows the share dialog and logs
     * article_share.
     */
    private void share(String newsId) {
        new AppShareDialog(this, CuriositiesWebActivity2.getShareContent(mCuriositiesDetail, mType)).show();
        MobclickAgent.onEvent(this, "article_share", mapId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with result 111 opens the editor, matching the login launched from
        // the start-comment button.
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

    /**
     * 横竖屏切换时只调整播放器容器的高度、返回按钮和系统栏的显示。
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // Repeated callbacks with an unchanged orientation are ignored, and super is called only
        // on a real change. The value 1 is portrait and 2 is landscape, following Configuration's
        // constants.
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
            super.onConfigurationChanged(newConfig);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayerContainer.getLayoutParams();
            // Portrait gives the player a fixed height from the tv_item_height dimension and shows
            // its back button; landscape fills the parent and hides the system bars.
            if (mOrientation == 1) {
                mBtnPlayBack.setVisibility(View.VISIBLE);
                params.height = (int) getResources().getDimension(R.dimen.tv_item_height);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else if (mOrientation == 2) {
                mBtnPlayBack.setVisibility(View.GONE);
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            mPlayerContainer.setLayoutParams(params);
        }
    }

    /**
     * Creates a new player for the URL. On completion, the play button is shown again. On error,
     * the code reports the failure and rebuilds the player for the same URL.
     */
    private void initPlayer(final String url) {
        player = new GiraffePlayer(this);
        player.setIsShowTop(false);
        player.onComplete(new Runnable() {
            @Override
            public void run() {
                mBtnPlay.setVisibility(View.VISIBLE);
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
            public void onError(int what, int extra) {
                String error;
                // Maps known error codes to readable text; any other code gets a generic
                // "unspecified error" message in Chinese.
                switch (what) {
                    case 100:
                        error = "Media server died. ";
                        break;
                    case 200:
                        error = "The video is streamed and its container is not valid for progressive playback i.e the video's index (e.g moov atom) is not at the start of the file.";
                        break;
                    case -110:
                        error = "Some operation takes too long to complete, usually more than 3-5 seconds.";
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
                    case 1:
                        error = "Unspecified media player error.";
                        break;
                    case Integer.MIN_VALUE:
                        error = "Unspecified low-level system error. This value originated from UNKNOWN_ERROR in system/core/include/utils/Errors.h";
                        break;
                    default:
                        error = "未指定错误!";
                        break;
                }
                final String finalError = error;
                // The report carries the video URL, the stored longitude and latitude, the network
                // type, the stored play count and the phone number.
                final Map<String, String> phoneInfo = new HashMap<>();
                phoneInfo.put("video_url", url);
                phoneInfo.put("location", "lo:" + UserPreferenceHelper.getLongitude() + ";la:" + UserPreferenceHelper.getLatitude());
                phoneInfo.put("network", String.valueOf(AndroidUtils.getNetworkType()));
                phoneInfo.put("play_time", "" + UserPreferenceHelper.getTvPlayTimes());
                phoneInfo.put("telephone", AndroidUtils.getPhoneNO());
                // Releases the failed player before reporting. The call to initPlayer at the end
                // creates a fresh player for the same URL but does not start playback.
                if (player != null) {
                    player.onDestroy();
                }
                player = null;
                List<String> pingHosts = new ArrayList<>();
                pingHosts.add("s3.cn-north-1.amazonaws.com.cn");
                //错误日志上报
                CommandUtils.execPing(pingHosts, new CommandUtils.PingCompleteListener() {
                    @Override
                    public void onPingComplete(Map<String, String> pingResult) {
                        Sentry.captureEvent(new Sentry.SentryEventBuilder().setExtra(pingResult).setException(new Exception(JsonUtils.toJson(phoneInfo)))
                                .setMessage("Can`t play the video! error code is what  " + what + ":" + finalError + " ; extra " + extra).setCulprit("Video Player").setTimestamp(System.currentTimeMillis()));
                    }
                });
                initPlayer(url);
            }
        });
    }

    /**
     * Detects the soft keyboard from the gap between the root height and the visible frame.
     * Example: with screen 1920 and mStatusHeight 200, a visible height of 1720 gives keypadHeight
     * 200, which is at most 220, so the keyboard counts as closed. A visible height of 920 gives
     * 1000, so it counts as open.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Rect r = new Rect();
        mRootContainer.getWindowVisibleDisplayFrame(r);
        int screenHeight = mRootContainer.getRootView().getHeight();
        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - (r.bottom - r.top);
        // Acts only on transitions: the bar is at the bottom while the keyboard is open, or the
        // bar is raised while the keyboard is closed. This stops repeated layouts from resetting
        // it.
        if (mCommentContainer.getBottom() >= screenHeight - mStatusHeight - 20 && keypadHeight > mStatusHeight + 20 || mCommentContainer.getBottom() < screenHeight - mStatusHeight - 20 && keypadHeight <= mStatusHeight + 20) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCommentContainer.getLayoutParams();
            // Lifts the bar above the keyboard; in the example above, the open case gives a margin
            // of 800 and the closed case gives 0.
            params.setMargins(0, 0, 0, keypadHeight - mStatusHeight);
            mCommentContainer.setLayoutParams(params);
            // A closed keyboard restores the collapsed bar. An open keyboard hides the divider and
            // shows the dim layer, so tapping outside the bar hides the keyboard.
            if (keypadHeight <= mStatusHeight + 20) {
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
     * Page scripts call these methods on a WebView background thread, so any view changes are
     * posted through ThreadUtils.runInMainThread.
     */
    class NewsJSInterface {

        @JavascriptInterface
        public void invokeArticleShare(String share) {
            // Maps the four recognised share keys to indices 0 to 3; any other key becomes -1 and
            // returns without sharing. The share button is shown again in every case.
            int platformIndex = 0;
            ThreadUtils.runInMainThread(new Executable() {
                @Override
                protected void execute() {
                    mBtnShare.setVisibility(View.VISIBLE);
                }
            });
            switch (share) {
                case "wechatTimeline":
                    break;
                case "wechatFriend":
                    platformIndex = 1;
                    break;
                case "qq":
                    platformIndex = 2;
                    break;
                case "weibo":
                    platformIndex = 3;
                    break;
                default:
                    platformIndex = -1;
                    break;
            }
            // If the detail has not loaded yet, the method returns without sharing, leaving only
            // the share button made visible.
            if (mCuriositiesDetail == null) {
                return;
            }
            ShareContent shareContent = CuriositiesWebActivity2.getShareContent(mCuriositiesDetail, mType);
            switch (platformIndex) {
                case 0:
                    ShareTools.shareToWechatTimeline(shareContent);
                    break;
                case 1:
                    ShareTools.shareToWechatFriend(shareContent);
                    break;
                case 2:
                    ShareTools.shareToQQ(CuriositiesWebActivity.this, shareContent);
                    break;
                case 3:
                    ShareTools.shareToWeibo(CuriositiesWebActivity.this, shareContent);
                    break;
                default:
                    return;
            }
        }

        /**
         * Logs the event, then on the main thread resumes a supported player or creates one and
         * plays the URL. It then reveals the overlay with a 300ms vertical scale from 0 to 1 about
         * its centre.
         */
        @JavascriptInterface
        public void invokeArticleVideo(final String url) {
            MobclickAgent.onEvent(CuriositiesWebActivity.this, "article_video_open", mapId);
            ThreadUtils.runInMainThread(new Executable() {
                @Override
                protected void execute() {
                    if (player != null && player.isPlayerSupport()) {
                        player.onResume();
                    } else {
                        initPlayer(url);
                        player.play(url);
                    }
                    mFullPlayerContainer.setVisibility(View.VISIBLE);
                    Animation scale = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scale.setDuration(300);
                    scale.setFillAfter(true);
                    scale.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Repeats the same check when the animation ends; when the first step
                            // created a player that reports support, this step resumes it instead
                            // of creating another.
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
                    mFullPlayerContainer.startAnimation(scale);
                }
            });
        }

        @JavascriptInterface
        public void invokeArticleComments() {
            // Opens the comments screen for this article directly from the bridge call.
            ArticleCommentsActivity.invoke(CuriositiesWebActivity.this, mCurId);
        }

        @JavascriptInterface
        public void invokeArticleCommentsReply(final String id, final String name) {
            ThreadUtils.runInMainThread(new Executable() {
                @Override
                protected void execute() {
                    if (mReply == null) {
                        mReply = new ArticleCommentModel();
                    }
                    mReply.id = Integer.decode(id);
                    mReply.user_name = name;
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

/*
 * Shows a URL inside a BrowserView on a titled screen, with JavaScript on and a user-agent suffix
 * naming the app package and version. The WebView is resumed, paused and destroyed along with the
 * activity, and page analytics start and end with resume and pause. Hardware back walks the web
 * history first. The BrowserController callbacks are left empty.
 */
package com.jalsatia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsatia.R;
import com.jalsatia.browser.BrowserConfig;
import com.jalsatia.browser.BrowserController;
import com.jalsatia.browser.BrowserView;
import com.jalsatia.browser.JalsaTiaWebView;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.UiUtils;
import com.umeng.analytics.MobclickAgent;

public class ShowWebActivity extends BaseActivity implements View.OnClickListener, BrowserController {
    private FrameLayout mWebContainer;
    private TextView mTextTitle;
    private ImageView mImageBack;
    private String mTitle;
    private String mUrl;
    private JalsaTiaWebView mWebView;
    private BrowserView mBrowserView;

    /**
     * onCreate reads the url and title extras; the screen is started without asking for a result.
     */
    public static void invoke(Context context, String url, String title) {
        Intent intent = new Intent(context, ShowWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_web);
        mUrl = getIntent().getStringExtra("url");
        mTitle = getIntent().getStringExtra("title");

        mWebContainer = (FrameLayout) findViewById(R.id.frame_web_container);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mImageBack = (ImageView) findViewById(R.id.image_back);

        mTextTitle.setText(mTitle);
        mImageBack.setOnClickListener(this);
        // Passing this as the controller routes BrowserView's page events to the empty callback
        // methods below.
        mBrowserView = new BrowserView(this, mUrl, this, new BrowserConfig() {
            @Override
            public String getUserAgent() {
                // The agent suffix begins with a space, as in "
                // JalsatiaAndroid/<package>/<version>".
                return String.format(" JalsatiaAndroid/%s/%s", getPackageName(), AndroidUtils.getVersionName());
            }

            @Override
            public String getRefer() {
                // Returns null, so this config supplies no referer value.
                return null;
            }
        });
        mWebView = mBrowserView.getWebView();
        WebSettings webSettings = mWebView.getSettings();
        // Turns off WebView's storing of form input.
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);

        // The progress bar moves into the container's parent with a 56 dp top margin so it sits
        // below the title bar. The cast assumes its current params are
        // RelativeLayout.LayoutParams.
        ProgressBar progress = mBrowserView.getProgressBar();
        if (null != progress) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progress.getLayoutParams();
            params.setMargins(0, UiUtils.dpToPx(56), 0, 0);
            progress.setLayoutParams(params);
            ((ViewGroup) mWebContainer.getParent()).addView(progress);
        }

        // The BrowserView fills the whole frame.
        mWebContainer.addView(mBrowserView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
        // Starts the "show_web" page analytics, which onPause ends under the same name.
        MobclickAgent.onPageStart("show_web");
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        MobclickAgent.onPageEnd("show_web");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Releases the WebView before the activity itself is torn down.
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Steps back through the page history, and closes the screen only when there is no page left
     * to go back to.
     */
    @Override
    public void onBackPressed() {
        // Handle back-button
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The on-screen back image closes the page at once, without walking the web history.
            case R.id.image_back:
                finish();
                break;
        }
    }

    /**
     * The BrowserController callbacks from here down take no action.
     */
    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onPageFinished(WebView webView, String url) {

    }

    @Override
    public void onPageStarted(WebView webView, String url) {

    }

    @Override
    public void onReceivedError(WebView webView, String failingUrl) {

    }

    @Override
    public void prepareForLoadUrl(WebView webView, String url) {

    }

    @Override
    public void beforeReload(WebView webView, String url) {

    }

    @Override
    public void onWebViewTouchEvent(WebView webView, MotionEvent event) {

    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {

    }
}

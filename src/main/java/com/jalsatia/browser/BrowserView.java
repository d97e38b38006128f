/*
 * Wraps a JalsaTiaWebView in a FrameLayout and passes its events to a BrowserController: page
 * start, finish and error from a WebViewClient, progress and title from a WebChromeClient, and
 * every touch. Each loadUrl(String) call first calls prepareForLoadUrl and adds a Referer header
 * when the config has one, and each reload first calls beforeReload. The config's text is added to
 * the user agent once, during construction. A horizontal bar follows load progress, and the screen
 * reaches the web view and the bar through the two getters.
 */
package com.jalsatia.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A JalsaTiaWebView that reports to its BrowserController, with a loading progress bar. The bar is
 * not placed here: the screen puts it where it wants (it carries RelativeLayout params).
 */
public class BrowserView extends FrameLayout {

    private final JalsaTiaWebView mWebView;
    private final ProgressBar mProgressBar;

    /**
     * Loads url at once unless it is empty.
     */
    public BrowserView(Context context, String url, final BrowserController controller, final BrowserConfig config) {
        super(context);
        // The horizontal style attribute gives a bar that shows setProgress values, unlike the
        // default spinning circle.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mProgressBar.setVisibility(GONE);
        mProgressBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(2)));

        // An anonymous subclass, so every loadUrl(String) call, including the one at the end of
        // this constructor, goes through the controller and the Referer step. Calling
        // super.loadUrl(url, headers) reaches WebView's two-argument method directly, so this
        // override does not call itself again.
        mWebView = new JalsaTiaWebView(context) {
            @Override
            public void loadUrl(String url) {
                controller.prepareForLoadUrl(this, url);
                String refer = config.getRefer();
                if (refer == null) {
                    super.loadUrl(url);
                } else {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Referer", refer);
                    super.loadUrl(url, headers);
                }
            }

            @Override
            public void reload() {
                controller.beforeReload(this, getUrl());
                super.reload();
            }
        };
        WebSettings settings = mWebView.getSettings();
        // The config's text is appended to the default user agent string, not put in its place,
        // and no separator is added, so any space must be part of getUserAgent's text.
        settings.setUserAgentString(settings.getUserAgentString() + config.getUserAgent());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                controller.onPageStarted(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                controller.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                controller.onReceivedError(view, failingUrl);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar is shown below 100 and hidden at 100. For example, 35 shows the bar
                // filled to 35 percent, and 100 hides it.
                mProgressBar.setVisibility(newProgress < 100 ? VISIBLE : GONE);
                controller.onProgressChanged(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                controller.onReceivedTitle(view, title);
            }
        });
        mWebView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                controller.onWebViewTouchEvent(mWebView, event);
                // Returning false leaves the event unconsumed, so the web view still scrolls and
                // handles taps.
                return false;
            }
        });
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // An empty url skips the first load; the caller can load a page later through getWebView.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    public JalsaTiaWebView getWebView() {
        return mWebView;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }
}

package com.jalsatia.browser;

import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The screen of a BrowserView: told what its web view does.
 */
public interface BrowserController {
    void onPageStarted(WebView webView, String url);

    void onPageFinished(WebView webView, String url);

    void onReceivedTitle(WebView webView, String title);

    /**
     * 0 to 100.
     */
    void onProgressChanged(int progress);

    void onReceivedError(WebView webView, String failingUrl);

    /**
     * Called before each loadUrl, e.g. to add JavaScript interfaces.
     */
    void prepareForLoadUrl(WebView webView, String url);

    void beforeReload(WebView webView, String url);

    void onWebViewTouchEvent(WebView webView, MotionEvent event);
}

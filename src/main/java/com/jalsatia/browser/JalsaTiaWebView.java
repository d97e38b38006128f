package com.jalsatia.browser;

import android.content.Context;
import android.webkit.WebView;

/**
 * The app's web view, with DOM storage on for its H5 pages.
 */
public class JalsaTiaWebView extends WebView {

    public JalsaTiaWebView(Context context) {
        super(context);
        getSettings().setDomStorageEnabled(true);
    }
}

package com.jalsatia.ui.dialog;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsatia.R;

/**
 * An H5 page (e.g. a promotion) with a close button.
 */
public class ShowH5Dialog extends BaseDialog {

    public ShowH5Dialog(Context context, String url) {
        super(context, R.style.Theme_Dialog);
        View view = View.inflate(context, R.layout.dialog_show_h5, null);
        WebView webView = (WebView) view.findViewById(R.id.show_h5_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // links open in the dialog, not in a browser
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        view.findViewById(R.id.show_h5_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
    }
}

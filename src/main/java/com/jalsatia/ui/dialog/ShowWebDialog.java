package com.jalsatia.ui.dialog;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsatia.R;

/**
 * A web page (e.g. an agreement) with agree and close buttons. Either button closes the dialog and
 * then calls the DialogListener.
 */
public class ShowWebDialog extends BaseDialog implements View.OnClickListener {

    private DialogListener mDialogListener;

    public ShowWebDialog(Context context, String url) {
        super(context, R.style.Theme_Dialog);
        View view = View.inflate(context, R.layout.dialog_show_web, null);
        WebView webView = (WebView) view.findViewById(R.id.show_web_view);
        // links open in the dialog, not in a browser
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        view.findViewById(R.id.show_web_btn_ok).setOnClickListener(this);
        view.findViewById(R.id.show_web_btn_cancel).setOnClickListener(this);
        setContentView(view);
    }

    public void setOnDialogListener(DialogListener listener) {
        mDialogListener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (mDialogListener == null) {
            return;
        }
        if (v.getId() == R.id.show_web_btn_ok) {
            mDialogListener.onOkClick(v);
        } else {
            mDialogListener.onCancelClick(v);
        }
    }

    public interface DialogListener {
        void onCancelClick(View view);

        void onOkClick(View view);
    }
}

package com.jalsatia.ui.dialog;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.jalsatia.R;

/**
 * The notes of a new version, with update, later and ignore-this-version buttons. The buttons only
 * call the DialogListener; the caller closes the dialog.
 */
public class UpdateDialog extends BaseDialog implements View.OnClickListener {

    private final TextView mTextContent;
    private final View mBtnIgnore;
    private DialogListener mDialogListener;

    public UpdateDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        View view = View.inflate(context, R.layout.dialog_update, null);
        mTextContent = (TextView) view.findViewById(R.id.update_text_content);
        // long notes scroll inside their height limit
        mTextContent.setMovementMethod(new ScrollingMovementMethod());
        mBtnIgnore = view.findViewById(R.id.update_btn_ignore);
        mBtnIgnore.setOnClickListener(this);
        view.findViewById(R.id.update_btn_ok).setOnClickListener(this);
        view.findViewById(R.id.update_btn_cancel).setOnClickListener(this);
        setContentView(view);
    }

    /**
     * Sets the notes of the new version.
     */
    public void setContent(CharSequence text) {
        mTextContent.setText(text);
    }

    /**
     * The version cannot be ignored.
     */
    public void forceUpdate() {
        mBtnIgnore.setVisibility(View.GONE);
    }

    public void setOnDialogListener(DialogListener listener) {
        mDialogListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mDialogListener == null) {
            return;
        }
        if (v.getId() == R.id.update_btn_ok) {
            mDialogListener.onOkClick();
        } else {
            mDialogListener.onCancelClick(v == mBtnIgnore);
        }
    }

    public interface DialogListener {
        /**
         * isIgnore: the user chose to skip this version.
         */
        void onCancelClick(boolean isIgnore);

        void onOkClick();
    }
}

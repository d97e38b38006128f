/*
 * Builds a dialog from the dialog_tips layout and keeps its picture, text and two buttons for the
 * setters. Both buttons go through one click handler, which closes the dialog before telling the
 * listener which one was pressed. With no listener set, a click only closes the dialog.
 */
package com.jalsatia.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatia.R;

/**
 * A message, with an optional picture, and confirm and cancel buttons. Either button closes the
 * dialog and then calls the DialogListener.
 */
public class TipsDialog extends BaseDialog implements View.OnClickListener {

    private final ImageView mImage;
    private final TextView mTextContent;
    private final Button mBtnOk;
    private final Button mBtnCancel;
    private DialogListener mDialogListener;

    public TipsDialog(Context context) {
        // Uses the Theme_Dialog style when no theme is given.
        this(context, R.style.Theme_Dialog);
    }

    public TipsDialog(Context context, int theme) {
        super(context, theme);
        View view = View.inflate(context, R.layout.dialog_tips, null);
        mImage = (ImageView) view.findViewById(R.id.tips_image);
        mTextContent = (TextView) view.findViewById(R.id.tips_text_content);
        mBtnOk = (Button) view.findViewById(R.id.tips_btn_ok);
        mBtnCancel = (Button) view.findViewById(R.id.tips_btn_cancel);
        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        setContentView(view);
    }

    /**
     * Sets the message.
     */
    public void setContent(String text) {
        mTextContent.setText(text);
    }

    public void setImage(int resId) {
        mImage.setImageResource(resId);
        // The view is made visible along with the picture, whatever visibility the layout gave it.
        mImage.setVisibility(View.VISIBLE);
    }

    public void setBtnOkText(String text) {
        mBtnOk.setText(text);
    }

    public void setBtnCancelText(String text) {
        mBtnCancel.setText(text);
    }

    public void hideCancelBtn() {
        // GONE rather than invisible, so the button takes no space and only the confirm button
        // remains.
        mBtnCancel.setVisibility(View.GONE);
    }

    public void setOnDialogListener(DialogListener listener) {
        mDialogListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Closing comes first and does not depend on the listener, so the dialog closes whether or
        // not one is set.
        dismiss();
        if (mDialogListener == null) {
            return;
        }
        // Compared by identity with the confirm button; any other view, here only the cancel
        // button, counts as cancel.
        if (v == mBtnOk) {
            mDialogListener.onOkClick();
        } else {
            mDialogListener.onCancelClick();
        }
    }

    public interface DialogListener {
        void onCancelClick();

        void onOkClick();
    }
}

/*
 * Full-screen translucent share sheet with four share targets and a cancel button. Tapping the
 * outer root container dismisses it. The inner content container has its own listener, and since
 * the switch has no case for it, taps on the content do nothing. Each share button calls the
 * matching DialogListener method when a listener is set, and otherwise calls ShareTools with the
 * content from setShareContent.
 */
package com.jalsatia.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatia.R;
import com.jalsatia.bean.jsbean.ShareContent;
import com.jalsatia.common.ShareTools;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.UiUtils;

public class ShareDialog extends BaseDialog implements View.OnClickListener {

	private Context mContext;
	private ImageView mBtnShareWechat;
	private ImageView mBtnShareWechatmoments;
	private ImageView mBtnShareQq;
	private ImageView mBtnShareSinaweibo;
	private ImageView mBtnDialogCancel;
	private TextView mTextCode;
	private TextView mTextTitle;
	private TextView mTextContent;
	private View mRootContainer;
	private View mContentContainer;

	private boolean dialogMode = false;

	private ShareContent mContent;

	public ShareDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		init(context);
	}

	public void init(Context context) {
		mContext = context;
		View view = View.inflate(context, R.layout.share_dialog, null);
		mTextTitle = (TextView) view.findViewById(R.id.text_content_1);
		mTextContent = (TextView) view.findViewById(R.id.text_content_2);
		mTextCode = (TextView) view.findViewById(R.id.text_code);
		mBtnShareWechat = (ImageView) view.findViewById(R.id.btn_share_wechat);
		mBtnShareWechatmoments = (ImageView) view.findViewById(R.id.btn_share_wechatmoments);
		mBtnShareQq = (ImageView) view.findViewById(R.id.btn_share_qq);
		mBtnShareSinaweibo = (ImageView) view.findViewById(R.id.btn_share_sinaweibo);
		mBtnDialogCancel = (ImageView) view.findViewById(R.id.btn_dialog_cancel);

		mRootContainer = view.findViewById(R.id.root_container);
		mContentContainer = view.findViewById(R.id.content_container);

		mRootContainer.setOnClickListener(this);
		mBtnShareWechat.setOnClickListener(this);
		mBtnShareQq.setOnClickListener(this);
		mBtnDialogCancel.setOnClickListener(this);
		mBtnShareSinaweibo.setOnClickListener(this);
		mBtnShareWechatmoments.setOnClickListener(this);
		mContentContainer.setOnClickListener(this);
		// The MIUI margins are changed on the existing params object before setContentView, so the
		// first layout already uses them.
		if (AndroidUtils.isMIUI()) {
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) mTextContent.getLayoutParams();
			int ui_34_dp = UiUtils.dpToPx(34);
			params.setMargins(ui_34_dp, 0, ui_34_dp, UiUtils.dpToPx(6));
		}
		setContentView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.root_container: {
			dismiss();
		}
			break;
		case R.id.btn_share_wechat: {
			if (dialogListener != null) {
				dialogListener.shareWechat();
			} else {
				ShareTools.shareToWechatFriend(mContent);
			}			
		}
			break;
		// The Weibo and QQ branches cast mContext to Activity, so without a listener the dialog
		// must be built from an Activity context.
		case R.id.btn_share_sinaweibo: {
			if (dialogListener != null) {
				dialogListener.shareSinaWeibo();
			} else {
				ShareTools.shareToWeibo((Activity) mContext, mContent);
			}
			
		}
			break;
		case R.id.btn_share_qq: {
			if (dialogListener != null) {
				dialogListener.shareQQ();
			} else {
				ShareTools.shareToQQ((Activity) mContext, mContent);
			}			
		}
			break;
		case R.id.btn_share_wechatmoments: {
			if (dialogListener != null) {
				dialogListener.shareWechatMoments();
			} else {
				ShareTools.shareToWechatTimeline(mContent);
			}		
			
		}
			break;
		// Cancel notifies the listener and then dismisses. A tap on the root container dismisses
		// without any callback.
		case R.id.btn_dialog_cancel: {
			
			if (dialogListener != null) {
				dialogListener.onCancelClick();
			}
			dismiss();
		}
			break;

		}
	}

	/**
	 * The content is stored even when null. The three texts change only when both the content and
	 * its extra are non-null, so otherwise the previous texts remain.
	 */
	public void setShareContent(ShareContent shareContent) {
		mContent = shareContent;
		if (mContent != null && mContent.getExtra() != null) {
			mTextTitle.setText(mContent.getExtra().getField_1());
			mTextContent.setText(mContent.getExtra().getField_2());
			mTextCode.setText(mContent.getExtra().getField_3());
		}
	}

	private DialogListener dialogListener;

	public void setOnDialogListener(DialogListener listener) {
		dialogListener = listener;
	}

	public interface DialogListener {
		public void onCancelClick();

		public void shareWechat();

		public void shareWechatMoments();

		public void shareQQ();

		public void shareSinaWeibo();
	}

}

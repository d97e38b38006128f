/*
 * Shows a translucent full-screen share sheet whose content panel slides up on show and slides
 * back down before the dialog really closes. Each share button passes the ShareContent given at
 * construction to the matching ShareTools call and then starts the closing slide. Tapping the
 * cancel button or the area around the panel closes without sharing. All clicks go through the
 * single onClick switch, keyed by view id.
 */
package com.jalsatia.ui2.dialog;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalsatia.R;
import com.jalsatia.bean.jsbean.ShareContent;
import com.jalsatia.common.ShareTools;
import com.jalsatia.ui.dialog.BaseDialog;

public class AppShareDialog extends BaseDialog implements View.OnClickListener{

    private RelativeLayout mRootContainer;
    private LinearLayout mContentContainer;
    private ImageView mBtnShareSinaweibo;
    private ImageView mBtnShareWechat;
    private ImageView mBtnShareWechatmoments;
    private ImageView mBtnShareQq;
    private ImageView mBtnDialogCancel;
    /**
     * Payload passed unchanged to every share call.
     */
    private ShareContent shareContent;
    /**
     * Two of the share calls take this activity as well as the content; the other two take only
     * the content.
     */
    private Activity mContext;
    private TranslateAnimation animShow;
    private TranslateAnimation animHide;

    public AppShareDialog(Activity context, ShareContent shareContent) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        init(context, shareContent);
    }

    private void init(Activity context, ShareContent shareContent) {

        // The layout must be set before the findViewById lookups below, which would otherwise find
        // no views.
        setContentView(R.layout.app_share_dialog);
        this.shareContent = shareContent;
        this.mContext = context;



        mRootContainer = (RelativeLayout) findViewById(R.id.root_container);
        mContentContainer = (LinearLayout) findViewById(R.id.content_container);
        mBtnShareSinaweibo = (ImageView) findViewById(R.id.btn_share_sinaweibo);
        mBtnShareWechat = (ImageView) findViewById(R.id.btn_share_wechat);
        mBtnShareWechatmoments = (ImageView) findViewById(R.id.btn_share_wechatmoments);
        mBtnShareQq = (ImageView) findViewById(R.id.btn_share_qq);
        mBtnDialogCancel = (ImageView) findViewById(R.id.btn_dialog_cancel);

        mBtnDialogCancel.setOnClickListener(this);
        // A tap on the root container, the area around the panel, closes the dialog through
        // onClick.
        mRootContainer.setOnClickListener(this);
        mBtnShareSinaweibo.setOnClickListener(this);
        mBtnShareWechatmoments.setOnClickListener(this);
        mBtnShareQq.setOnClickListener(this);
        mBtnShareWechat.setOnClickListener(this);
        // The panel gets a listener that matches no case in onClick, so taps inside the panel are
        // consumed there and never reach the root container, whose tap would close the dialog.
        mContentContainer.setOnClickListener(this);

        // Offsets are fractions of the panel's own size: Y goes from 1, shifted down by its full
        // height, to 0, its laid-out place, over 300 ms.
        animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animShow.setDuration(300);

        // The reverse of animShow: Y moves from 0 down to one full panel height over 300 ms.
        animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animHide.setDuration(300);

    }

    @Override
    public void show() {
        // The dialog is shown first so the panel is attached before its slide-in starts.
        super.show();
        mContentContainer.startAnimation(animShow);
    }

    @Override
    public void dismiss() {
        // Closing is deferred: the inherited dismiss runs only when the slide-down ends, so the
        // panel stays visible while it moves.
        animHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The qualified super call reaches the inherited dismiss; a plain dismiss() here
                // would restart this override's animation instead of closing.
                AppShareDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mContentContainer.startAnimation(animHide);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_container:
            // Root-area taps and the cancel button fall through to the same close with no share.
            case R.id.btn_dialog_cancel: {
                dismiss();
                break;
            }
            case R.id.btn_share_sinaweibo: {
                // Each share branch hands off the content first and then starts the closing slide.
                ShareTools.shareToWeibo(mContext,shareContent);
                dismiss();
                break;
            }
            case R.id.btn_share_wechat: {
                ShareTools.shareToWechatFriend(shareContent);
                dismiss();
                break;
            }
            case R.id.btn_share_wechatmoments: {
                ShareTools.shareToWechatTimeline(shareContent);
                dismiss();
                break;
            }
            case R.id.btn_share_qq: {
                ShareTools.shareToQQ(mContext,shareContent);
                dismiss();
                break;
            }
        }
    }
}

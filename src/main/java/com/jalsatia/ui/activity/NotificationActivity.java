/*
 * Shows a pushed notification as a small in-app screen that can be launched from any Context,
 * vibrates on arrival and closes itself after a delay. invoke packs the target Intent and the
 * NotificationCustom payload as extras, and onCreate reads them back. onCreate then binds views,
 * fills them and wires clicks in that order, since onInitData and onRegistAction use the fields
 * onBindView sets. Tapping the item container starts the carried Intent, tapping the cancel image
 * or the background only dismisses, and a delayed handler message finishes the screen if nobody
 * taps.
 */
package com.jalsatia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.bean.notification.NotificationCustom;
import com.jalsatia.utils.AndroidUtils;

public class NotificationActivity extends BaseActivity implements View.OnClickListener {

    private Intent mIntent;
    private NotificationCustom mData;

    private TextView mTextTitle;
    private TextView mTextContent;
    private View mBtnCancel;
    private View mBtnOk;
    private View mRootContainer;
    private SimpleDraweeView mImageAvatar;

    /**
     * FLAG_ACTIVITY_NEW_TASK is what lets this start from a Context that is not an Activity, such
     * as a service or receiver; the extra keys "intent" and "custom" must match the ones read in
     * onCreate.
     */
    public static void invoke(Context context, Intent intent, NotificationCustom custom) {
        Intent intent1 = new Intent(context, NotificationActivity.class);
        intent1.putExtra("intent", intent);
        intent1.putExtra("custom", custom);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent1);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification, true);
        mIntent = getIntent().getParcelableExtra("intent");
        mData = (NotificationCustom) getIntent().getSerializableExtra("custom");
        AndroidUtils.setVibrate(this);
        onBindView();
        onInitData();
        onRegistAction();
    }

    public void onBindView() {
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextContent = (TextView) findViewById(R.id.text_content);
        mBtnCancel = findViewById(R.id.image_cancel);
        mBtnOk = findViewById(R.id.item_container);
        mRootContainer = findViewById(R.id.root_container);
        mImageAvatar = (SimpleDraweeView) findViewById(R.id.image_avatar);
    }

    public void onInitData() {
        // Auto-dismiss: 100000 ms is 100 seconds, after which message 0 reaches the handler and
        // calls finish(). Text and icon are only filled when a payload arrived, but the timer runs
        // either way.
        handler.sendEmptyMessageDelayed(0, 100000);
        if (mData != null) {
            mTextTitle.setText(mData.getTitle());
            mTextContent.setText(mData.getBody());
            if (mData.getLargeIcon() != null) {
                mImageAvatar.setImageURI(Uri.parse(mData.getLargeIcon()));
            }
        }
    }

    public void onRegistAction() {
        mBtnCancel.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
        mRootContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_container:
            case R.id.image_cancel:
                finish();
                break;

            case R.id.item_container:
                // A missing target Intent still dismisses the screen.
                if (mIntent != null) {
                    startActivity(mIntent);
                }
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onDestroy() {
        // Drops the pending auto-dismiss message so finish() is not called after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    finish();
                    break;
            }
        }
    };
}

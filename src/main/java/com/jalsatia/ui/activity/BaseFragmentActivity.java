package com.jalsatia.ui.activity;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;

import com.jalsatia.ui.dialog.NetProgressDialog;

/**
 * BaseActivity for screens that host support fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {
    private NetProgressDialog mProgressDialog;

    public void setContentView(int layoutResID, boolean isFullScreen) {
        BaseActivity.initWindow(this, isFullScreen, getStatusBgColor());
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(layoutResID, false);
    }

    public int getStatusBgColor() {
        return Color.BLACK;
    }

    public void startProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new NetProgressDialog(this);
        }
        mProgressDialog.show();
    }

    public void stopProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}

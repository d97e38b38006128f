package com.jalsatia.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.jalsatia.ui.dialog.NetProgressDialog;

public class BaseActivity extends Activity {
    private NetProgressDialog mProgressDialog;

    /**
     * Full screen hides the status bar; otherwise it takes getStatusBgColor().
     */
    public void setContentView(int layoutResID, boolean isFullScreen) {
        initWindow(this, isFullScreen, getStatusBgColor());
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(layoutResID, false);
    }

    static void initWindow(Activity activity, boolean isFullScreen, int statusBgColor) {
        Window window = activity.getWindow();
        if (isFullScreen) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBgColor);
        }
    }

    public int getStatusBgColor() {
        return Color.BLACK;
    }

    /**
     * The colour of the status bar's text and icons.
     */
    public int getStatusColor() {
        return Color.WHITE;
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

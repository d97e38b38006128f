/*
 * Runs the start-up splash, a full-screen dialog that shows an ad, checks for an app update and
 * closes itself through delayed messages on one Handler. init schedules a 6-second fallback close,
 * then tries a cached house ad picked at random and, only if none is shown and the setting allows
 * it, requests a native ad. When the update check answers, the fallback is cancelled and either a
 * download panel appears for a required update, keeping the splash open, or the close is
 * rescheduled to 3 or 6 seconds after start. A loaded native ad replaces the timed close with a
 * 100 ms countdown, and closing runs through the two-step fade in dismiss.
 */
package com.jalsatia.ui2.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.bean2.IDareXADBean;
import com.jalsatia.helper.SettingPreferenceHelper;
import com.jalsatia.helper.UpdateHelper;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.JsonFileCache;
import com.jalsatia.ui.activity.ShowWebActivity;
import com.jalsatia.ui.dialog.BaseDialog;
import com.jalsatia.ui.dialog.TipsDialog;
import com.jalsatia.ui2.activity.main.MainActivity;
import com.jalsatia.ui2.custom.view.TextProgressBar;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.Constants;
import com.jalsatia.utils.UnitUtils;
import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYFullScreenAd;
import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.IFLYNativeListener;
import com.iflytek.voiceads.NativeADDataRef;

import java.io.File;
import java.util.List;
import java.util.Random;

public class SplashDialog extends BaseDialog implements View.OnClickListener{

    private Context mContext;
    private SimpleDraweeView mADImage;
    private TextView mADText;
    private TextProgressBar mProgressAD;
    private ProgressBar mProgressBar;
    private IFLYNativeAd nativeAd;
    private TextView mTextProgress;
    private View mDownloadContainer;
    private UpdateHelper.OnUpdateListener mUpdateListener;
    /**
     * Set when the update download finishes; a later tap on the "安装" label installs this file
     * again.
     */
    private File apk;
    /**
     * Construction time; the close delays below are counted from it, so the total splash length
     * stays fixed however long the callbacks take to arrive.
     */
    private long mStartTime;
    private View view;
    private AlphaAnimation anim;
    /**
     * False until the fade-out has finished; dismiss reads it to tell the first call, which fades,
     * from the second, which closes.
     */
    private boolean isAnimShow = false;
    private IFLYFullScreenAd fullScreenAd;
    /**
     * Remaining countdown ticks of 100 ms each; starts at 30, and the progress bar shows 30 minus
     * this value.
     */
    private int mLastTime = 30;
    /**
     * Set from the update check; while true, neither the countdown end nor an ad failure closes
     * the splash.
     */
    private boolean mIsMust = false;


    public SplashDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        init(context);
    }

    public void init(final Context context) {
        mContext = context;
        // The inflated root is kept so the ad background and the fade animations can target it
        // directly.
        view = View.inflate(context, R.layout.splash_dialog, null);
        setContentView(view);
        mStartTime = System.currentTimeMillis();
        // A transparent window background lets the fading root view reveal whatever lies behind
        // the dialog.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        mADImage = (SimpleDraweeView) view.findViewById(R.id.ad_image);
        mADText = (TextView) view.findViewById(R.id.text_ad_name);
        mProgressAD = (TextProgressBar) view.findViewById(R.id.progress_next);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_download);
        mDownloadContainer = view.findViewById(R.id.download_container);
        mTextProgress = (TextView) view.findViewById(R.id.text_progress);

        // Fallback close after 6000 ms in case nothing else schedules one; the update check and a
        // loaded native ad both remove it.
        handler.sendEmptyMessageDelayed(0, 6000);
        getOwnerActivity();
        // Short-circuit order: the cached ad is tried first, and the native ad is requested only
        // when that returns false and the setting allows it.
        if (!initIDearXAD() && SettingPreferenceHelper.getXunFeiADSplash()) {
            createFullScreenAd(context);
        }

        Constants.setWebViewUserAgent();

        JsonFileCache.clearOldJson();
        JsonFileCache.clearJson();

        mUpdateListener = new UpdateHelper.OnUpdateListener() {

            public void onStartUpdate() {
                mTextProgress.setText(String.format("开始下载..."));
            }

            public void onUpdating(int progress) {

                // The end values 0 and 100 are skipped here; 100 is set by onEndUpdate instead.
                // For example, 42 shows "正在下载中...42％".
                if (progress > 0 && progress < 100) {
                    mProgressBar.setProgress(progress);
                    mTextProgress.setText(String.format("正在下载中...%d％", progress));
                }
            }

            public void onEndUpdate(File file) {
                apk = file;
                mProgressBar.setProgress(100);
                // onClick compares the label against this exact text to decide that a tap means
                // install.
                mTextProgress.setText("安装");
                mTextProgress.setTextColor(context.getResources().getColor(R.color.green_8));
                AndroidUtils.installApk(JalsaTiaApplication.getInstance(), file);
            }
        };

        // The update check runs only for an Activity context; otherwise the splash closes only
        // through the fallback or the ad messages.
        if(context instanceof Activity) {

            UpdateHelper.initUpdate((Activity) context, mUpdateListener, new UpdateHelper.OnIsMustListener() {
                @Override
                public void onIsMust(boolean isMust) {

                    mIsMust = isMust;
                    // The pending fallback is removed so that only one close timer counts from
                    // here on.
                    if (handler != null && handler.hasMessages(0)) {
                        handler.removeMessages(0);
                    }
                    // For a required update no close is scheduled; the panel stays and the label
                    // tap drives the download or the install.
                    if (isMust) {
                        mDownloadContainer.setVisibility(View.VISIBLE);
                        mTextProgress.setOnClickListener(SplashDialog.this);
                    } else {

                        if(!SettingPreferenceHelper.getXunFeiADSplash()) {
                            // Example: if the check answers 1200 ms after start, l is 1800, so the
                            // close fires 3 s after start; if more than 3 s have passed, l is
                            // clamped to 0 and the close fires at once.
                            long l = 3000 - (System.currentTimeMillis() - mStartTime);
                            if (l < 0) {
                                l = 0;
                            }
                            handler.sendEmptyMessageDelayed(0, l);
                        }else{
                            // Same calculation with a 6000 ms target while the native-ad setting
                            // is on.
                            long l = 6000 - (System.currentTimeMillis() - mStartTime);
                            if (l < 0) {
                                l = 0;
                            }
                            handler.sendEmptyMessageDelayed(0, l);
                        }

                    }
                }
            });

        }

    }

    /**
     * Returns true only when a cached ad image was decoded and applied; init uses that result to
     * skip the native ad request.
     */
    private boolean initIDearXAD() {

        boolean res = false;

        // Cached ads are used only when the owning activity is MainActivity; any other owner
        // returns false.
        Context context = getOwnerActivity();
        if (context instanceof MainActivity) {
            List<IDareXADBean.ContentBean> ads = MainActivity.initIDearXAD("Bootstrap");
            if (ads != null && ads.size() > 0) {
                Random r = new Random();
                // Picks one entry uniformly at random from the non-empty list.
                final IDareXADBean.ContentBean re = ads.get(r.nextInt(ads.size()));
                // The image file name is the MD5 of the image URL inside the ad cache directory; a
                // missing or undecodable file gives a null bitmap, and this ad is then skipped
                // without any download.
                Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(Constants.AD_CACHE_IMAGE + "/" + UnitUtils.getMD5String(re.getImg()));
                if (bitmap != null) {
                    Drawable drawable = new BitmapDrawable(bitmap);
                    res = true;
                    initADView(re, drawable);
                }
            }
        }

        return res;
    }

    private void initADView(final IDareXADBean.ContentBean re, Drawable drawable) {
        // The ad image becomes the root view's background, so it fills the whole splash.
        view.setBackgroundDrawable(drawable);

        // Only links starting with "http" make the splash tappable; any other link, or none,
        // leaves it passive.
        if (re.getLink() != null && re.getLink().startsWith("http")) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Links ending in ".apk" ask for confirmation and then download; any other
                    // link opens in the in-app web page.
                    if (re.getLink().endsWith(".apk")) {
                        final TipsDialog dialog = new TipsDialog(getContext());
                        dialog.setContent("是否下载应用？");
                        dialog.setOnDialogListener(new TipsDialog.DialogListener() {

                            @Override
                            public void onOkClick() {
                                // The cache file is named by the MD5 of the link, so the same link
                                // always maps to the same file.
                                final File file = new File(Constants.APK_CACHE_PATH, UnitUtils.getMD5String(re.getLink()) + ".apk");
                                HttpRequest.downloadFile(re.getLink(), file, new HttpRequest.ResponseListener() {
                                    @Override
                                    public void onResponse(Object response, int totalPages) {
                                        // Installs the downloaded file once the download reports a
                                        // response.
                                        AndroidUtils.installApk(JalsaTiaApplication.getInstance(), file);
                                    }
                                });
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        });
                        dialog.show();
                    } else {
                        ShowWebActivity.invoke(getContext(), re.getLink(), "");
                    }
                }
            });
        }
    }

    /**
     * Fades the root out over 1 s only while a close message is pending and isAnimShow is set; the
     * fade's end clears the ad background but does not close the dialog.
     */
    public void hide() {
        if (handler.hasMessages(0) && isAnimShow) {
            anim = new AlphaAnimation(1.0f, 0);
            anim.setDuration(1000);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setBackgroundResource(android.R.color.transparent);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(anim);
        }
    }

    // what 0: close the splash; what 1: ad countdown tick (every 100 ms)
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both message kinds run on this Handler, so closing and countdown ticks never run at
            // the same time.
            switch (msg.what) {
                case 0:
                    SplashDialog.this.dismiss();
                    break;

                case 1:
                    // The countdown ends once mLastTime drops below zero; with a required update
                    // the dialog stays open and no further tick is posted.
                    if (mLastTime < 0) {
                        if (!mIsMust) {
                            SplashDialog.this.dismiss();
                        }
                    }else {
                        // The label changes only on whole seconds: 30 shows "3S", 20 "2S", 10
                        // "1S", 0 "0S"; ticks in between change only the bar.
                        if (mLastTime % 10 == 0) {
                            mProgressAD.setProgressText((mLastTime / 10) + "S");
                        }
                        // Progress climbs from 0 to 30, matching the max set in onADLoaded.
                        mProgressAD.setProgress(30 - mLastTime);
                        mLastTime--;
                        // Each tick posts the next one, so removing message 1 stops the countdown.
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                    break;
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is forwarded to the owning activity instead of closing the dialog, and returning
        // true marks the key as handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mContext instanceof Activity) {
                ((Activity) mContext).onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // First call fades the view out; the animation end calls dismiss again to really close
    @Override
    public void dismiss() {
        // Second phase: the flag is cleared before the real close, so a later dismiss would fade
        // again.
        if (isAnimShow) {
            isAnimShow = false;
            super.dismiss();
        } else {

            if (fullScreenAd != null) {
                fullScreenAd.destroyAd();
                fullScreenAd = null;
            }

            // First phase: fade the root from fully opaque to transparent over 1000 ms.
            anim = new AlphaAnimation(1.0f, 0);
            anim.setDuration(1000);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The flag is set before the nested call so that call takes the closing
                    // branch.
                    isAnimShow = true;
                    dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(anim);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The label text acts as state: "开始更新" starts the download through UpdateHelper, "安装"
            // installs the finished file, and any other text, such as download progress, is
            // ignored.
            case R.id.text_progress: {

                if ("开始更新".equals(mTextProgress.getText().toString().trim())) {
                    // The cast holds because this listener is registered only in onIsMust, which
                    // runs only in the Activity branch of init.
                    UpdateHelper.downloadApp(mUpdateListener, (Activity) mContext);
                } else if ("安装".equals(mTextProgress.getText().toString().trim())) {
                    if (apk != null) {
                        AndroidUtils.installApk(JalsaTiaApplication.getInstance(), apk);
                    }
                }
                break;
            }
        }
    }

    public void createFullScreenAd(Context context) {
        // The ad's callbacks, not init, decide when the splash closes once this request is made.
        nativeAd = new IFLYNativeAd(context, "YOUR_IFLY_AD_UNIT_ID", new IFLYNativeListener() {
            @Override
            public void onAdFailed(AdError adError) {
                // On failure the splash closes 3 s after start, clamped to 0 when that time has
                // already passed, unless a required update keeps it open.
                long l = 3000 - (System.currentTimeMillis() - SplashDialog.this.mStartTime);
                if (l < 0) {
                    l = 0;
                }
                if (!mIsMust) {
                    handler.sendEmptyMessageDelayed(0, l);
                }
            }

            @Override
            public void onADLoaded(final List<NativeADDataRef> list) {
                // The pending fallback is removed so that the countdown becomes the only timed
                // close.
                handler.removeMessages(0);
                mProgressAD.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(1);
                mProgressAD.setMax(30);
                // The countdown bar also acts as a skip button: it stops the ticks and closes at
                // once.
                mProgressAD.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.removeMessages(1);
                        SplashDialog.this.dismiss();
                    }
                });
                // Only the first returned ad is used for the image, the exposure report, the label
                // and clicks.
                mADImage.setImageURI(Uri.parse(list.get(0).getImage()));
                // Runs off the UI thread and waits 100 ms before the first attempt; the retries
                // follow one another with no pause between them.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // report the exposure, retrying up to 4 times
                        for (int i = 0; i < 4; i++) {
                            if (list.get(0).onExposured(mADImage)) {
                                break;
                            } else {
                                continue;
                            }
                        }
                    }
                }.start();
                mADText.setVisibility(View.VISIBLE);
                // The source mark is shown with "广告" appended; if it is null, the label keeps
                // whatever text the layout gave it.
                if (list.get(0) != null && list.get(0).getAdSourceMark() != null) {
                    mADText.setText(list.get(0).getAdSourceMark() + "广告");
                }
                mADImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        list.get(0).onClicked(v);
                    }
                });
                // Press and release coordinates are passed to the ad SDK as parameters; returning
                // false lets the click listener above still fire.
                mADImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nativeAd.setParameter("ACTION_DOWN_X", "" + event.getX());
                                nativeAd.setParameter("ACTION_DOWN_Y", "" + event.getY());
                                break;
                            case MotionEvent.ACTION_UP:
                                nativeAd.setParameter("ACTION_UP_X", "" + event.getX());
                                nativeAd.setParameter("ACTION_UP_Y", "" + event.getY());
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
            }

            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        });
        // Requests a single ad; its result arrives in onADLoaded or onAdFailed.
        nativeAd.loadAd(1);
    }
}

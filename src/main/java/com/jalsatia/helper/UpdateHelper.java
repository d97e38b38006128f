/*
 * Checks the server for a newer app build, shows an update prompt, downloads the APK into a cache
 * file and installs it or hands it back. initUpdate reacts only to a type-30 response and reports
 * through OnIsMustListener. update and forceUpdate go through updateApp, which shows an
 * UpdateDialog and reports download progress in a system notification. The fetched UpdateInfo is
 * kept in a static field, so downloadApp only works after one of the checks has stored a response.
 * Download progress arrives as Handler messages whose what is -1 for failure, 0 for start, 100 for
 * completion and otherwise a percentage.
 */
package com.jalsatia.helper;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.view.KeyEvent;

import com.jalsatia.R;
import com.jalsatia.bean.others.UpdateInfo;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.BaseActivity;
import com.jalsatia.ui.dialog.TipsDialog;
import com.jalsatia.ui.dialog.UpdateDialog;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.Constants;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.ToastUtils;

import java.io.File;

public class UpdateHelper {

    /**
     * Last check response, written by both check paths and read by downloadApp; a later check
     * replaces the URL and file that downloadApp will use.
     */
    private static UpdateInfo mUpdateInfo;
    /**
     * Notification service and builder shared by the notification helpers. manager is set in
     * updateApp before its dialog appears, and builder is created when a download starts. Every
     * notification uses id 1, so each one replaces the previous.
     */
    private static NotificationManager manager = null;
    private static NotificationCompat.Builder builder;

    /**
     * Non-forced check: no progress indicator, no toast when nothing is found, and a type-10
     * version the user chose to ignore is skipped.
     */
    public static void update(final Activity context) {
        updateApp(context, false);
    }

    /**
     * Forced check: shows a progress indicator on a BaseActivity, toasts when no update exists,
     * and offers ignored versions anyway.
     */
    public static void forceUpdate(final Activity context) {
        updateApp(context, true);
    }

    /**
     * Each outcome handled here calls isMustListener.onIsMust once. It passes true only for a
     * type-30 response, and false for no network, a failed request, a null result or any other
     * type.
     */
    public static void initUpdate(final Activity context, final OnUpdateListener updateListener, final OnIsMustListener isMustListener) {
        // Network type 0 is treated as no connection, so the request is skipped.
        if (AndroidUtils.getNetworkType() == 0)
            isMustListener.onIsMust(false);
        else {
            UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_UPDATE_VERSIONS);
            HttpRequest updateRequest = new HttpRequest<>(
                    urlBuilder.builder(),
                    "POST",
                    UpdateInfo.class,
                    new BaseErrorListener() {
                        @Override
                        public void onErrorRequest(Exception error) {
                            isMustListener.onIsMust(false);
                        }
                    },
                    new HttpRequest.ResponseListener<UpdateInfo>() {
                        @Override
                        public void onResponse(final UpdateInfo result, int pagerCount) {
                            if (result == null) {
                                isMustListener.onIsMust(false);
                            } else {
                                UpdateHelper.mUpdateInfo = result;
                                switch (result.type) {
                                    // Type 30 is mandatory: the listener is told so before a
                                    // full-screen dialog with no cancel button is shown.
                                    case 30:
                                        isMustListener.onIsMust(true);
                                        // The APK path depends only on the version, so a file left
                                        // by an earlier download for the same version is reused.
                                        final File file = getApkFile(result.version);
                                        TipsDialog dialog = new TipsDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                        dialog.hideCancelBtn();
                                        dialog.setImage(R.drawable.update);
                                        dialog.setContent(context.getResources().getString(R.string.foce_update));
                                        dialog.setBtnOkText(context.getResources().getString(R.string.update_now));
                                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                // Back finishes the host activity rather than only
                                                // closing the dialog; returning false leaves the key
                                                // to the dialog's normal handling.
                                                switch (keyCode) {
                                                    case KeyEvent.KEYCODE_BACK:
                                                        context.finish();
                                                        break;
                                                }
                                                return false;
                                            }
                                        });
                                        dialog.setOnDialogListener(new TipsDialog.DialogListener() {
                                            @Override
                                            public void onCancelClick() {
                                                context.finish();
                                            }

                                            @Override
                                            public void onOkClick() {
                                                // A non-empty cached file skips the download and
                                                // goes straight to onEndUpdate. An empty or absent
                                                // one starts downloadApp, which relies on
                                                // mUpdateInfo stored above.
                                                if (file.exists() && file.length() > 0) {
                                                    updateListener.onEndUpdate(file);
                                                } else {
                                                    downloadApp(updateListener, context);
                                                }
                                            }
                                        });
                                        dialog.show();
                                        break;
                                    default:
                                        isMustListener.onIsMust(false);
                                        break;
                                }
                            }
                        }
                    });

            updateRequest.addParams("version", AndroidUtils.getVersionName()).setAPIVersion(-1).executeRequest();
        }
    }

    /**
     * Downloads the APK named by the stored UpdateInfo and reports through updateListener; does
     * nothing when no check has stored a response yet.
     */
    public static void downloadApp(final OnUpdateListener updateListener, final Activity context) {
        if (mUpdateInfo != null) {
            final File file = getApkFile(mUpdateInfo.version);
            // A Handler created without a Looper binds to the calling thread's Looper, so this
            // must be called on a thread that has one, such as the main thread; download messages
            // are then delivered on that thread.
            Handler progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // -1 only toasts an error, 0 maps to onStartUpdate and 100 to onEndUpdate with
                    // the target file; any other code is passed on as progress.
                    switch (msg.what) {
                        case -1:
                            ToastUtils.showBottomToastAtLongTime("下载出错,请更换网络环境再试");
                            break;
                        case 0:
                            updateListener.onStartUpdate();
                            break;
                        case 100:
                            updateListener.onEndUpdate(file);
                            break;
                        default:
                            updateListener.onUpdating(msg.what);
                            break;
                    }
                }
            };

            // Network type 1 downloads at once, and types 2 and 3 ask for confirmation first.
            // Anything else, including 0, only shows the no-network toast. getNetworkType is
            // queried afresh for each comparison.
            if (AndroidUtils.getNetworkType() == 1) {
                HttpRequest.downloadFile(mUpdateInfo.apkUrl, file, progressHandler);
            } else if (AndroidUtils.getNetworkType() == 2 || AndroidUtils.getNetworkType() == 3) {
                final TipsDialog tipsDialog = new TipsDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                tipsDialog.setContent("当前为非wifi环境,是否继续下载?");
                tipsDialog.setImage(R.drawable.celluar_icon);
                tipsDialog.setBtnCancelText(context.getResources().getString(R.string.btn_cancel_it));
                // Cancel leaves the download unstarted.
                tipsDialog.setOnDialogListener(new TipsDialog.DialogListener() {
                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onOkClick() {
                        HttpRequest.downloadFile(mUpdateInfo.apkUrl, file, progressHandler);
                    }
                });
                tipsDialog.show();
            } else {
                ToastUtils.showBottomToastAtLongTime(context.getResources().getString(R.string.no_network));
            }
        }
    }

    /**
     * Shared body of update and forceUpdate; with no network it does nothing. isForce controls the
     * progress indicator, the 'not found' toasts and whether ignored versions are still offered.
     */
    private static void updateApp(final Activity context, final boolean isForce) {
        if (AndroidUtils.getNetworkType() != 0) {
            if (isForce && context instanceof BaseActivity) {
                ((BaseActivity) context).startProgress();
            }
            UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_UPDATE_VERSIONS);


            HttpRequest updateRequest = new HttpRequest<>(
                    urlBuilder.builder(),
                    "POST",
                    UpdateInfo.class,
                    new BaseErrorListener() {
                        @Override
                        public void onErrorRequest(Exception error) {
                            // The indicator started above is stopped on both the error and the
                            // response path.
                            if (isForce && context instanceof BaseActivity) {
                                ((BaseActivity) context).stopProgress();
                            }
                        }
                    },
                    new HttpRequest.ResponseListener<UpdateInfo>() {
                        @Override
                        public void onResponse(final UpdateInfo result, int pagerCount) {
                            if (isForce && context instanceof BaseActivity) {
                                ((BaseActivity) context).stopProgress();
                            }
                            // A null result means no update; it is announced only for forced
                            // checks on a BaseActivity.
                            if (result == null) {
                                if (isForce && context instanceof BaseActivity) {
                                    ToastUtils.showBottomToastAtLongTime("未找到更新");
                                }
                            } else {
                                UpdateHelper.mUpdateInfo = result;
                                //apk名
                                final File file = getApkFile(result.version);
                                // Type 10 falls through to 20 and 30 unless this is a non-forced
                                // check and isIgnore matches. Any other type ends the check, with
                                // a toast only when forced. Example: type 10 for 2.3.1 with 2.4.0
                                // ignored returns silently from update() but still shows the
                                // dialog from forceUpdate().
                                switch (result.type) {
                                    case 10:
                                        if (!isForce && isIgnore(result)) {
                                            return;
                                        }
                                    case 20:
                                    case 30:
                                        break;
                                    default:
                                        if (isForce && context instanceof BaseActivity) {
                                            ToastUtils.showBottomToastAtLongTime("未找到更新");
                                        }
                                        return;
                                }

                                // Stored statically for the notification helpers that run after
                                // the download starts.
                                manager = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
                                final UpdateDialog updateDialog = new UpdateDialog(context);

                                // Forced checks and types 20 and 30 put the dialog in its
                                // forceUpdate mode; only a non-forced type 10 keeps the default
                                // mode.
                                if (isForce || result.type != 10) {
                                    updateDialog.forceUpdate();
                                }

                                updateDialog.setCanceledOnTouchOutside(false);
                                // The update description is rendered as HTML.
                                updateDialog.setContent(Html.fromHtml(result.content));
                                updateDialog.setOnDialogListener(new UpdateDialog.DialogListener() {
                                    @Override
                                    public void onCancelClick(boolean isIgorn) {
                                        // When the user chooses to ignore, the version is saved,
                                        // and later non-forced checks skip it through isIgnore.
                                        if (isIgorn) {
                                            SettingPreferenceHelper.setIgnoreVersion(result.version);
                                        }
                                        updateDialog.dismiss();
                                    }

                                    @Override
                                    public void onOkClick() {
                                        // An existing non-empty file for this version is installed
                                        // without downloading again.
                                        if (file.exists() && file.length() > 0) {
                                            AndroidUtils.installApk(context, file);
                                        } else {
                                            Handler progressHandler = new Handler() {
                                                @Override
                                                public void handleMessage(Message msg) {
                                                    super.handleMessage(msg);
                                                    // Messages drive the notification: 0 creates it, 1
                                                    // to 99 move the bar, 100 marks it done and starts
                                                    // the install, and -1 marks it failed and toasts;
                                                    // other values are dropped. updateProgress and
                                                    // updateSuccess use the builder that case 0 creates,
                                                    // so they depend on message 0 arriving first.
                                                    switch (msg.what) {
                                                        case -1:
                                                            updateError(context);
                                                            ToastUtils.showBottomToastAtLongTime("下载出错,请稍后再试");
                                                            break;
                                                        case 0:

                                                            dowanloadNotify(context);
                                                            break;
                                                        case 100:
                                                            updateSuccess();
                                                            AndroidUtils.installApk(context, file);
                                                            break;
                                                        default:
                                                            if (msg.what > 0 && msg.what < 100) {
                                                                updateProgress(msg);
                                                            }
                                                            break;
                                                    }
                                                }
                                            };
                                            // Type 1 starts the download and closes the dialog,
                                            // and 0 only toasts and leaves it open. Any other type
                                            // asks for confirmation and closes the dialog only
                                            // once the user agrees.
                                            switch (AndroidUtils.getNetworkType()) {
                                                case 1:
                                                    HttpRequest.downloadFile(result.apkUrl, file, progressHandler);
                                                    updateDialog.dismiss();
                                                    break;
                                                case 0:
                                                    ToastUtils.showBottomToastAtLongTime(context.getResources().getString(R.string.no_network));
                                                    break;
                                                default:
                                                    final TipsDialog tipsDialog = new TipsDialog(context);
                                                    tipsDialog.setContent("当前为非wifi环境,是否继续下载?");
                                                    tipsDialog.setImage(R.drawable.celluar_icon);
                                                    tipsDialog.setBtnCancelText(context.getResources().getString(R.string.btn_cancel_it));
                                                    tipsDialog.setOnDialogListener(new TipsDialog.DialogListener() {
                                                        @Override
                                                        public void onCancelClick() {

                                                        }

                                                        @Override
                                                        public void onOkClick() {
                                                            HttpRequest.downloadFile(result.apkUrl, file, progressHandler);
                                                            updateDialog.dismiss();
                                                        }
                                                    });
                                                    tipsDialog.show();
                                                    break;
                                            }
                                        }
                                    }
                                });

                                updateDialog.show();
                            }
                        }
                    });

            updateRequest.addParams("version", AndroidUtils.getVersionName()).setAPIVersion(-1).executeRequest();
        }
    }

    /**
     * Builds the cache path for a version's APK; getName keeps only the text after the last
     * separator. Version "2.3.1" gives jalsatia-jalsatia-2.3.1.apk under APK_CACHE_PATH, and a
     * null version gives the name part "null".
     */
    private static File getApkFile(String version) {
        String name = new File(String.valueOf(version)).getName();
        return new File(Constants.APK_CACHE_PATH, "jalsatia-jalsatia-" + name + ".apk");
    }

    /**
     * True when an optional type-10 update is at or below the version the user ignored. Any other
     * type, an empty version or no stored ignored version gives false.
     */
    private static boolean isIgnore(UpdateInfo updateInfo) {
        if (updateInfo.type == 10 && !TextUtils.isEmpty(updateInfo.version) && !TextUtils.isEmpty(SettingPreferenceHelper.getIgnoreVersion())) {
            // An exact string match counts as ignored even when the text is not in x.y.z form.
            if (updateInfo.version.equals(SettingPreferenceHelper.getIgnoreVersion())) {
                return true;
            }

            String updateVersion = updateInfo.version;
            String ignoreVerion = SettingPreferenceHelper.getIgnoreVersion();
            // Numeric comparison applies only when both strings are exactly three dot-separated
            // digit groups; "2.3" or "2.3.1-beta" give false.
            if (!updateVersion.matches("\\d+\\.\\d+\\.\\d+") || !ignoreVerion.matches("\\d+\\.\\d+\\.\\d+")) {
                return false;
            }

            try {
                String[] x = updateInfo.version.split("\\.");
                String[] y = SettingPreferenceHelper.getIgnoreVersion().split("\\.");

                // Compares major, then minor, then patch, and treats the offered version as
                // ignored when it is lower or equal. Offered 2.3.1 with 2.4.0 ignored gives true
                // on the minor part; offered 2.4.1 with 2.4.0 ignored gives false because 1 > 0.
                if ((Integer.parseInt(x[0]) < Integer.parseInt(y[0])) || (Integer.parseInt(x[0]) == Integer.parseInt(y[0]) && Integer.parseInt(x[1]) < Integer.parseInt(y[1]))) {
                    return true;
                } else if ((Integer.parseInt(x[0]) == Integer.parseInt(y[0]) && Integer.parseInt(x[1]) == Integer.parseInt(y[1]) && Integer.parseInt(x[2]) <= Integer.parseInt(y[2]))) {
                    return true;
                }
            } catch (Exception e) {
                // A digit group too large for int makes parseInt throw; the exception is logged
                // and the method returns false.
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Shows the percentage text and a determinate bar out of 100; FLAG_NO_CLEAR stops the
     * notification from being cleared while the download runs.
     */
    private static void updateProgress(Message msg) {
        builder.setContentText("下载进度：" + msg.what + "%");
        builder.setProgress(100, msg.what, false);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;
        manager.notify(1, notification);
    }

    private static void updateError(Context context) {
        // The builder does not exist yet if failure comes before message 0, so one is created here
        // with the launcher icon.
        if (builder == null) {
            builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        // Switches to an indeterminate bar beside the failure text.
        builder.setProgress(0, 0, true);
        builder.setContentText("下载失败..");
        manager.notify(1, builder.build());
    }

    private static void updateSuccess() {
        // A zero maximum with indeterminate false removes the bar. The finished notification is
        // dismissed when tapped and plays the default sound.
        builder.setProgress(0, 0, false);
        builder.setContentText("下载完成");
        Notification no = builder.build();
        no.flags = Notification.FLAG_AUTO_CANCEL;
        no.defaults = Notification.DEFAULT_SOUND;
        manager.notify(1, no);
    }

    /**
     * Creates a fresh builder for each download so state from an earlier download is not carried
     * over, then posts an empty bar at 0%.
     */
    private static void dowanloadNotify(Context context) {
        builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle("下载敢玩");
        builder.setProgress(100, 0, false);
        manager.notify(1, builder.build());
    }

    /**
     * Receives download events from downloadApp; onEndUpdate is also called directly from the
     * mandatory dialog when a cached APK exists.
     */
    public interface OnUpdateListener {
        void onStartUpdate();

        /**
         * Called with any message code other than -1, 0 and 100.
         */
        void onUpdating(int progress);

        void onEndUpdate(File apkFile);
    }

    /**
     * Tells initUpdate's caller whether the mandatory update dialog is being shown.
     */
    public interface OnIsMustListener {
        void onIsMust(boolean isMust);
    }
}

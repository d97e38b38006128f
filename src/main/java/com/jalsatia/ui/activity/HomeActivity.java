/*
 * Hosts five icon tabs in a ViewPager tied to an indicator bar, opens the splash screen on
 * start-up, and handles the update offer that the splash screen returns. onCreate reads the
 * "show_s" and "page" extras, may start SplashActivity with request code 14 and an activity detail
 * page, then builds the pager. When the splash result carries an UpdateInfo, onActivityResult
 * shows an UpdateDialog whose OK button installs a cached APK or downloads it, and a Handler turns
 * download messages into one notification with id 1. Tab views are counted through StatisticsUtils
 * both when a page is selected and on resume.
 */
package com.jalsatia.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.widget.Toast;

import com.jalsatia.R;
import com.jalsatia.ui2.activity.SplashActivity;
import com.jalsatia.bean.others.UpdateInfo;
import com.jalsatia.common.url.Executable;
import com.jalsatia.helper.SettingPreferenceHelper;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.ui.adapter.home.HomeFragmentAdapter;
import com.jalsatia.ui.customview.indicator.ColorBar;
import com.jalsatia.ui.customview.indicator.Indicator;
import com.jalsatia.ui.customview.indicator.IndicatorViewPager;
import com.jalsatia.ui.dialog.TipsDialog;
import com.jalsatia.ui.dialog.UpdateDialog;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.Constants;
import com.jalsatia.utils.StatisticsUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.ThreadUtils;
import com.jalsatia.utils.ToastUtils;
import com.jalsatia.utils.UiUtils;

import java.io.File;

@Deprecated
public class HomeActivity extends BaseFragmentActivity {
    /**
     * Returns the starting tab read from the "page" extra in onCreate; swiping does not update it.
     */
    public int getPagePosition() {
        return pagePosition;
    }

    private ViewPager mViewPage;
    private Indicator mIndicator;
    /**
     * Time of the last back press, used by onBackPressed for the double-press exit.
     */
    private long mLastTime = 0;
    private IndicatorViewPager mIndicatorViewPager;
    private HomeFragmentAdapter mAdapter;
    private int pagePosition;

    /**
     * Selector drawables handed to the adapter as the tab list; their order matches the
     * index-to-name mapping used for statistics in onPageSelected and onResume.
     */
    private int[] mTabIcon = new int[]{
            R.drawable.navigation_home_selector,
            R.drawable.navigation_news_selector,
            R.drawable.navigation_tv_selector,
            R.drawable.navigation_activity_selector,
            R.drawable.navigation_me_selector
    };
    /**
     * With isShowS true, onCreate opens the splash screen; page picks the starting tab, and page 3
     * also reads "id" and "position" extras, which this helper does not set.
     */
    public static void invoke(Context context, boolean isShowS, int page) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("show_s", isShowS);
        intent.putExtra("page", page);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the window background so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);
        // The extra defaults to true when absent, and the static flag is reset to false before the
        // splash screen is launched.
        FIRST_START_UP = getIntent().getBooleanExtra("show_s", true);
        pagePosition = getIntent().getIntExtra("page", 0);
        if (FIRST_START_UP) {
            FIRST_START_UP = false;
            // Request code 14 is the one handled in onActivityResult, where the splash result and
            // any update info arrive.
            SplashActivity.invoke(this, 14);
        }
        // Only page 3 has extra handling: when an "id" extra is present, the activity detail
        // screen opens right away on top of this one.
        switch (pagePosition) {
            case 3:
                if (getIntent().getStringExtra("id") != null)
                    ActivitiesDetailActivity.invoke(this, getIntent().getStringExtra("id"), getIntent().getStringExtra("position"), true);
                break;
        }

        // onBindView must run before onInitData, which uses mViewPage and mIndicator without null
        // checks.
        setContentView(R.layout.activity_main);
        onBindView();
        onInitData();
        onRegistAction();
    }

    public void onBindView() {
        mViewPage = (ViewPager) findViewById(R.id.view_page);
        mIndicator = (Indicator) findViewById(R.id.v_indicator);
    }

    public void onInitData() {
        mAdapter = new HomeFragmentAdapter(getSupportFragmentManager());
        mAdapter.setTabList(mTabIcon);
        // Underline for the selected tab: yellow, 2dp high and 56dp wide.
        ColorBar colorBar = new ColorBar(getApplicationContext(), getResources().getColor(R.color.yellow_navigation), UiUtils.dpToPx(2));
        colorBar.setWidth(UiUtils.dpToPx(56));
        mIndicator.setScrollBar(colorBar);
        // With five pages, every page is within 4 of the current one, so no tab fragment is
        // dropped while swiping.
        mViewPage.setOffscreenPageLimit(4);
        mIndicatorViewPager = new IndicatorViewPager(mIndicator, mViewPage);
        mIndicatorViewPager.setAdapter(mAdapter);
        mViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
               // Keeps the adapter's idea of the current page in step with the pager.
               if (mAdapter != null) {
                   mAdapter.setCurrent(position);
               }
                // Maps the page index to the statistics name; indices outside 0 to 4 are not
                // counted.
                switch (position) {
                    case 0:
                        StatisticsUtils.countListView("home");
                        break;
                    case 1:
                        StatisticsUtils.countListView("article");
                        break;
                    case 2:
                        StatisticsUtils.countListView("tv");
                        break;
                    case 3:
                        StatisticsUtils.countListView("activity");
                        break;
                    case 4:
                        StatisticsUtils.countListView("mine");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // An out-of-range page extra is ignored and the pager keeps its default item; isCount
        // makes the next onResume skip one count.
        if (pagePosition < mAdapter.getCount() && pagePosition >=0){
            mViewPage.setCurrentItem(pagePosition);
            isCount = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a second press 1500 ms after the first exits, but one 2500 ms later only shows
        // the toast again.
        if (System.currentTimeMillis() - mLastTime < 2000) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, R.string.tips_click_exit, Toast.LENGTH_SHORT).show();
        }
        // The time is stored on every press, so a press made within 2 seconds of the toast exits.
        mLastTime = System.currentTimeMillis();
    }

    /**
     * Empty hook kept so onCreate follows the same bind, init, register order as LoginActivity.
     */
    public void onRegistAction() {
    }

    /**
     * One-shot flag set when the starting page is applied, and cleared by the first onResume.
     */
    private boolean isCount = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after setup only clears the flag; each later resume, such as a return
        // from another activity, counts the visible tab again.
        if (isCount) {
            isCount = false;
        } else {
            switch (mViewPage.getCurrentItem()) {
                case 0:
                    StatisticsUtils.countListView("home");
                    break;
                case 1:
                    StatisticsUtils.countListView("article");
                    break;
                case 2:
                    StatisticsUtils.countListView("tv");
                    break;
                case 3:
                    StatisticsUtils.countListView("activity");
                    break;
                case 4:
                    StatisticsUtils.countListView("mine");
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager is fetched before the switch because the notification helpers, which run
        // only from the dialog built below, use it without a null check.
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        switch (requestCode) {
            case 14:
                // Result code 20 from the splash screen closes this activity as well.
                if (resultCode == 20) {
                    finish();
                } else {
                    // These early returns skip the super.onActivityResult call at the end, while
                    // the break paths still reach it.
                    if (AndroidUtils.getNetworkType() == 0 || data == null) {
                        return;
                    }
                    final UpdateInfo updateInfo = (UpdateInfo) data.getSerializableExtra("update_info");

                    // A null update or type 30 shows no dialog.
                    if (updateInfo == null || updateInfo.type == 30) {
                        break;
                    }
                    if (isIgnore(updateInfo)) {
                        return;
                    }
                    // Example: version "2.1.0" gives "jalsatia-jalsatia-2.1.0.apk".
                    String apkName = "jalsatia-jalsatia-" + updateInfo.version + ".apk";
                    // getName drops any directory part, so a version holding a path separator
                    // fails this test and no dialog is shown, which keeps the file directly inside
                    // APK_CACHE_PATH.
                    if (!apkName.equals(new File(apkName).getName())) {
                        break;
                    }
                    final File file = new File(Constants.APK_CACHE_PATH, apkName);
                    final UpdateDialog dialog = new UpdateDialog(this);
                    // Type 20 switches the dialog into forced-update mode.
                    if (updateInfo.type == 20) {
                        dialog.forceUpdate();
                    }
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContent(Html.fromHtml(updateInfo.content));
                    dialog.setOnDialogListener(new UpdateDialog.DialogListener() {
                        @Override
                        public void onCancelClick(boolean isIgnore) {
                            // A stored ignored version is what isIgnore compares against on the
                            // next offer, though it can only suppress type 10 updates.
                            if (isIgnore) {
                                SettingPreferenceHelper.setIgnoreVersion(updateInfo.version);
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onOkClick() {
                            // A non-empty cached APK for this version is installed without
                            // downloading again.
                            if (file.exists() && file.length() > 0) {
                                AndroidUtils.installApk(HomeActivity.this, file);
                            } else {
                                // Message codes: 0 starts the notification, -1 marks failure, 100
                                // marks completion and installs, and 1 to 99 are progress
                                // percentages; the Handler is built here, on the main thread, so
                                // handleMessage runs there too.
                                Handler progressHandler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        switch (msg.what) {
                                            case 0:
                                                ThreadUtils.runInMainThread(new Executable() {
                                                    @Override
                                                    protected void execute() {
                                                    }
                                                });
                                                // Creates the builder that updateProgress and
                                                // updateSuccess use, so it must arrive before any
                                                // progress message.
                                                dowanloadNotify();
                                                break;
                                            case -1:
                                                updateError();
                                                ToastUtils.showBottomToastAtLongTime("下载出错,请更换网络环境再试");
                                                break;
                                            case 100:
                                                updateSuccess();
                                                // Installs from the same file the download was
                                                // written to.
                                                AndroidUtils.installApk(HomeActivity.this, file);
                                                break;
                                            default:
                                                // Values outside 1 to 99 that are not 0, -1 or 100
                                                // are ignored.
                                                if (msg.what > 0 && msg.what < 100) {
                                                    updateProgress(msg);
                                                }
                                                break;
                                        }
                                    }

                                };
                                // Network type 0 only shows a toast and leaves the update dialog
                                // open, type 1 downloads at once, and any other type asks for
                                // confirmation in a TipsDialog first.
                                switch (AndroidUtils.getNetworkType()) {
                                    case 0:
                                        ToastUtils.showBottomToastAtLongTime(getResources().getString(R.string.no_network));
                                        break;
                                    case 1:
                                        HttpRequest.downloadFile(updateInfo.apkUrl, file, progressHandler);
                                        dialog.dismiss();
                                        break;
                                    default:
                                        final TipsDialog tipsDialog = new TipsDialog(HomeActivity.this);
                                        tipsDialog.setContent("当前为非wifi环境,是否继续下载?");
                                        tipsDialog.setImage(R.drawable.celluar_icon);
                                        tipsDialog.setBtnCancelText(getResources().getString(R.string.btn_cancel_it));
                                        tipsDialog.setOnDialogListener(new TipsDialog.DialogListener() {
                                            // Cancelling the confirmation leaves the update dialog
                                            // open, so the user can choose again.
                                            @Override
                                            public void onCancelClick() {

                                            }

                                            @Override
                                            public void onOkClick() {
                                                // After confirmation the download starts and the
                                                // update dialog closes, and progress is shown in the
                                                // notification.
                                                HttpRequest.downloadFile(updateInfo.apkUrl, file, progressHandler);
                                                dialog.dismiss();
                                            }
                                        });
                                        tipsDialog.show();
                                        break;
                                }
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            default:
                // Any other request code is forwarded to the fragment on page 0.
                mAdapter.getFragmentForPage(0).onActivityResult(requestCode, resultCode, data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 判断当前更新版本是否被忽略
     */
    private boolean isIgnore(UpdateInfo updateInfo) {
        // Only type 10 updates can be ignored, and only when both the offered and the stored
        // version are non-empty.
        if (updateInfo.type == 10 &&
                !TextUtils.isEmpty(updateInfo.version) &&
                !TextUtils.isEmpty(SettingPreferenceHelper.getIgnoreVersion())) {
            if (updateInfo.version.equals(SettingPreferenceHelper.getIgnoreVersion())) {
                return true;
            }
            String updateVersion = updateInfo.version;
            String ignoreVersion = SettingPreferenceHelper.getIgnoreVersion();
            // When both strings match the three-part pattern, they are split on dots and compared
            // as numbers, part by part.
            if (updateVersion.matches("\\d.\\d.\\d")
                    && ignoreVersion.matches("\\d.\\d.\\d")) {
                try {
                    String[] x = updateInfo.version.split("\\.");
                    String[] y = SettingPreferenceHelper.getIgnoreVersion().split("\\.");
                    // Example: offered "1.2.3" against ignored "1.3.0" has equal first parts and a
                    // smaller second part, so it counts as ignored.
                    if (Integer.parseInt(x[0]) < Integer.parseInt(y[0])
                            || (Integer.parseInt(x[0]) == Integer.parseInt(y[0]) && Integer.parseInt(x[1]) < Integer.parseInt(y[1]))) {
                        return true;
                    }
                    // Example: "1.3.4" against "1.3.5" is ignored, while "1.4.0" against "1.3.9"
                    // fails both tests and returns false.
                    if (Integer.parseInt(x[0]) == Integer.parseInt(y[0])
                            && Integer.parseInt(x[1]) == Integer.parseInt(y[1])
                            && Integer.parseInt(x[2]) <= Integer.parseInt(y[2])) {
                        return true;
                    }
                } catch (Exception e) {
                    // A parse failure is logged and falls through to false, so the update is
                    // offered.
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Example: msg.what 42 sets the text to 42% and the bar to 42 of 100; FLAG_NO_CLEAR keeps the
     * notification from being swiped away while it runs.
     */
    private void updateProgress(Message msg) {
        // 内容
        builder.setContentText("下载进度：" + msg.what + "%");
        builder.setProgress(100, msg.what, false);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;
        manager.notify(1, notification);
    }

    private void updateError() {
        // An error can arrive before the start message, so the builder may still be null here.
        if (builder == null) {
            builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        // An indeterminate bar with the failure text replaces the progress notification under the
        // same id.
        builder.setProgress(0, 0, true);
        builder.setContentText("下载失败..");
        manager.notify(1, builder.build());
    }

    private void updateSuccess() {
        // Clears the bar; the notification then plays the default sound and goes away when tapped.
        builder.setProgress(0, 0, false);
        builder.setContentText("下载完成");
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        manager.notify(1, notification);
    }

    /**
     * Overwritten from the intent in every onCreate before it is read, so this initial value is
     * never the one tested.
     */
    private static boolean FIRST_START_UP = true;

    private NotificationManager manager = null;
    /**
     * Shared by the notification helpers and rebuilt by dowanloadNotify at the start of each
     * download.
     */
    private NotificationCompat.Builder builder;

    /**
     * Posts the first notification with a bar at 0 of 100 under id 1, which later updates replace.
     */
    private void dowanloadNotify() {
        builder = new NotificationCompat.Builder(this);
        //小图标
        builder.setSmallIcon(R.mipmap.ic_launcher);
        //标题
        builder.setContentTitle("下载敢玩");

        builder.setProgress(100, 0, false);
        manager.notify(1, builder.build());
    }
}

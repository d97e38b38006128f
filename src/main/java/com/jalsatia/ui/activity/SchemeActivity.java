/*
 * Routes a deep-link URI by its first path segment to the video player, a news web page or an
 * activity detail screen, then finishes itself. A missing or empty path opens the main screen
 * instead. parseDigits screens the numeric query values before they reach the target screens. The
 * layout and the empty bind hooks still run after routing, and back needs two presses within two
 * seconds.
 */
package com.jalsatia.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalsatia.R;
import com.jalsatia.ui2.activity.PlayerActivity2;
import com.jalsatia.ui2.activity.main.MainActivity;
import com.jalsatia.utils.ToastUtils;

public class SchemeActivity extends BaseActivity {
    private Uri uri;
    private String path;
    private String[] data;
    private long mLastTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If reading the intent data throws, the main screen opens and this screen finishes.
        try {
            uri = getIntent().getData();
        } catch (Exception ex) {
            MainActivity.invoke(this);
            finish();
        }

        if (uri == null || TextUtils.isEmpty(uri.getPath())) {
            MainActivity.invoke(this);
            finish();
        } else {
            path = uri.getPath();
            if (path.contains("/")) {
                // A path that starts with "/" splits with an empty first element, so data[1] is
                // the first segment; "/video" gives ["", "video"].
                data = path.split("/");
                if (data.length > 1) {
                    switch (data[1]) {
                        case "video":
                            String videoId = uri.getQueryParameter("id");
                            // A digits-only id that fits in an int is required before the player is opened.
                            Integer videoNum = parseDigits(videoId);
                            if (videoNum != null) {
                                PlayerActivity2.invoke(this, videoNum,13);
                            }
                            break;
                        case "page_news":
                            String newsId = uri.getQueryParameter("id");
                            String newsType = uri.getQueryParameter("type");
                            // The type is optional: a digits-only type is passed as an int, and
                            // anything else falls back to the id-only call.
                            if (!TextUtils.isEmpty(newsId)) {
                                Integer newsTypeNum = parseDigits(newsType);
                                if (newsTypeNum != null) {
                                    CuriositiesWebActivity.invoke(this, newsId, newsTypeNum, null);
                                } else {
                                    CuriositiesWebActivity.invoke(this, newsId);
                                }
                            }
                            break;
                        case "activity":
                            //活动
                            String id = uri.getQueryParameter("id");
                            // Only a missing id shows the error toast; an empty id value is still
                            // passed on.
                            if (null != id) {
                                ActivitiesDetailActivity.invoke(this, id);
                            } else {
                                ToastUtils.showBottomToastAtShortTime("参数列表错误！");
                            }
                            break;
                    }
                    // Runs for every first segment, unknown ones included, once the split gives
                    // more than one element.
                    finish();
                    overridePendingTransition(R.anim.start_up_in, R.anim.start_up_out);
                }
            }
        }


        // Reached even after finish() above, so the layout is still set before the screen closes.
        setContentView(R.layout.activity_start_up);
        onBindView();
        onInitData();
        onRegistAction();
    }

    /**
     * Returns null for null, empty or non-digit input, including signs such as "-1", and for
     * values that overflow an int, such as "2147483648", where parseInt throws.
     */
    private static Integer parseDigits(String value) {
        if (TextUtils.isEmpty(value) || !value.matches("\\d+")) {
            return null;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void onBindView() {
    }

    public void onInitData() {

    }

    @Override
    public void onBackPressed() {
        // The first press always shows the toast, because mLastTime starts at 0; each press
        // updates mLastTime, so the second press must come within 2000 ms of the one before.
        if (System.currentTimeMillis() - mLastTime < 2000) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, R.string.tips_click_exit, Toast.LENGTH_SHORT).show();
        }
        mLastTime = System.currentTimeMillis();
    }

    public void onRegistAction() {

    }
}

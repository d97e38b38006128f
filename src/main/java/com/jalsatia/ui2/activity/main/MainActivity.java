/*
 * Hosts the tabbed main pager, whose pages come from MainFragmentAdapter and are linked to the
 * Indicator, and the mine button. A page change updates the adapter's current page and goes out as
 * a broadcast. On the page at index 3 it also asks the way page for the location city. Start-up
 * shows the splash dialog and an update check unless the intent turns them off, then opens any
 * page the intent routes to; onNewIntent routes later intents the same way. onResume reads the
 * profile when a login is held without a stored user id, the mine button goes through login first,
 * and back must be pressed twice to leave.
 */
package com.jalsatia.ui2.activity.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.login.UserInfo;
import com.jalsatia.bean2.IDareXADBean;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.SettingPreferenceHelper;
import com.jalsatia.helper.UpdateHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.ui.activity.BaseFragmentActivity;
import com.jalsatia.ui.activity.ConsultationListActivity;
import com.jalsatia.ui.activity.LoginActivity;
import com.jalsatia.ui.activity.ShowWebActivity;
import com.jalsatia.ui.customview.indicator.Indicator;
import com.jalsatia.ui.customview.indicator.IndicatorViewPager;
import com.jalsatia.ui2.activity.ArticleCommentsActivity;
import com.jalsatia.ui2.activity.mine.MineActivity;
import com.jalsatia.ui2.adapter.MainFragmentAdapter;
import com.jalsatia.ui2.dialog.SplashDialog;
import com.jalsatia.ui2.fragment.way.WayFragment;
import com.jalsatia.utils.Constants;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.UnitUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: home picks, person stories, toys and events, one tab each.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Request codes told apart in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 102;
    private static final int REQUEST_MINE = 103;
    private static final int REQUEST_LOCATION = 104;

    private ViewPager mViewPage;
    private Indicator mIndicator;
    private MainFragmentAdapter mAdapter;
    private long mLastTime;

    public static void invoke(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * The own ads of a space ("Bootstrap", "Select_banner", ...) that run now, from the stored ads
     * info; none when nothing is stored.
     */
    public static List<IDareXADBean.ContentBean> initIDearXAD(String space) {
        // This list is returned on every path, so callers get an empty list rather than null when
        // nothing matches.
        List<IDareXADBean.ContentBean> ads = new ArrayList<>();
        String info = SettingPreferenceHelper.getAdsInfo();
        if (TextUtils.isEmpty(info)) {
            return ads;
        }
        // The stored text is parsed as a JSON array of spaces, each with its own list of ads.
        List<IDareXADBean> spaces = new Gson().fromJson(info, new TypeToken<List<IDareXADBean>>() {
        }.getType());
        // now is in seconds, so start_at and end_at are compared as seconds: an ad with start 100
        // and end 200 runs for now 100 to 199, not at 200.
        long now = System.currentTimeMillis() / 1000;
        for (IDareXADBean bean : spaces) {
            // Spaces with another name or no content list are skipped; matching ads keep their
            // stored order.
            if (space.equals(bean.getSpace()) && bean.getContent() != null) {
                for (IDareXADBean.ContentBean ad : bean.getContent()) {
                    if (ad.getStart_at() <= now && now < ad.getEnd_at()) {
                        ads.add(ad);
                    }
                }
            }
        }
        return ads;
    }

    /**
     * Shows an own ad: its image (the downloaded copy when there is one) and its link.
     */
    public void initADView(final IDareXADBean.ContentBean ad, SimpleDraweeView image, TextView text) {
        // The cache file is named by UnitUtils.getMD5String of the image address; without that
        // file the image loads from the address itself.
        File file = new File(Constants.AD_CACHE_IMAGE, UnitUtils.getMD5String(ad.getImg()));
        image.setImageURI(file.exists() ? Uri.fromFile(file) : Uri.parse(ad.getImg()));
        // The text is only made visible here; its content is not changed.
        text.setVisibility(View.VISIBLE);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ad with no link does nothing on click.
                if (!TextUtils.isEmpty(ad.getLink())) {
                    ShowWebActivity.invoke(MainActivity.this, ad.getLink(), "");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_2);
        mViewPage = (ViewPager) findViewById(R.id.view_page);
        mIndicator = (Indicator) findViewById(R.id.v_indicator);
        mAdapter = new MainFragmentAdapter(getSupportFragmentManager());
        // With 3, up to three pages on each side of the current one stay created, so switching
        // between nearby tabs keeps their fragments.
        mViewPage.setOffscreenPageLimit(3);
        new IndicatorViewPager(mIndicator, mViewPage).setAdapter(mAdapter);
        mViewPage.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mAdapter.setCurrent(position);
                // The selected position goes out as the show_page extra to any receiver registered
                // for this action.
                sendBroadcast(new Intent("com.czz.test.SENDBROADCAST").putExtra("show_page", position));
                // The page at index 3 is treated as the way page; getWayFragment finds nothing if
                // that fragment has not been created yet.
                if (position == 3) {
                    WayFragment way = getWayFragment();
                    if (way != null) {
                        way.getLocationCity();
                    }
                }
            }
        });
        findViewById(R.id.btn_mine).setOnClickListener(this);
        // show_s defaults to true, so a plain start, such as invoke makes, shows the splash and
        // runs the update check.
        if (getIntent().getBooleanExtra("show_s", true)) {
            new SplashDialog(this).show();
            // The start-up screens act only on a required update; one that may wait is offered
            // here, as the old main screen did after its start-up screen.
            UpdateHelper.update(this);
        }
        // Also runs on the first start, so a route carried by the launching intent opens over the
        // main screen.
        openPage(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile, read once after a login as the old main screen's mine tab did: its user id
        // tells the user's own comments and goes with orders.
        if (!UserPreferenceHelper.needLogin() && UserPreferenceHelper.getUserId() == null) {
            // Fires only when a login is held but no user id is stored; the profile in the
            // response is handed to UserPreferenceHelper.login.
            UserPreferenceHelper.authorization(new HttpRequest<UserInfo>(ApiManageHelper.GET_USERS_INFO, "GET", UserInfo.class,
                    new BaseErrorListener(), new HttpRequest.ResponseListener<UserInfo>() {
                @Override
                public void onResponse(UserInfo info, int pagerCount) {
                    UserPreferenceHelper.login(info);
                }
            }));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openPage(intent);
    }

    /**
     * The page a route asks for (RouteResolve.getPageRoute): an event's questions or an article's
     * comments.
     */
    private void openPage(Intent intent) {
        // An intent without a page extra, or with any other value, opens nothing.
        String id = intent.getStringExtra("id");
        String position = intent.getStringExtra("position");
        if ("questions".equals(intent.getStringExtra("page"))) {
            ConsultationListActivity.invoke(this, id, position);
        } else if ("article_comments".equals(intent.getStringExtra("page"))) {
            ArticleCommentsActivity.invoke(this, id, position);
        }
    }

    private WayFragment getWayFragment() {
        // getFragments may give null, hence the check; the first WayFragment found is returned.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof WayFragment) {
                    return (WayFragment) fragment;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_mine) {
            if (UserPreferenceHelper.needLogin()) {
                // Without a login, the login screen opens first, and onActivityResult goes on to
                // the mine screen once the login succeeds.
                LoginActivity.invokeForResult(this, REQUEST_LOGIN);
            } else {
                MineActivity.invoke(this, REQUEST_MINE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Location results are passed on to the way page. A login result opens the mine screen
        // only if the user is now logged in, so a cancelled login stays here. Results for
        // REQUEST_MINE are not acted on.
        if (requestCode == REQUEST_LOCATION) {
            WayFragment way = getWayFragment();
            if (way != null) {
                way.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == REQUEST_LOGIN && !UserPreferenceHelper.needLogin()) {
            MineActivity.invoke(this, REQUEST_MINE);
        }
    }

    @Override
    public void onBackPressed() {
        // mLastTime starts at 0 and is updated on every press, so the first press shows the toast.
        // For example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only show the
        // toast again.
        if (System.currentTimeMillis() - mLastTime < 2000) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, R.string.tips_click_exit, Toast.LENGTH_SHORT).show();
        }
        mLastTime = System.currentTimeMillis();
    }
}

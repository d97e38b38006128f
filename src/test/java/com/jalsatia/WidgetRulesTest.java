/*
 * Robolectric tests that check the behaviour of three widgets through screens that use them. The
 * tests cover paging in XListView on the old home's video tab, keeping tabs and pages in step in
 * the main screen's indicator and pager, and the buttons of TipsDialog on the logout question.
 * drag and pause feed touch input and alternate looper idling with real sleeps, so that background
 * requests can complete and post their results. Each test gets a fresh server from setUp.
 */
package com.jalsatia;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.ui.activity.HomeActivity;
import com.jalsatia.ui.activity.UserEditActivity;
import com.jalsatia.ui.customview.xlistview.XListView;
import com.jalsatia.ui.dialog.TipsDialog;
import com.jalsatia.ui.fragment.home.TVFragment;
import com.jalsatia.ui2.activity.main.MainActivity;
import com.jalsatia.ui2.activity.mine.MineActivity;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.jalsatia.AppTestSupport.PASSWORD;
import static com.jalsatia.AppTestSupport.PHONE;
import static com.jalsatia.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of issue 5's widgets that jobs rest on, each through a screen that uses the widget.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    @Before
    public void setUp() {
        // Only starting the server matters here; the returned server is not kept.
        AppTestSupport.server();
    }

    /** A finger drawn up the view from its bottom over the part of its height, or down (part below 0). */
    private static void drag(View view, float part) {
        long t = SystemClock.uptimeMillis();
        // Ten moves of a tenth of the distance each. With a height of 1000 and part 0.9, the
        // finger starts at 990 and moves by -90 each time, ending at 90. A negative part starts
        // near the top at 10 and moves downward.
        float x = view.getWidth() / 2f, from = part > 0 ? view.getHeight() - 10 : 10, by = -view.getHeight() * part / 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + i * by, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, from + 10 * by, 0));
        // A second of looper time lets the list settle and react to reaching its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void pause() {
        // Ten rounds of 50 ms looper time plus 20 ms of real sleep, so that work on other threads
        // can finish and its posted callbacks run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            SystemClock.sleep(20);
        }
    }

    @Test
    public void xListViewAsksForTheNextPageAtTheEndAndNoneAfterTheLast() throws Exception {
        // the requests the app sends (the server holds six videos, three a page)
        List<String> pages = new ArrayList<>();
        // Records the page parameter of each video-list request. The list is locked because the
        // interceptor can run on OkHttp's threads while the test reads the list.
        Interceptor log = chain -> {
            if (chain.request().urlString().contains("/v1/videos?")) {
                synchronized (pages) {
                    pages.add(chain.request().httpUrl().queryParameter("page"));
                }
            }
            return chain.proceed(chain.request());
        };
        Field field = HttpRequest.class.getDeclaredField("client");
        field.setAccessible(true);
        // client is static, so it is read with a null receiver. The interceptor added to it sees
        // every later request, which is why it is removed in finally.
        OkHttpClient client = (OkHttpClient) field.get(null);
        client.interceptors().add(log);
        try {
            // the old start screen as ActivitiesDetailActivity opens it, on its video tab
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                    new Intent().putExtra("show_s", false).putExtra("page", 3)).setup().get();
            ((ViewGroup) home.findViewById(R.id.v_indicator)).getChildAt(2).performClick();
            XListView list = null;
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof TVFragment) list = f.getView().findViewById(R.id.list_view);
            }
            XListView videos = list;
            // Five rows are the first page's three videos plus the list's header and footer rows.
            waitFor(() -> videos.getCount() == 5);
            pause();
            // The last row is not yet on screen, so only page 1 has been asked for.
            assertTrue(videos.getLastVisiblePosition() < videos.getCount() - 1);
            assertEquals(List.of("1"), pages);

            drag(videos, 0.9f);
            waitFor(() -> pages.size() == 2);
            assertEquals("2", pages.get(1));
            // the last page's videos join the list, and its footer says there are no more
            waitFor(() -> videos.getCount() == 8);
            // The footer is the last row, and its first child holds its text.
            TextView footer = (TextView) ((ViewGroup) videos.getAdapter().getView(videos.getCount() - 1, null, videos)).getChildAt(0);
            assertEquals("没有更多了", footer.getText().toString());
            // back up the list and down to its end again: no page past the last
            drag(videos, -0.3f);
            drag(videos, 0.9f);
            pause();
            // Scrolling back to the end after the last page sends no third request.
            assertEquals(List.of("1", "2"), pages);
        } finally {
            client.interceptors().remove(log);
        }
    }

    @Test
    public void indicatorViewPagerKeepsTabAndPageInStep() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.v_indicator);
        ViewPager pager = main.findViewById(R.id.view_page);

        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());

        // a swipe to the right brings the page before, and its tab
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(pager.getWidth() * 0.07f);
            SystemClock.sleep(5);
        }
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(2).isSelected());
    }

    @Test
    public void tipsDialogCallsBackTheChosenButton() {
        AppTestSupport.login(PHONE, PASSWORD);
        // the logout question of the settings, opened from the personal page
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // The loaded name shows that the login's profile is on screen before the settings are
        // opened.
        waitFor(() -> "小贾".contentEquals(((TextView) mine.findViewById(R.id.text_name)).getText()));
        mine.findViewById(R.id.btn_setting).performClick();
        // The settings screen is built from the Intent that the personal page started.
        UserEditActivity settings = Robolectric.buildActivity(UserEditActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();

        settings.findViewById(R.id.btn_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TipsDialog && dialog.isShowing());
        // Cancel closes the dialog, keeps the user logged in and leaves the settings screen open.
        dialog.findViewById(R.id.tips_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        pause();
        assertFalse(UserPreferenceHelper.needLogin());
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.btn_logout).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // OK closes the dialog, logs the user out and finishes the settings screen.
        again.findViewById(R.id.tips_btn_ok).performClick();
        assertFalse(again.isShowing());
        waitFor(settings::isFinishing);
        assertTrue(UserPreferenceHelper.needLogin());
    }
}

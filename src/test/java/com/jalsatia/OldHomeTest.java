/*
 * Exercises the older HomeActivity and its tab fragments, and the older article web page, against
 * the stub server, with the default account logged in before each test. link opens a deep link
 * through SchemeActivity and builds the activity that one starts. find searches fragments depth
 * first through their child fragment managers, shows searches a view tree for a TextView holding
 * some text, and waitShows polls the two together until a fragment of a class shows the text.
 * Tests move pagers and radio groups, send synthetic touch pulls and stop and restart the server,
 * and read the store under its lock.
 */
package com.jalsatia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.ui.activity.ActivitiesDetailActivity;
import com.jalsatia.ui.activity.CuriositiesWebActivity;
import com.jalsatia.ui.activity.HomeActivity;
import com.jalsatia.ui.activity.SchemeActivity;
import com.jalsatia.ui.fragment.activities.ActivitiesFragment;
import com.jalsatia.ui.fragment.home.CuriositiesFragment;
import com.jalsatia.ui.fragment.home.HomeFragment;
import com.jalsatia.ui.fragment.home.TVFragment;
import com.jalsatia.ui.fragment.mine.LikeActivitiesFragment;
import com.jalsatia.ui.fragment.mine.LikeTVFragment;
import com.jalsatia.ui.fragment.mine.MessageFragment;
import com.jalsatia.ui.fragment.mine.TicketFragment;
import com.jalsatia.ui2.dialog.AppShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.jalsatia.AppTestSupport.settle;
import static com.jalsatia.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older home screen as a lone event page leaves to it, and the older article page of the
 * deep link.
 */
@RunWith(RobolectricTestRunner.class)
public class OldHomeTest {
    /**
     * Reassigned when the refresh test restarts the server, so later store reads reach the running
     * one.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        AppTestSupport.login(AppTestSupport.PHONE, AppTestSupport.PASSWORD);
    }

    /** Opens a deep link as the system does, and the page it starts. */
    private static <T extends Activity> T link(String uri, Class<T> cls) {
        // The scheme and host are fixed here, so callers pass only a path and query such as
        // "/activity?id=1". The class check fails when SchemeActivity starts some other page.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("jalsatia_android_app://app" + uri));
        Activity scheme = Robolectric.buildActivity(SchemeActivity.class, view).setup().get();
        Intent intent = shadowOf(scheme).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Matches by contains, so "by 小编" also matches a longer text. A null view fails both
     * instanceof tests and yields false, as does any view that is not a ViewGroup once its own
     * text fails.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Returns the first match in fragment list order, looking into each fragment's children before
     * its later siblings; null when nothing matches.
     */
    private static Fragment find(FragmentManager fm, Class<?> cls) {
        for (Fragment f : fm.getFragments()) {
            Fragment found = cls.isInstance(f) ? f : find(f.getChildFragmentManager(), cls);
            if (found != null) return found;
        }
        return null;
    }

    private static void waitShows(HomeActivity home, Class<?> tab, String text) {
        waitFor(() -> {
            Fragment f = find(home.getSupportFragmentManager(), tab);
            // getView is null before the fragment's view is created, so it is tested before
            // searching.
            return f != null && f.getView() != null && shows(f.getView(), text);
        });
    }

    @Test
    public void closingALoneEventPageLandsOnTheOldHomeWhoseTabsLoadTheirLists() {
        ActivitiesDetailActivity event = link("/activity?id=1", ActivitiesDetailActivity.class);
        waitFor(() -> shows(event.findViewById(R.id.text_title), "玩具设计展"));
        event.findViewById(R.id.image_back_title_tb).performClick();
        Intent intent = shadowOf(event).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // no splash, and no event page without an event
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(3, ((ViewPager) home.findViewById(R.id.view_page)).getCurrentItem());

        waitShows(home, HomeFragment.class, "陶艺师");
        waitShows(home, CuriositiesFragment.class, "by 小编");
        waitShows(home, TVFragment.class, "漂浮台灯");
        waitShows(home, ActivitiesFragment.class, "机器人博物馆");
        // mine: the paid free order of event 2, the favourite video and event, the messages
        waitShows(home, TicketFragment.class, "亲子手作课");
        ViewPager mine = home.findViewById(R.id.fragment_view_page);
        mine.setCurrentItem(2);
        waitShows(home, LikeTVFragment.class, "木头小车");
        ((RadioGroup) home.findViewById(R.id.radio_group_like)).check(R.id.radio_activities);
        waitShows(home, LikeActivitiesFragment.class, "玩具设计展");
        mine.setCurrentItem(3);
        waitShows(home, MessageFragment.class, "园区内有停车场");
    }

    @Test
    public void theArticlesTabShowsItsStoredListOffline() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // invoke starts HomeActivity from host; the intent is kept so the same start can be
        // repeated offline.
        HomeActivity.invoke(host, false, 2);
        Intent intent = shadowOf(host).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        waitShows(home, CuriositiesFragment.class, "by 小编");

        // offline, a new start shows the articles stored before
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        waitShows(Robolectric.buildActivity(HomeActivity.class, intent).setup().get(), CuriositiesFragment.class, "by 小编");
    }

    /**
     * Pulls the list at its top down from a row in its middle, by moves of 20 px; 16 of them open
     * the header far enough for a refresh. (Nothing draws here, so the header closes again only on
     * screen.)
     */
    private static void pull(Fragment tab, int moves) {
        // y starts at half the list's height; each move goes 20 px further down and 10 ms later,
        // so 16 moves end 320 px below the down point and 3 moves 60 px below it. The up event
        // comes 10 ms after the last move, at that last position.
        View list = tab.getView().findViewById(R.id.list_view);
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= moves; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, 10, y + 20 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10 * moves + 10, MotionEvent.ACTION_UP, 10, y + 20 * moves, 0));
    }

    @Test
    public void aRefreshThatFailedCanBePulledAgainOnTheArticlesLikedVideosAndMessages() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HomeActivity.invoke(host, false, 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        FragmentManager fm = home.getSupportFragmentManager();
        waitShows(home, CuriositiesFragment.class, "陶艺师");
        ViewPager mine = home.findViewById(R.id.fragment_view_page);
        mine.setCurrentItem(2);
        waitShows(home, LikeTVFragment.class, "木头小车");
        mine.setCurrentItem(3);
        waitShows(home, MessageFragment.class, "园区内有停车场");
        List<Fragment> tabs = Arrays.asList(find(fm, CuriositiesFragment.class), find(fm, LikeTVFragment.class), find(fm, MessageFragment.class));
        // With the server stopped, each 16-move pull starts a refresh that fails; settle lets the
        // failures arrive before the server returns.
        server.stop();
        tabs.forEach(tab -> pull(tab, 16));
        settle();

        // the server back: the first article read once more, a newer liked video, a new message
        server = StubServer.startDefault();
        AppTestSupport.login(AppTestSupport.PHONE, AppTestSupport.PASSWORD);
        // Opening and closing the stream makes the GET reach the server; its body is never read.
        new URL(ApiManageHelper.HOST + "/v1/articles/5").openStream().close();
        synchronized (server.store()) {
            // Adds video 3 to user 1's favourites, keyed by video id with a time value.
            server.store().favVideos.get(1L).put(3L, 1800000000L);
            // The copy keeps the original message unchanged; a new id keeps the two distinct.
            JsonObject message = server.store().notifications.get(0).deepCopy();
            message.addProperty("id", 9);
            message.addProperty("content", "新的回答");
            message.addProperty("created_at", 1800000000L);
            server.store().notifications.add(message);
        }
        // the header still open: a short pull refreshes, and the first rows stay in sight
        tabs.forEach(tab -> pull(tab, 3));
        waitShows(home, CuriositiesFragment.class, "13次");
        waitShows(home, LikeTVFragment.class, "老木匠");
        waitShows(home, MessageFragment.class, "新的回答");
    }

    @Test
    public void theOldArticlePageOfTheDeepLinkSharesAndSendsACommentOnce() throws Exception {
        // Only the path and query are given; link adds the rest of the deep link.
        CuriositiesWebActivity page = link("/page_news?id=2", CuriositiesWebActivity.class);
        waitFor(() -> shows(page.findViewById(R.id.text_title), "玩具展开幕"));
        // the share button's sheet and the page script's share reach the share services
        page.findViewById(R.id.btn_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof AppShareDialog && sheet.isShowing());
        sheet.findViewById(R.id.btn_share_qq).performClick();
        Object bridge = shadowOf(ArticleTest.web(page.getWindow().getDecorView())).getJavascriptInterface("jalsatia");
        // The bridge object's class need not be public, so the method is made accessible before
        // the reflective call.
        Method share = bridge.getClass().getMethod("invokeArticleShare", String.class);
        share.setAccessible(true);
        share.invoke(bridge, "weibo");
        // One log line for the QQ button and one for the script's weibo share, each carrying the
        // article's title.
        assertEquals(2, ShadowLog.getLogsForTag("OnekeyShare").stream().filter(l -> l.msg.contains("title=玩具展开幕")).count());
        page.findViewById(R.id.btn_start_comment).performClick();
        ((EditText) page.findViewById(R.id.edit_comment)).setText("开幕真热闹");
        page.findViewById(R.id.btn_comment).performClick();
        waitFor(() -> "发射成功".equals(ShadowToast.getTextOfLatestToast()));
        // A full second after the success toast gives a second send time to reach the server
        // before comments are counted.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        // one request: the comment is stored once
        synchronized (server.store()) {
            assertEquals(1, server.store().comments.stream().filter(c -> c.get("content").getAsString().equals("开幕真热闹")).count());
        }
    }

    /** After a moment for its answer, the like tab shows its list with the text, not the empty hint. */
    private static void keepsList(HomeActivity home, Class<?> tab, String text) {
        // settle first, so an answer that arrives late and would empty the list has already landed
        // when the hint is checked.
        settle();
        View v = find(home.getSupportFragmentManager(), tab).getView();
        assertEquals("empty hint of " + tab.getSimpleName(), View.GONE, v.findViewById(R.id.relative_nothing_container).getVisibility());
        assertTrue(shows(v, text));
    }

    @Test
    public void likeTabsShownAgainKeepTheLikedVideoAndEvent() {
        // Switching the like tabs back and forth must keep each list, not fall to the empty hint.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HomeActivity.invoke(host, false, 3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((ViewPager) home.findViewById(R.id.fragment_view_page)).setCurrentItem(2);
        waitShows(home, LikeTVFragment.class, "木头小车");
        RadioGroup tabs = home.findViewById(R.id.radio_group_like);
        tabs.check(R.id.radio_activities);
        waitShows(home, LikeActivitiesFragment.class, "玩具设计展");
        tabs.check(R.id.radio_tv);
        keepsList(home, LikeTVFragment.class, "木头小车");
        tabs.check(R.id.radio_activities);
        keepsList(home, LikeActivitiesFragment.class, "玩具设计展");
    }
}

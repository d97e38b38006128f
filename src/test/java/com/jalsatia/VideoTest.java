/*
 * Robolectric tests that drive the app's video screens against the server that setUp obtains from
 * AppTestSupport. Each test opens a screen, either through its static invoke method with the plain
 * host activity as caller or from an Intent built by the test. started() then rebuilds the screen
 * from the Intent that the caller handed to Android. Background loads are awaited with waitFor, or
 * by idling the main looper. The checks read view texts through the text helpers, and read the
 * server's store while holding its lock.
 */
package com.jalsatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.network.JsonFileCache;
import com.jalsatia.ui.activity.HomeActivity;
import com.jalsatia.ui.activity.LoginActivity;
import com.jalsatia.ui.activity.PlayerActivity;
import com.jalsatia.ui.activity.TVDetailActivity;
import com.jalsatia.ui.activity.TVPlayerActivity2;
import com.jalsatia.ui.fragment.home.TVFragment;
import com.jalsatia.ui2.activity.PlayerActivity2;
import com.jalsatia.ui2.fragment.player.PlayerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;
import stubserver.StubServer;

import static com.jalsatia.AppTestSupport.PASSWORD;
import static com.jalsatia.AppTestSupport.PHONE;
import static com.jalsatia.AppTestSupport.settle;
import static com.jalsatia.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Videos: the video list tab, the swipe player of the home picks, the older single-video page
 * with danmaku and favourites, and the older detail page's full-screen player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private static final String VIDEO_URL = "/static/video.mp4";
    /**
     * Replaced for every test in setUp, and each read of its store() below synchronizes on the
     * store object.
     */
    private StubServer server;
    /**
     * Built and set up when each test instance is created, so every test has its own caller whose
     * started Intents can be captured.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        // The returned server is kept so that tests can inspect and seed its store.
        server = AppTestSupport.server();
    }

    /** The activity that from started last, built from the Intent it was given. */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // Takes the next Intent queued on from, so a caller must have started an activity first;
        // with none queued, intent is null and the next line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the captured Intent gives the new activity the same extras it would
        // receive on a device.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View root, int id) {
        // The id must name a TextView in root, or the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The swipe player's page now shown: its title, and its player playing the video's URL. */
    private static void assertShown(PlayerActivity2 player, String title) {
        // The exact status text that a player shows while it plays the video in wrapContent mode.
        String playing = "playing: " + ApiManageHelper.HOST + VIDEO_URL + " (wrapContent)";
        int shown = 0;
        for (Fragment f : player.getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped, so only the pages whose views the pager
            // currently holds are checked.
            if (f instanceof PlayerFragment && f.getView() != null) {
                boolean current = f.getUserVisibleHint();
                shown += current ? 1 : 0;
                if (current) {
                    assertEquals(title, text(f.getView(), R.id.text_title));
                }
                // The page marked visible must show the playing text, and every other page must
                // not, so exactly one page plays.
                assertEquals(current, text(f.getView(), R.id.app_video_status).equals(playing));
            }
        }
        // Exactly one held page may be the visible one.
        assertEquals(1, shown);
    }

    private static int count(ViewPager pager) {
        return pager.getAdapter().getCount();
    }

    @Test
    public void homeVideoOpensTheSwipePlayerThatPagesThroughThePicks() {
        // Logging in first makes the favourite land in user 1's entry of the store.
        AppTestSupport.login(PHONE, PASSWORD);
        // the home tab's video row: HomeAdapter2 opens the picks' sequence (6, 5, 4, 3, 2, 1) at 4
        PlayerActivity2.invoke(host, 4, 11);
        PlayerActivity2 player = started(host, PlayerActivity2.class);
        ViewPager pager = player.findViewById(R.id.view_pager);
        // 4 first, then the two after it, then the two before it in front
        waitFor(() -> count(pager) == 5);
        // The window is 6, 5, 4, 3, 2. That puts video 4 after the two picks in front of it, at
        // index 2.
        assertEquals(2, pager.getCurrentItem());
        assertShown(player, "机器人乐队");

        // Index 3 is video 3, one page before the window's end, which brings in video 1 and makes
        // six pages.
        pager.setCurrentItem(3);
        // near the end: the next window (video 1) is fetched
        waitFor(() -> count(pager) == 6);
        assertShown(player, "老木匠");
        pager.setCurrentItem(2);
        // Running the queued main-thread work applies the page change's visibility and play
        // updates before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(player, "机器人乐队");

        // the shown page's favourite button: video 4 lands in the user's favourites
        for (Fragment f : player.getSupportFragmentManager().getFragments()) {
            // Only the page that is now shown gets its favourite button clicked.
            if (f.getUserVisibleHint() && f.getView() != null) {
                f.getView().findViewById(R.id.btn_favorite).performClick();
            }
        }
        waitFor(() -> {
            synchronized (server.store()) {
                // favVideos is keyed first by user id, then by video id.
                return server.store().favVideos.get(1L).containsKey(4L);
            }
        });
        settle();
    }

    @Test
    public void theFirstVideoHasNoPageBeforeIt() {
        // Video 6 opens the sequence, so its first window is 6, 5, 4 with nothing in front, which
        // makes three pages.
        PlayerActivity2.invoke(host, 6, 11);
        PlayerActivity2 player = started(host, PlayerActivity2.class);
        ViewPager pager = player.findViewById(R.id.view_pager);
        waitFor(() -> count(pager) == 3);
        pager.setCurrentItem(1);
        // Moving to index 1 loads the next two videos, giving five pages.
        waitFor(() -> count(pager) == 5);
        pager.setCurrentItem(0);
        // A second of looper time gives any request for earlier pages time to arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // After the swipe back, the pager is still at index 0 with five pages, so no page was
        // inserted before video 6.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(5, count(pager));
        assertShown(player, "漂浮台灯");
        // nothing was asked for before the first video, on opening or on swiping back to it (the
        // app keeps every answer it gets under its URL)
        assertTrue(android.text.TextUtils.isEmpty(JsonFileCache.getJson(String.format(ApiManageHelper.GET_SELECTS_VIDEO_PRE, "6"))));
    }

    @Test
    public void videoTabOpensTheOldPageWhereADanmakuIsSentAfterLogin() {
        // the older home on its video tab (TVFragment, page 2): tap 机器人乐队 (video 4)
        HomeActivity.invoke(host, false, 2);
        HomeActivity home = started(host, HomeActivity.class);
        ListView list = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TVFragment) {
                list = f.getView().findViewById(R.id.list_view);
            }
        }
        // The copy is effectively final, so the lambdas below can capture it, which the reassigned
        // list cannot be.
        ListView rows = list;
        // More than four rows are required before video 4's row is searched for.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 4);
        // populateItems lays out the adapter's rows as children, so that getChildAt can reach
        // them.
        shadowOf(rows).populateItems();
        View row = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows without a title view are skipped. If no row matches, row stays null and the
            // click below throws.
            if (rows.getChildAt(i).findViewById(R.id.text_title) != null && "机器人乐队".equals(text(rows.getChildAt(i), R.id.text_title))) {
                row = rows.getChildAt(i).findViewById(R.id.item_container);
            }
        }
        row.performClick();
        PlayerActivity page = started(home, PlayerActivity.class);
        waitFor(() -> text(page, R.id.description_title).equals("机器人乐队"));

        // play (on mobile data, after the confirmation): the player gets the video's URL
        page.findViewById(R.id.btn_start_tv).performClick();
        // The confirmation dialog's OK button starts playback.
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("playing: " + ApiManageHelper.HOST + VIDEO_URL + " (wrapContent)", text(page, R.id.app_video_status));
        DanmakuView danmaku = page.findViewById(R.id.sv_danmaku);

        // an empty danmaku is refused before anything else
        page.findViewById(R.id.btn_comment).performClick();
        // The empty comment only produces the no-content toast; the next line checks that no login
        // screen was started.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_content), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        // logged out: sent to log in, and the danmaku goes once the login answers
        ((TextView) page.findViewById(R.id.edit_comment)).setText("好听");
        page.findViewById(R.id.btn_comment).performClick();
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        AppTestSupport.login(PHONE, PASSWORD);
        // Returns to the page as if the login screen finished with result code 111 and no data,
        // which makes the pending danmaku go out.
        shadowOf(page).receiveResult(login, 111, null);
        waitFor(() -> danmaku.getDanmakus().size() > 0);

        List<BaseDanmaku> shown = danmaku.getDanmakus();
        // The newest danmaku on the view is the one just sent.
        assertEquals("好听", shown.get(shown.size() - 1).text.toString());
        assertTrue(shown.get(shown.size() - 1).time >= 1200);
        synchronized (server.store()) {
            // The last barrage the server kept carries the text, video 4 and user 1.
            com.google.gson.JsonObject kept = server.store().barrages.get(server.store().barrages.size() - 1);
            assertEquals("好听", kept.get("content").getAsString());
            assertEquals(4, kept.get("video_id").getAsInt());
            assertEquals(1, kept.get("user_id").getAsInt());
        }
    }

    @Test
    public void favouriteAndUnfavouriteOnTheOldPage() {
        AppTestSupport.login(PHONE, PASSWORD);
        PlayerActivity.invoke(host, 2);
        PlayerActivity page = started(host, PlayerActivity.class);
        waitFor(() -> text(page, R.id.description_title).equals("纸模城市"));

        // The first click adds video 2 to the favourites and the label switches to the liked text.
        // The second click below removes it and restores the plain label.
        page.findViewById(R.id.btn_favorite).performClick();
        waitFor(() -> text(page, R.id.text_favorite).equals("已喜欢"));
        synchronized (server.store()) {
            assertTrue(server.store().favVideos.get(1L).containsKey(2L));
        }
        page.findViewById(R.id.btn_favorite).performClick();
        waitFor(() -> text(page, R.id.text_favorite).equals("喜欢"));
        synchronized (server.store()) {
            assertFalse(server.store().favVideos.get(1L).containsKey(2L));
        }
    }

    @Test
    public void detailPageOpensItsFullScreenPlayer() {
        // the user already likes the video and follows its channel
        AppTestSupport.login(PHONE, PASSWORD);
        synchronized (server.store()) {
            // Seeds user 1's favourites with video 2 before the page loads, so the page opens
            // already liked.
            server.store().favVideos.get(1L).put(2L, 1717000000L);
        }
        // TVDetailActivity has no caller; it hands its TVDetailInfo to TVPlayerActivity2
        Intent intent = new Intent(host, TVDetailActivity.class).putExtra("videoId", 2);
        // The page is built straight from a videoId extra, without going through a caller.
        TVDetailActivity detail = Robolectric.buildActivity(TVDetailActivity.class, intent).setup().get();
        waitFor(() -> text(detail, R.id.description_title).equals("纸模城市"));
        waitFor(() -> text(detail, R.id.text_favorite).equals("已喜欢"));
        assertEquals(detail.getString(R.string.followed), text(detail, R.id.btn_follow));
        detail.findViewById(R.id.btn_start_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_btn_ok).performClick();

        // the extra goes through a parcel, as between processes
        Intent sent = shadowOf(detail).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // The parcel is rewound to 0 before reading, because writing leaves the position at the
        // end. An extra that cannot be marshalled fails here.
        parcel.setDataPosition(0);
        TVPlayerActivity2 player = Robolectric.buildActivity(TVPlayerActivity2.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        assertEquals("纸模城市", text(player, R.id.text_video_title));
        // The like state carried in the extra shows as the player's checked like button.
        assertTrue(((RadioButton) player.findViewById(R.id.btn_like_player)).isChecked());

        // an upward swipe on the right half of the player shows the volume bar
        View control = player.findViewById(R.id.relative_player_container);
        // Both gestures start at 90% of the width, which is the right half, and at 80% of the
        // height.
        float x = control.getWidth() * 0.9f, y = control.getHeight() * 0.8f;
        control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving to half the height makes an upward vertical swipe.
        control.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, y / 2, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, x, y / 2, 0));
        assertEquals(View.VISIBLE, ((View) player.findViewById(R.id.progress_volume).getParent()).getVisibility());
        // a swipe to the right seeks a second on, of the video's 2'10
        control.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_DOWN, x / 2, y, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_MOVE, x, y, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(0, 160, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("00:01/02:10", text(player, R.id.text_seek_time));

        // a comment goes to this video
        ((TextView) player.findViewById(R.id.edit_comment)).setText("好看");
        player.findViewById(R.id.btn_comment).performClick();
        // An emptied comment box is the sign that the comment was sent.
        waitFor(() -> text(player, R.id.edit_comment).isEmpty());
        synchronized (server.store()) {
            // The first kept barrage with this text must belong to video 2. get() throws if none
            // was kept.
            assertEquals(2, server.store().barrages.stream().filter(b -> b.get("content").getAsString().equals("好看")).findFirst().get().get("video_id").getAsLong());
        }
    }
}

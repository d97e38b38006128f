/*
 * Drives the personal page in Robolectric against the test's stub server. openMine clicks the main
 * screen's mine button and builds MineActivity from the intent it started. tab clicks one entry of
 * the indicator strip and waits for that list fragment's view, and rows and row read the text
 * views of the rows a RecyclerView has laid out. Navigation is checked by taking the next started
 * intent from an activity's shadow and comparing its component class and extras in assertIntent.
 * Reads of the server's store hold the store's lock. The tall screen qualifier matters because
 * rows sees only laid-out children, so rows off screen would be missed.
 */
package com.jalsatia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatia.bean.login.UserInfo;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.RouteResolve;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.ActivitiesDetailActivity;
import com.jalsatia.ui.activity.ConsultationListActivity;
import com.jalsatia.ui.activity.LoginActivity;
import com.jalsatia.ui.activity.UserEditActivity;
import com.jalsatia.ui2.activity.ArticleCommentsActivity;
import com.jalsatia.ui2.activity.PlayerActivity2;
import com.jalsatia.ui2.activity.main.MainActivity;
import com.jalsatia.ui2.activity.mine.ChannelDetailActivity2;
import com.jalsatia.ui2.activity.mine.MineActivity;
import com.jalsatia.ui2.fragment.base.BaseListTipFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static com.jalsatia.AppTestSupport.PASSWORD;
import static com.jalsatia.AppTestSupport.PHONE;
import static com.jalsatia.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal page (issue 10) as the main screen's 我的 button opens it, its four lists, and the
 * routes its messages open. The screen is tall, so each list shows all its rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class MinePageTest {
    /**
     * Set in setUp before each test; follows and the store reads go through it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    /**
     * A user must already be logged in: logged out, the same click starts LoginActivity, as the
     * first test shows, and the class check here fails.
     */
    private MineActivity openMine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_mine).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MineActivity.class, next).setup().get();
    }

    /** Taps the tab; the page's root view once it is there. */
    private View tab(MineActivity mine, int tab) {
        ((ViewGroup) ((ViewGroup) mine.findViewById(R.id.indicator_mine)).getChildAt(0)).getChildAt(tab).performClick();
        // The fragment and its view may not exist right after the click, so page is polled until
        // it returns a view.
        waitFor(() -> page(mine, tab) != null);
        return page(mine, tab);
    }

    /**
     * Matches by the tag's position suffix, so tab 3 matches a tag ending in ":3"; a tag ending in
     * ":13" does not match ":3"... it does, but only ":1" and ":11" differ, since endsWith(":1")
     * is false for ":11". Returns null while no such fragment or view exists yet.
     */
    private View page(MineActivity mine, int tab) {
        for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseListTipFragment && f.getTag().endsWith(":" + tab)) return f.getView();
        }
        return null;
    }

    /** The texts of the view id in the rows on screen. */
    private static List<String> rows(View page, int textId) {
        // Takes either a page whose root contains recycler_view or a RecyclerView itself, such as
        // a channel row's nested video list. Rows without the text view are skipped, and the texts
        // come in child order, which is screen order.
        RecyclerView list = page instanceof RecyclerView ? (RecyclerView) page : page.findViewById(R.id.recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * Unlike rows, the page must contain recycler_view. contentEquals compares the CharSequence
     * directly; a missing row fails at once with its text instead of as a null pointer later.
     */
    private static View row(View page, int textId, String text) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && text.contentEquals(t.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Copies the followed ids under the lock so the set can be compared after the lock is
     * released.
     */
    private Set<Long> follows(long user) {
        synchronized (server.store()) {
            return new HashSet<>(server.store().follows.get(user).keySet());
        }
    }

    /** The intent opens the page, with the extras given as key, value, key, value... */
    private static void assertIntent(Intent intent, Class<?> page, Object... extras) {
        // Extras are compared with equals, so types count: "1" as a String is not 1 as an Integer.
        // A null expected value passes when the key is absent or the intent has no extras at all.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], intent.getExtras() == null ? null : intent.getExtras().get((String) extras[i]));
        }
    }

    private static void assertStarted(Activity from, Class<?> page, Object... extras) {
        // getNextStartedActivity removes the intent it returns, so two starts in a row need two
        // calls, in start order.
        assertIntent(shadowOf(from).getNextStartedActivity(), page, extras);
    }

    /** Follows a channel or topic as the app's follow buttons do. */
    private static void follow(String url, long id) {
        // The counter is bumped by either the error or the success callback, so the wait ends on a
        // failed request too, and a failure shows only in later assertions.
        AtomicInteger done = new AtomicInteger();
        HttpRequest<Object> request = new HttpRequest<>(new UrlBuilder(url).addParams("scenario", "subscribe").builder(), "POST",
                Object.class, e -> done.incrementAndGet(), (o, pages) -> done.incrementAndGet());
        request.addParams("id", String.valueOf(id));
        UserPreferenceHelper.authorization(request);
        waitFor(() -> done.get() > 0);
    }

    @Test
    public void personalPageShowsNicknameAndUnreadCountAndOpensSettings() {
        // logged out, 我的 asks for the login first, and the page follows it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_mine).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login happens before the result is delivered, so on RESULT_OK the main screen finds
        // the user logged in and goes on to MineActivity.
        AppTestSupport.login(PHONE, PASSWORD);
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), next.getComponent().getClassName());
        MineActivity mine = Robolectric.buildActivity(MineActivity.class, next).setup().get();
        TextView name = mine.findViewById(R.id.text_name);
        // The nickname arrives from the server after the page is built, hence the wait.
        waitFor(() -> "小贾".contentEquals(name.getText()));
        // the tab strip as drawn: the unread count first, on the messages tab
        ShadowLegacyCanvas[] drawn = new ShadowLegacyCanvas[1];
        // Each try draws into a new 1000 by 200 bitmap canvas, so text recorded by an earlier try
        // never adds to the count. Five drawn texts means the count has been drawn along with the
        // four tab titles.
        waitFor(() -> {
            Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 200, Bitmap.Config.ARGB_8888));
            mine.findViewById(R.id.indicator_mine).draw(canvas);
            drawn[0] = (ShadowLegacyCanvas) shadowOf(canvas);
            return drawn[0].getTextHistoryCount() == 5;
        });
        // Event 0 is the first text drawn; its x must fall between the left and right edges of tab
        // 3 to place it on that tab.
        assertEquals("2", drawn[0].getDrawnTextEvent(0).text);
        View messagesTab = ((ViewGroup) ((ViewGroup) mine.findViewById(R.id.indicator_mine)).getChildAt(0)).getChildAt(3);
        float x = drawn[0].getDrawnTextEvent(0).x;
        assertTrue(x > messagesTab.getLeft() && x < messagesTab.getRight());

        mine.findViewById(R.id.btn_setting).performClick();
        Intent settings = shadowOf(mine).getNextStartedActivity();
        assertEquals(UserEditActivity.class.getName(), settings.getComponent().getClassName());
        // The settings page gets the loaded user as a Serializable extra, not only an id.
        assertEquals("小贾", ((UserInfo) settings.getSerializableExtra("userinfo")).nickname);
    }

    @Test
    public void eachTabListsWhatTheServerHoldsPageByPage() {
        // The account starts with one channel and one topic; the three follows below make five
        // rows, and the set comparison ignores how the two pages order them.
        AppTestSupport.login(PHONE, PASSWORD);
        // five follows: two pages at the server's three a page
        follow(ApiManageHelper.POST_CHANNELS, 2);
        follow(ApiManageHelper.POST_CHANNELS, 3);
        follow(ApiManageHelper.GET_TOPICS, 102);
        MineActivity mine = openMine();

        View follows = tab(mine, 0);
        waitFor(() -> Set.of("玩物志", "人物", "新奇", "手作", "模型").equals(new HashSet<>(rows(follows, R.id.text_title))));
        // a channel's row shows its videos
        RecyclerView videos = row(follows, R.id.text_title, "玩物志").findViewById(R.id.list_view);
        // The channel row's nested list_view is a RecyclerView of its own, passed straight to
        // rows.
        assertEquals(Set.of("木头小车", "纸模城市", "手缝皮包"), new HashSet<>(rows(videos, R.id.text_title)));
        row(follows, R.id.text_title, "玩物志").findViewById(R.id.item_container).performClick();
        // The channel id travels as the String "1".
        assertStarted(mine, ChannelDetailActivity2.class, "id", "1");
        // a topic's video opens the topic's player (15), a channel's the channel's (14)
        ((RecyclerView) row(follows, R.id.text_title, "手作").findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.item_container).performClick();
        // video_type is an Integer and type_id a String; swapping either type fails the equals in
        // assertIntent.
        assertStarted(mine, PlayerActivity2.class, "video_type", 15, "type_id", "101");
        videos.getChildAt(0).findViewById(R.id.item_container).performClick();
        assertStarted(mine, PlayerActivity2.class, "video_type", 14, "type_id", "1");

        View favouriteVideos = tab(mine, 1);
        // Each favourites tab holds exactly one row, compared as a list so an extra row fails too.
        waitFor(() -> rows(favouriteVideos, R.id.text_title).equals(List.of("木头小车")));
        row(favouriteVideos, R.id.text_title, "木头小车").findViewById(R.id.linear_container).performClick();
        assertStarted(mine, PlayerActivity2.class, "video_id", 1);
        View favouriteEvents = tab(mine, 2);
        waitFor(() -> rows(favouriteEvents, R.id.text_title).equals(List.of("玩具设计展")));
        row(favouriteEvents, R.id.text_title, "玩具设计展").findViewById(R.id.item_container).performClick();
        assertStarted(mine, ActivitiesDetailActivity.class, "id", "1");
        View messages = tab(mine, 3);
        // The two messages come in this order; with rows present, the empty tip stays GONE.
        waitFor(() -> rows(messages, R.id.text_content).equals(List.of("园区内有停车场", "我也觉得")));
        assertEquals(View.GONE, messages.findViewById(R.id.relative_nothing_container).getVisibility());
    }

    @Test
    public void unfollowingAChannelTakesItOffTheListAndTheServer() {
        AppTestSupport.login(PHONE, PASSWORD);
        MineActivity mine = openMine();
        View follows = tab(mine, 0);
        // Waits for both of this account's follows before tapping.
        waitFor(() -> rows(follows, R.id.text_title).size() == 2);

        // Tapping the follow button on a followed channel unfollows it; after the row goes, the
        // store check proves the server lost channel 1 too, leaving topic 101.
        row(follows, R.id.text_title, "玩物志").findViewById(R.id.btn_follow).performClick();
        waitFor(() -> rows(follows, R.id.text_title).equals(List.of("手作")));
        assertEquals(Set.of(101L), follows(1));
    }

    @Test
    public void openingAMessageLandsOnThePageItsRouteNames() {
        AppTestSupport.login(PHONE, PASSWORD);
        MineActivity mine = openMine();
        View messages = tab(mine, 3);
        waitFor(() -> rows(messages, R.id.text_content).size() == 2);

        // Each message opens the page its route names: the first the question list with position
        // "2", the second the article comments with position "3".
        row(messages, R.id.text_content, "园区内有停车场").performClick();
        assertStarted(mine, ConsultationListActivity.class, "id", "1", "position", "2");
        row(messages, R.id.text_content, "我也觉得").performClick();
        Intent comments = shadowOf(mine).getNextStartedActivity();
        assertIntent(comments, ArticleCommentsActivity.class, "id", "1", "position", "3");
        // the comments page, on a screen too short for them all, scrolls to that comment
        RuntimeEnvironment.setQualifiers("w400dp-h500dp");
        RecyclerView list = Robolectric.buildActivity(ArticleCommentsActivity.class, comments).setup().get().findViewById(R.id.recycler_view);
        waitFor(() -> {
            // findFirstCompletelyVisibleItemPosition gives -1 when no row is fully shown;
            // findViewByPosition then gives null, which the null check turns into another try.
            LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
            View top = rows.findViewByPosition(rows.findFirstCompletelyVisibleItemPosition());
            return top != null && ((TextView) top.findViewById(R.id.text_content)).getText().toString().endsWith("我也觉得");
        });
    }

    @Test
    public void anEmptyListShowsItsTip() {
        // This account has nothing in any list. The tips array is ordered like tabs 0 to 3.
        AppTestSupport.login("13800000002", "password2");
        MineActivity mine = openMine();
        int[] tips = {R.string.your_channel_and_topic, R.string.your_like_tv_list, R.string.your_like_activities_list, R.string.your_message};
        for (int i = 0; i < 4; i++) {
            View page = tab(mine, i);
            View tip = page.findViewById(R.id.relative_nothing_container);
            // The tip view exists hidden before the answer, so it is found first and then waited
            // on until VISIBLE.
            waitFor(() -> tip.getVisibility() == View.VISIBLE);
            assertEquals(mine.getString(tips[i]), ((TextView) tip.findViewById(R.id.text_no_data)).getText().toString());
        }
    }

    @Test
    public void routesOpenTheirPagesAndAnythingElseTheMainScreen() {
        // RouteResolve is called directly, with no screen or server. The host names the page, the
        // path carries the id, and the part after # becomes position.
        String questions = "jalsatia_android_app://questions/activity/4#7";
        String comments = "jalsatia_android_app://article_comments/5#3";
        String commentsNoPosition = "jalsatia_android_app://article_comments/5";
        assertIntent(RouteResolve.getPageIntent(questions), ConsultationListActivity.class, "id", "4", "position", "7");
        assertIntent(RouteResolve.getPageIntent(comments), ArticleCommentsActivity.class, "id", "5", "position", "3");
        // Without a # part, getPageIntent adds no position extra at all.
        assertIntent(RouteResolve.getPageIntent(commentsNoPosition), ArticleCommentsActivity.class, "id", "5", "position", null);
        // getPageRoute: the main screen, told which page to open over it, without the splash
        Intent route = RouteResolve.getPageRoute(questions);
        // show_s is a boolean false, and with no # part getPageRoute puts position "0", unlike
        // getPageIntent.
        assertIntent(route, MainActivity.class, "page", "questions", "id", "4", "position", "7", "show_s", false);
        // Tests the CLEAR_TOP bit alone, so other flags may be set as well.
        assertTrue((route.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertIntent(RouteResolve.getPageRoute(commentsNoPosition), MainActivity.class, "page", "article_comments", "id", "5", "position", "0");
        // a question without its number, an unknown page, another scheme, nothing: the main screen alone
        for (String url : new String[]{"jalsatia_android_app://questions/activity/4", "jalsatia_android_app://videos/3",
                "http://example.com/article_comments/5", "", null}) {
            assertIntent(RouteResolve.getPageIntent(url), MainActivity.class, "page", null, "id", null);
            assertIntent(RouteResolve.getPageRoute(url), MainActivity.class, "page", null, "id", null);
        }
    }
}

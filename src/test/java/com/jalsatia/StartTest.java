/*
 * Runs the app from its launcher intent through SplashActivity to MainActivity and checks the
 * tabs, ads, deep links, push popups and update offers against StubServer. run() advances the
 * Robolectric main looper in 100 ms steps of app time while background requests finish. start()
 * chains the launch, the splash's started intent and the home list's first page. list, row, rows,
 * titles and tap find RecyclerView rows by their text and click them, scrolling so that later
 * pages load. setUp clears the stored location and ignored version, which SettingPreferenceHelper
 * would otherwise carry from one test into the next.
 */
package com.jalsatia;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsatia.helper.SettingPreferenceHelper;
import com.jalsatia.ui.activity.ActivitiesDetailActivity;
import com.jalsatia.ui.activity.ConsultationListActivity;
import com.jalsatia.ui.activity.LoginActivity;
import com.jalsatia.ui.activity.NotificationActivity;
import com.jalsatia.ui.activity.SchemeActivity;
import com.jalsatia.ui.dialog.TipsDialog;
import com.jalsatia.ui.dialog.UpdateDialog;
import com.jalsatia.ui2.activity.ArticleCommentsActivity;
import com.jalsatia.ui2.activity.CuriositiesWebActivity2;
import com.jalsatia.ui2.activity.PlayerActivity2;
import com.jalsatia.ui2.activity.SplashActivity;
import com.jalsatia.ui2.activity.main.MainActivity;
import com.jalsatia.ui2.activity.mine.MineActivity;
import com.jalsatia.ui2.activity.way.LocationActivity;
import com.jalsatia.ui2.custom.ADView;
import com.jalsatia.ui2.dialog.SplashDialog;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static com.jalsatia.AppTestSupport.PASSWORD;
import static com.jalsatia.AppTestSupport.PHONE;
import static host.Start.tab;
import static host.Start.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: splash, update check, the main screen and its tabs, ads, deep links and the push popup.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Obtained before each test; tests set the latest version on it or lock its store to hold
     * answers back.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        // Without these resets, a city or a skipped update stored by one test would change the
        // tabs or the offers another test sees.
        SettingPreferenceHelper.setUserLocation(null);
        SettingPreferenceHelper.setIgnoreVersion(null);
    }

    /** Runs the main looper, the clock moving on, until the condition holds (20 s of app time). */
    private static void run(BooleanSupplier condition) {
        // At most 200 rounds of 100 ms each, which is 20 s of looper time; the condition is
        // checked before each round, so one that already holds costs nothing.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 200) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep gives background threads time to post their answers before
                // the looper runs again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Intent launcher() {
        // The package's launcher intent, so the splash receives the same intent a home screen
        // would send.
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.jalsatia");
    }

    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
    }

    /** The app from its launcher to the main screen, its home list loaded. */
    private MainActivity start() {
        SplashActivity splash = launch();
        assertNotNull(((ImageView) splash.findViewById(R.id.image_start)).getDrawable());
        // The splash moves on by starting an activity and finishing itself; both are checked
        // before the main screen is built from its intent.
        run(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        MainActivity main = open(MainActivity.class, shadowOf(splash).getNextStartedActivity());
        // Waiting for the home list's rows means callers start with the first page loaded.
        run(() -> list(main, 0).getAdapter().getItemCount() > 0);
        return main;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks the intent's target first, so a wrong route fails here rather than building the
        // screen with an intent meant for another one.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tab's list; for the events tab, the list of its shown category. */
    private static RecyclerView list(MainActivity main, int i) {
        View page = tab(main, i).getView();
        // The events tab holds a ViewPager of categories, and its list lives inside the page at
        // the current item.
        if (i == 3) {
            ViewPager pager = page.findViewById(R.id.view_page);
            page = pager.getChildAt(pager.getCurrentItem());
        }
        // Null while the fragment's view or the pager's page is not yet created, which lets
        // callers poll until it exists.
        return page == null ? null : (RecyclerView) page.findViewById(R.id.recycler_view);
    }

    /** The list's row at the position, scrolled to as the user does (pages load on the way). */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Scrolling may fetch the next page; the wait ends once the holder is laid out or the
        // position lies beyond the item count.
        run(() -> list.findViewHolderForAdapterPosition(position) != null || position >= list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // A position past the end gives an empty View, so callers' texts() and findViewById simply
        // find nothing.
        return row == null ? new View(list.getContext()) : row.itemView;
    }

    private static List<String> rows(RecyclerView list) {
        // Waits for any refresh to finish, taking the list's parent to be a SwipeRefreshLayout.
        run(() -> !((SwipeRefreshLayout) list.getParent()).isRefreshing());
        List<String> rows = new ArrayList<>();
        // The item count is read again on every pass, so pages loaded by scrolling to the last row
        // are read as well, until no more arrive.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(texts(row(list, i)));
        return rows;
    }

    private static List<String> titles(RecyclerView list, String... titles) {
        List<String> found = new ArrayList<>();
        // Entries follow row order, one for each row and title that match; the tests compare both
        // the order and how many times a title shows.
        for (String row : rows(list)) for (String t : titles) if (row.contains(t)) found.add(t);
        return found;
    }

    /** Taps the row showing the text and returns the screen it opens. */
    private static Intent tap(MainActivity main, RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (texts(row).contains(text)) {
                // Some row layouts are clickable through item_container and others through
                // linear_container; whichever one the row has gets the click.
                View target = row.findViewById(R.id.item_container);
                (target != null ? target : row.findViewById(R.id.linear_container)).performClick();
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void opens(Intent intent, Class<?> screen, String key, Object value) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A missing extras bundle reads as null, so passing null asserts that the key was not sent
        // at all.
        assertEquals(value, intent.getExtras() == null ? null : intent.getExtras().get(key));
    }

    /**
     * Clicks the i-th child of the indicator bar, as a tap on that tab would.
     */
    private static void showTab(MainActivity main, int i) {
        ((ViewGroup) main.findViewById(R.id.v_indicator)).getChildAt(i).performClick();
    }

    @Test
    public void splashGivesWayToMainScreenWithThePicks() {
        MainActivity main = start();
        // The indicator bar has exactly four tabs; index 3 is the events tab handled specially by
        // list().
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.v_indicator)).getChildCount());
        // newest day first, five days a page: the oldest day's picks come with the second page
        assertEquals(Arrays.asList("陶艺师", "机器人博物馆", "漂浮台灯", "玩具展开幕", "做灯的人"),
                titles(list(main, 0), "陶艺师", "机器人博物馆", "漂浮台灯", "玩具展开幕", "做灯的人"));
        // The extras differ in type: "id" is sent as a String and "video_id" as an int, and
        // assertEquals on Objects tells them apart.
        opens(tap(main, list(main, 0), "陶艺师"), CuriositiesWebActivity2.class, "id", "5");
        opens(tap(main, list(main, 0), "机器人博物馆"), ActivitiesDetailActivity.class, "id", "3");
        opens(tap(main, list(main, 0), "漂浮台灯"), PlayerActivity2.class, "video_id", 6);
    }

    /** Native graphics decode the file through its descriptor: java.io opened in the pom's argLine. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStoredAdImageShowsOnTheSplash() throws Exception {
        File ad = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(ad)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The preferences object is a private static field, reached by reflection to write the ad
        // list key that the splash reads.
        Field preferences = SettingPreferenceHelper.class.getDeclaredField("PREFERENCES");
        preferences.setAccessible(true);
        SharedPreferences settings = (SharedPreferences) preferences.get(null);
        // commit() writes synchronously, so the splash launched next already sees the file path.
        settings.edit().putStringSet("ad_lists", Set.of(ad.getPath())).commit();
        try {
            // The stored ad becomes the background of image_start as a BitmapDrawable decoded from
            // that file.
            assertTrue(launch().findViewById(R.id.image_start).getBackground() instanceof BitmapDrawable);
        } finally {
            // The key is removed even when the assertion fails, so later tests launch without an
            // ad.
            settings.edit().remove("ad_lists").commit();
        }
    }

    @Test
    public void splashDialogCoversTheMainScreenAtStartThenCloses() {
        start();
        // After start() the most recent dialog is the splash dialog over the main screen; the wait
        // ends when it hides itself.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SplashDialog);
        run(() -> !splash.isShowing());
    }

    @Test
    public void aSplashLeftByBackOrAnsweredLateOpensTheMainScreenAtMostOnce() {
        // back during the splash, then the update answer and the fallback's time: no main screen
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        // Back and then full teardown; settle lets pending requests answer, and 5 s of looper time
        // covers the fallback delay, so no late path may start the main screen.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        AppTestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        // the update check answers after the 4-second fallback has opened the main screen
        SplashActivity late;
        // The launch and 5 s of looper time run under the store's lock, which holds the update
        // answer back until the fallback has already opened the main screen.
        synchronized (server.store()) {
            late = launch();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertEquals(MainActivity.class.getName(), shadowOf(late).getNextStartedActivity().getComponent().getClassName());
        AppTestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Once the answer arrives after the lock is released, it must not open a second main
        // screen.
        assertNull(shadowOf(late).getNextStartedActivity());
    }

    @Test
    public void eachTabListsItsItemsPageByPage() {
        MainActivity main = start();
        // person stories only (category 10), toys over two pages
        assertEquals(Arrays.asList("陶艺师", "做灯的人"), titles(list(main, 1), "陶艺师", "做灯的人", "积木新品", "玩具展开幕"));
        assertEquals(Arrays.asList("木头小车", "铁皮青蛙", "纸模城市", "手缝皮包", "积木新品"),
                titles(list(main, 2), "木头小车", "铁皮青蛙", "纸模城市", "手缝皮包", "积木新品"));
        // The toy rows pass their category as an int "type" extra, 30 here.
        opens(tap(main, list(main, 2), "铁皮青蛙"), CuriositiesWebActivity2.class, "type", 30);
    }

    @Test
    public void locatedOrChosenCityListsThatCitysEvents() {
        // The opt-in flag and both location permissions let the events tab locate the device.
        SettingPreferenceHelper.setIsSetUserLocation(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = start();
        showTab(main, 3);
        // every city's events, over two pages; then the device is located (上海) and its city offered
        String[] events = {"玩具设计展", "亲子手作课", "机器人博物馆", "木偶剧场"};
        // The list is null until the tab and its page exist; the wait then lasts until all four
        // events, spread over two pages, are shown.
        run(() -> list(main, 3) != null && titles(list(main, 3), events).size() == 4);
        run(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
        // Accepting the offered city switches the tab to it and reloads the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_btn_ok).performClick();
        TextView label = tab(main, 3).getView().findViewById(R.id.text_location);
        assertEquals("上海", label.getText().toString());
        assertEquals(Arrays.asList("机器人博物馆"), titles(list(main, 3), events));
        label.performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        LocationActivity location = open(LocationActivity.class, pick);
        ListView cities = location.findViewById(R.id.list_view);
        // More than three rows means the header rows and at least one city are present, so index 3
        // exists.
        run(() -> cities.getAdapter().getCount() > 3);
        // the fix came before the list: the header row names the located city all the same
        assertEquals("上海", ((TextView) cities.getAdapter().getView(0, null, cities).findViewById(R.id.text_select_location)).getText().toString());
        cities.getAdapter().getView(3, null, cities).performClick(); // 广州, under the located-city row
        assertTrue(location.isFinishing());
        // The chosen city comes back through the location screen's result intent, handed to the
        // main screen against its own pick request.
        shadowOf(main).receiveResult(pick, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        assertEquals("广州", label.getText().toString());
        assertEquals(Arrays.asList("木偶剧场"), titles(list(main, 3), events));
    }

    @Test
    public void personalPageAfterLoggingInAndBackTwiceToLeave() {
        MainActivity main = start();
        main.findViewById(R.id.btn_mine).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        // The login screen is opened with no extras at all.
        opens(login, LoginActivity.class, "none", null);
        // Logs in directly through the support helper, then hands the login screen's 111 result
        // back, after which the main screen opens the personal page.
        AppTestSupport.login(PHONE, PASSWORD);
        shadowOf(main).receiveResult(login, 111, null);
        MineActivity mine = open(MineActivity.class, shadowOf(main).getNextStartedActivity());
        TextView name = mine.findViewById(R.id.text_name);
        run(() -> "小贾".equals(name.getText().toString()));
        // The first back only shows the exit tip; a second back finishes the main screen.
        main.onBackPressed();
        assertEquals(main.getString(R.string.tips_click_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void deepLinkOpensTheEventAndAnUnknownPathOnlyCloses() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jalsatia_android_app://app/activity?id=2"));
        // The manifest routes this scheme to SchemeActivity, checked through the package manager
        // before the activity is built.
        assertEquals(SchemeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, link).setup().get();
        // The scheme screen only routes and finishes at once; the event id 2 from the query
        // reaches the detail screen, whose title then loads.
        assertTrue(scheme.isFinishing());
        ActivitiesDetailActivity event = open(ActivitiesDetailActivity.class, shadowOf(scheme).getNextStartedActivity());
        TextView title = event.findViewById(R.id.text_title);
        run(() -> "亲子手作课".equals(title.getText().toString()));
        scheme = Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("jalsatia_android_app://app/nothing?id=2"))).setup().get();
        assertTrue(scheme.isFinishing());
        // An unknown path still finishes the scheme screen but starts nothing.
        assertNull(shadowOf(scheme).getNextStartedActivity());
    }

    /** Hands a push message to the app's registered handler, as Umeng push would; returns the popup. */
    private static NotificationActivity push(String url) {
        UMessage msg = new UMessage();
        // The custom JSON supplies the popup's title and body, and the "url" extra supplies the
        // route.
        msg.custom = "{\"title\":\"新回答\",\"body\":\"有人回答了你\"}";
        msg.extra = Collections.singletonMap("url", url);
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).getMessageHandler().dealWithCustomMessage(RuntimeEnvironment.getApplication(), msg);
        // The handler starts the popup from the application context, so the intent is taken from
        // the application's shadow rather than from an activity's.
        return open(NotificationActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pushPopupOpensTheRoutedPageWithoutTheSplash() {
        NotificationActivity popup = push("jalsatia_android_app://questions/activity/1#7");
        assertEquals("新回答", ((TextView) popup.findViewById(R.id.text_title)).getText().toString());
        assertEquals("有人回答了你", ((TextView) popup.findViewById(R.id.text_content)).getText().toString());
        popup.findViewById(R.id.item_container).performClick();
        MainActivity main = open(MainActivity.class, shadowOf(popup).getNextStartedActivity());
        // Coming from the popup, the main screen shows no splash dialog.
        assertNull(ShadowDialog.getLatestDialog());
        Intent questions = shadowOf(main).getNextStartedActivity();
        opens(questions, ConsultationListActivity.class, "id", "1");
        // The part after "#" in the URL arrives as the "position" extra, as a String.
        assertEquals("7", questions.getStringExtra("position"));
        popup = push("jalsatia_android_app://article_comments/1#3");
        popup.findViewById(R.id.item_container).performClick();
        main = open(MainActivity.class, shadowOf(popup).getNextStartedActivity());
        opens(shadowOf(main).getNextStartedActivity(), ArticleCommentsActivity.class, "id", "1");
        popup = push("jalsatia_android_app://article_comments/1#3");
        // Cancelling closes the popup without opening anything.
        popup.findViewById(R.id.image_cancel).performClick();
        assertTrue(popup.isFinishing());
        assertNull(shadowOf(popup).getNextStartedActivity());
    }

    @Test
    public void requiredUpdateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        // A newer version with 30 as the second argument makes the splash show a TipsDialog
        // instead of moving on to the main screen.
        server.setLatestVersion("9.9.9", 30);
        SplashActivity splash = launch();
        run(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_btn_ok).performClick();
        // on a mobile network the download is asked for once more
        run(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_btn_ok).performClick();
        // The installer intent is started from the application context, so it is awaited there.
        run(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] apk = StubServer.class.getResourceAsStream("/stubserver/static/jalsatia.apk").readAllBytes();
        // The downloaded file must match the APK resource byte for byte.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // While updating, the splash never opens the main screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Starts the app and lets the splash dialog over the main screen close: the update offered, if any. */
    private Dialog startAndOffer() {
        start();
        // Waits until no SplashDialog is still showing, then returns the first UpdateDialog that
        // is showing, or null.
        run(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof SplashDialog && d.isShowing()));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog && d.isShowing()).findFirst().orElse(null);
    }

    @Test
    public void updateThatMayWaitIsOfferedOnTheMainScreenUnlessIgnored() {
        // With no newer version on the server, nothing is offered.
        assertNull(startAndOffer());
        server.setLatestVersion("1.1.0", 10);
        Dialog offer = startAndOffer();
        // the notes show as text, not as their HTML
        assertEquals("新版本：修复已知问题", ((TextView) offer.findViewById(R.id.update_text_content)).getText().toString().trim());
        // Ignoring 1.1.0 stores it, so the next start offers nothing for that same version.
        offer.findViewById(R.id.update_btn_ignore).performClick();
        assertNull(startAndOffer());
        server.setLatestVersion("1.2.0", 20);
        // A different version with 20 as the second argument is offered again, and without the
        // ignore button.
        assertEquals(View.GONE, startAndOffer().findViewById(R.id.update_btn_ignore).getVisibility());
    }

    @Test
    public void noAdIsServedSoAdSlotsStayEmptyAndThePicksShow() {
        // Both ad flags persist in preferences, so the finally block turns them off again for the
        // other tests.
        SettingPreferenceHelper.setXunFeiADBanner(true);
        SettingPreferenceHelper.setXunFeiADFlow(true);
        try {
            MainActivity main = start();
            RecyclerView home = list(main, 0);
            int slots = 0;
            for (int i = 0; i < home.getAdapter().getItemCount(); i++) {
                // Rows that have text_ad_name are ad slots; each must hide once no ad comes back.
                View ad = row(home, i).findViewById(R.id.text_ad_name);
                if (ad != null) {
                    slots++;
                    run(() -> ad.getVisibility() == View.GONE);
                }
            }
            assertTrue(slots > 0);
            // The first home row is the ADView carousel.
            ADView banner = (ADView) row(home, 0);
            // back on the home tab the carousel asks for a banner ad; none comes, the tips page stays alone
            showTab(main, 2);
            showTab(main, 0);
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            // The last broadcast sent asks the carousel to show page 0.
            assertEquals(0, sent.get(sent.size() - 1).getIntExtra("show_page", -1));
            ViewPager pages = banner.findViewById(R.id.banner_view_page);
            // With no banner ad the pager keeps a single page and a single child.
            run(() -> pages.getAdapter().getCount() == 1 && pages.getChildCount() == 1);
            assertTrue(texts(banner).contains("每日瞎选"));
            // The picks still show, and each of them only once.
            assertEquals(1, titles(home, "陶艺师").size());
        } finally {
            SettingPreferenceHelper.setXunFeiADBanner(false);
            SettingPreferenceHelper.setXunFeiADFlow(false);
        }
    }
}

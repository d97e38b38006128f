/*
 * Drives the article screen under Robolectric against the stub HTTP server that AppTestSupport
 * provides, from the home list, from the page's static entry, and through its script bridge. Each
 * test follows the intents one screen starts to build the next screen, using `next` or `article`.
 * `waitFor` polls while the app's network work finishes. Outcomes are checked twice: on screen,
 * and in the server's store, which is read under its own lock. Where a test needs a logged-in
 * user, it logs in first, and `loginWithProfile` also waits until the profile has stored the user
 * id.
 */
package com.jalsatia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.ui.activity.LoginActivity;
import com.jalsatia.ui2.activity.ArticleCommentsActivity;
import com.jalsatia.ui2.activity.CuriositiesWebActivity2;
import com.jalsatia.ui2.activity.main.MainActivity;
import com.jalsatia.ui2.dialog.AppShareDialog;
import com.jalsatia.ui2.fragment.home.HomeFragment2;
import com.jalsatia.utils.AndroidUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

import stubserver.StubServer;

import static com.jalsatia.AppTestSupport.settle;
import static com.jalsatia.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading an article from the home tab, its video header and sharing, and its comments.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    /**
     * Set anew before every test; `comment` reads this server's store.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        // Clears captured logs so that the share-panel log count in the first test sees only that
        // test's lines.
        ShadowLog.clear();
    }

    /**
     * Consumes the intent `from` started last, checks that it names `cls`, and runs `cls` through
     * create, start and resume with that intent. If nothing was started, `intent` is null and the
     * call throws.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The article page a row started, once its title is in. */
    private static CuriositiesWebActivity2 article(Activity from) {
        CuriositiesWebActivity2 page = next(from, CuriositiesWebActivity2.class);
        TextView title = page.findViewById(R.id.title);
        // The title is filled after the page's data arrives, so callers get a page whose header is
        // already loaded.
        waitFor(() -> title.length() > 0);
        return page;
    }

    /** Logged in, back on the main screen, which reads the profile (the user id own comments are told by). */
    private static void loginWithProfile() {
        AppTestSupport.login(AppTestSupport.PHONE, AppTestSupport.PASSWORD);
        // Building the main screen is what starts the profile request here; the wait below ends
        // only once its answer has stored a user id.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> UserPreferenceHelper.getUserId() != null);
    }

    private JsonObject comment(String content) {
        // The server's threads change the store, so it is read under the same lock they use.
        // Returns the first comment whose content equals the text exactly, or null, which lets
        // callers poll until a post lands or check that a delete took effect.
        synchronized (server.store()) {
            return server.store().comments.stream().filter(c -> c.get("content").getAsString().equals(content)).findFirst().orElse(null);
        }
    }

    /**
     * Looks only at rows currently attached to the list, and matches the shown text by suffix, so
     * text shown after a prefix still matches. Returns null when no attached row fits, which makes
     * it usable inside `waitFor`.
     */
    private static View row(RecyclerView list, String content) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text_content);
            if (text.getText().toString().endsWith(content)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Fills the comment box and presses send without waiting; callers poll the store or the list
     * for the result.
     */
    private static void type(Activity page, String text) {
        ((EditText) page.findViewById(R.id.edit_comment)).setText(text);
        page.findViewById(R.id.btn_comment).performClick();
    }

    @Test
    public void aPersonRowOfTheHomeTabOpensTheArticleWhoseShareSheetReachesTheShareServices() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stays null if no HomeFragment2 is attached. It is then copied into the effectively final
        // `list` so the lambda below can use it.
        RecyclerView home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment2) home = f.getView().findViewById(R.id.recycler_view);
        }
        RecyclerView list = home;
        // Row 1 is clicked, so at least two rows must be attached.
        waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).findViewById(R.id.item_container).performClick();
        CuriositiesWebActivity2 page = article(main);

        assertEquals("陶艺师", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("捏泥巴的人", ((TextView) page.findViewById(R.id.text_news_title)).getText().toString());
        assertEquals("13 viewed", ((TextView) page.findViewById(R.id.text_count)).getText().toString());
        // the body is the article's page, with the app's bridge
        WebView body = web(page.getWindow().getDecorView());
        // The body loads the article's static page from the stub server and exposes the script
        // interface named "jalsatia".
        assertEquals(server.base + "/static/article5.html", shadowOf(body).getLastLoadedUrl());
        assertNotNull(shadowOf(body).getJavascriptInterface("jalsatia"));
        // The user agent must end with the app's marker and the running version name, taken from
        // AndroidUtils.
        assertTrue(body.getSettings().getUserAgentString().endsWith(" JalsatiaAndroid/com.jalsatia/" + AndroidUtils.getVersionName()));

        int[] buttons = {R.id.btn_share_wechat, R.id.btn_share_wechatmoments, R.id.btn_share_qq, R.id.btn_share_sinaweibo};
        // Each click on a share button dismisses the sheet, so it is reopened on every pass and
        // checked as the newest dialog.
        for (int button : buttons) {
            page.findViewById(R.id.btn_share).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet instanceof AppShareDialog && sheet.isShowing());
            sheet.findViewById(button).performClick();
            // Runs the main looper's queued work so the dismissal has happened before `isShowing`
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(sheet.isShowing());
        }
        // WeChat is not installed; QQ and Weibo hand the article to the share panel
        assertEquals(page.getString(R.string.tips_no_wechate), ShadowToast.getTextOfLatestToast());
        // Counts share-panel log lines that carry both the news title and the article URL.
        // Expecting 2 means exactly two of the four buttons reached the panel.
        long shared = ShadowLog.getLogsForTag("OnekeyShare").stream().filter(l -> l.msg.contains("title=捏泥巴的人")
                && l.msg.contains("url=" + server.base + "/static/article5.html")).count();
        assertEquals(2, shared);
    }

    @Test
    public void theVideoHeaderPlaysAndACommentAReplyAndDeletingYourOwnReachTheServer() {
        // Logged in first, so the posted comment is stored under user 1, as asserted below.
        loginWithProfile();
        String video = server.base + "/static/video.mp4";
        // as a toy row with a video opens it
        Activity toys = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the page from a bare host activity through its static entry, passing the video
        // URL.
        CuriositiesWebActivity2.invoke(toys, "1", 30, video, null);
        CuriositiesWebActivity2 page = article(toys);
        page.findViewById(R.id.btn_play_pause).performClick();
        // Moves the main looper's clock on two seconds so the player has time to report its
        // status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("playing: " + video, ((TextView) page.findViewById(R.id.app_video_status)).getText().toString());

        page.findViewById(R.id.btn_start_comment).performClick();
        type(page, "好看");
        waitFor(() -> comment("好看") != null);
        assertEquals(1, comment("好看").get("user_id").getAsLong());
        // Once the comment is stored, the page has started the comments screen, and its list must
        // reload to show the new row.
        ArticleCommentsActivity comments = next(page, ArticleCommentsActivity.class);
        RecyclerView list = comments.findViewById(R.id.recycler_view);
        waitFor(() -> row(list, "好看") != null);

        // another's comment: no delete; reply to it
        View theirs = row(list, "求地址");
        // The delete button is hidden on a comment from another user.
        assertEquals(View.GONE, theirs.findViewById(R.id.btn_delete).getVisibility());
        theirs.findViewById(R.id.btn_reply).performClick();
        // The reply button prefills the box with the name being answered, followed by a space.
        assertEquals("@小莎 ", ((EditText) comments.findViewById(R.id.edit_comment)).getText().toString());
        type(comments, "@小莎 在北京");
        waitFor(() -> comment("在北京") != null);
        // The stored reply points at the comment it answers, which is expected to carry id 4 among
        // the seeded comments.
        assertEquals(4, comment("在北京").get("reply_content_id").getAsLong());
        waitFor(() -> row(list, "回复 @小莎:在北京") != null);

        row(list, "好看").findViewById(R.id.btn_delete).performClick();
        // Deleting asks for confirmation; only the OK button of the newest dialog sends the
        // delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_btn_ok).performClick();
        waitFor(() -> "评论删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(comment("好看"));
        // The delete must reach both the server's store and the attached rows.
        assertNull(row(list, "好看"));
    }

    @Test
    public void anEmptyCommentIsRefusedAndALoggedOutUserIsSentToLogIn() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CuriositiesWebActivity2.invoke(home, "2", 20, "", null);
        CuriositiesWebActivity2 page = article(home);
        // Logged out, starting a comment opens the login screen instead.
        page.findViewById(R.id.btn_start_comment).performClick();
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        AppTestSupport.login(AppTestSupport.PHONE, AppTestSupport.PASSWORD);
        // Delivers the login screen's answer with request code 111 and no data, after the test has
        // logged in.
        shadowOf(page).receiveResult(login, 111, null);
        ((EditText) page.findViewById(R.id.edit_comment)).setText("   ");
        // Text that is only spaces leaves the send button disabled.
        assertFalse(page.findViewById(R.id.btn_comment).isEnabled());
        // `performClick` calls the click listener even on a disabled view, so this reaches the
        // page's own empty-text check and its toast.
        type(page, "");
        assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());

        // the comments page keeps a logged-out comment until the login answers
        UserPreferenceHelper.logout();
        Object bridge = shadowOf(web(page.getWindow().getDecorView())).getJavascriptInterface("jalsatia");
        // `getMethod` finds only public methods; `setAccessible` lets `invoke` work even when the
        // bridge's own class is not public.
        Method open = bridge.getClass().getMethod("invokeArticleComments");
        open.setAccessible(true);
        open.invoke(bridge);
        ArticleCommentsActivity comments = next(page, ArticleCommentsActivity.class);
        type(comments, "去过");
        // Sending while logged out opens the login screen rather than posting.
        login = shadowOf(comments).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second of looper time passes and the comment is still not on the server.
        assertNull(comment("去过"));
        AppTestSupport.login(AppTestSupport.PHONE, AppTestSupport.PASSWORD);
        shadowOf(comments).receiveResult(login, 111, null);
        waitFor(() -> comment("去过") != null);
        // sent once: the five seeded comments and this one
        synchronized (server.store()) {
            assertEquals(6, server.store().comments.size());
        }
        // Lets the app's remaining work run out before the test ends.
        settle();
    }

    /**
     * Searches depth first for the first WebView at or under `v`; the loop stops as soon as one is
     * found. Returns null if there is none.
     */
    static WebView web(View v) {
        WebView found = v instanceof WebView ? (WebView) v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = web(((ViewGroup) v).getChildAt(i));
        }
        return found;
    }
}

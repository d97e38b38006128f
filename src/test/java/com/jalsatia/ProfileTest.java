/*
 * Drives the settings screen, reached from MineActivity through Robolectric, and checks each
 * change both in the UI and in the StubServer's stored user or store. Each test first logs in
 * through AppTestSupport or signs up through the Weibo endpoint. settings() then walks
 * MineActivity to UserEditActivity, and open() clicks a row and builds the activity that click
 * started. Requests answer on other threads, so waitFor polls until the UI, the preferences or the
 * server change. Results from child screens are handed back by hand with receiveResult. The
 * session travels between screens and the raw HttpRequest helpers through UserPreferenceHelper's
 * static preferences.
 */
package com.jalsatia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsatia.bean.login.LoginInfo;
import com.jalsatia.bean.login.UserInfo;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.ui.activity.ConsultationActivity;
import com.jalsatia.ui.activity.EditNameActivity;
import com.jalsatia.ui.activity.EditPswActivity;
import com.jalsatia.ui.activity.PhoneBindActivity;
import com.jalsatia.ui.activity.ShowWebActivity;
import com.jalsatia.ui.activity.UserEditActivity;
import com.jalsatia.ui.dialog.UpdateDialog;
import com.jalsatia.ui2.activity.mine.MineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static com.jalsatia.AppTestSupport.PASSWORD;
import static com.jalsatia.AppTestSupport.PHONE;
import static com.jalsatia.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen as the personal page opens it: name, password, phone, avatar, feedback,
 * extras and logout, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Obtained before each test; the assertions read its user records, keyed by phone, and its
     * store of uploads and feedback to see what the app actually sent.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Taken in @Before so that every test reads the server returned for it, not one left in a
        // field by an earlier test.
        server = AppTestSupport.server();
    }

    /** Logged in, the personal page's settings button opens the settings screen. */
    private UserEditActivity settings() {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // The personal page loads the profile asynchronously, so the settings button is clicked
        // only after the nickname has reached the preferences; the settings screen then starts
        // from a filled profile.
        waitFor(() -> UserPreferenceHelper.getNICKNAME() != null);
        mine.findViewById(R.id.btn_setting).performClick();
        // getNextStartedActivity removes the intent from the queue, so it cannot be taken a second
        // time by a later receiveResult.
        return Robolectric.buildActivity(UserEditActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
    }

    /** Clicks the row and opens the screen the parent starts. */
    private <T extends Activity> T open(Activity parent, int row, Class<T> type) {
        parent.findViewById(row).performClick();
        // peekNextStartedActivity leaves the intent queued, which lets
        // renameShowsOnReturnAndOnTheServer take that same intent later as the request when it
        // hands the edit screen's result back.
        return Robolectric.buildActivity(type, shadowOf(parent).peekNextStartedActivity()).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A new user without a phone: the sign-up call of the login screen's Weibo button (its SDK stand-in only cancels). */
    private void signUpWithWeibo() {
        // The request answers off the test thread, so the reference carries the LoginInfo back and
        // the wait polls it; the listener ignores its second argument.
        AtomicReference<LoginInfo> info = new AtomicReference<>();
        new HttpRequest<LoginInfo>(ApiManageHelper.POST_USERS_WEIBO_SIGNUP, "POST", LoginInfo.class, null, (HttpRequest.ResponseListener<LoginInfo>) (data, pages) -> info.set(data))
                .addParams("uid", "w1").addParams("access_token", "t").executeRequest();
        waitFor(() -> info.get() != null);
        // Storing the authorization makes the following settings() call act as this new user, who
        // has no phone yet.
        UserPreferenceHelper.setAuthorizationData(info.get());
    }

    /** The user's profile as the server answers the given token, or null when it refuses it. */
    private static UserInfo profile(String token) {
        // One reference receives either the failure callback's object (answer::set) or the parsed
        // UserInfo, so whichever arrives first ends the wait.
        AtomicReference<Object> answer = new AtomicReference<>();
        new HttpRequest<UserInfo>(ApiManageHelper.GET_USERS_INFO, "GET", UserInfo.class, answer::set, (HttpRequest.ResponseListener<UserInfo>) (data, pages) -> answer.set(data))
                .addHeader("Authorization", "Bearer " + token).executeRequest();
        waitFor(() -> answer.get() != null);
        // Any answer other than a UserInfo counts as a refusal and maps to null, which is what the
        // logout test asserts for an old token.
        return answer.get() instanceof UserInfo u ? u : null;
    }

    @Test
    public void renameShowsOnReturnAndOnTheServer() {
        AppTestSupport.login(PHONE, PASSWORD);
        UserEditActivity settings = settings();
        EditNameActivity edit = open(settings, R.id.btn_edit_name, EditNameActivity.class);
        type(edit, R.id.edit_name, "新名字");
        edit.findViewById(R.id.btn_store).performClick();
        waitFor(edit::isFinishing);
        // The edit screen's result code is delivered against the settings screen's own started
        // intent, which makes the settings screen update its nickname row just as it would on a
        // real return.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), shadowOf(edit).getResultCode(), null);

        assertEquals("新名字", text(settings, R.id.text_nickname));
        assertEquals("新名字", server.user(PHONE).nickname);
    }

    @Test
    public void changedPasswordLogsIn() {
        AppTestSupport.login(PHONE, PASSWORD);
        EditPswActivity edit = open(settings(), R.id.btn_edit_password, EditPswActivity.class);
        type(edit, R.id.edit_old_password, PASSWORD);
        type(edit, R.id.edit_password, "newpass9");
        type(edit, R.id.edit_re_password, "newpass9");
        edit.findViewById(R.id.btn_store).performClick();
        waitFor(edit::isFinishing);

        // The result code EditPswActivity set when it finished; the refused case in the last test
        // leaves 110 instead.
        assertEquals(111, shadowOf(edit).getResultCode());
        assertEquals("newpass9", server.user(PHONE).password);
        // Clearing the local session forces the next login to go through the server, so it
        // succeeds only if the server now holds the new password.
        UserPreferenceHelper.logout();
        assertEquals(1, AppTestSupport.login(PHONE, "newpass9").bindingPhone);
    }

    @Test
    public void bindPhoneWithTheIssuedCode() {
        signUpWithWeibo();
        UserEditActivity settings = settings();
        // The bind row shows only because the Weibo sign-up left this user without a phone.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_bind_phone).getVisibility());
        PhoneBindActivity bind = open(settings, R.id.btn_bind_phone, PhoneBindActivity.class);
        type(bind, R.id.edit_phone, "13800000009");
        bind.findViewById(R.id.btn_get_code).performClick();
        // The server issues the code; the test reads the last one sent to that number instead of
        // assuming a value.
        waitFor(() -> server.lastSmsCode("13800000009") != null);
        type(bind, R.id.edit_code, server.lastSmsCode("13800000009"));
        type(bind, R.id.edit_password, "bindpass1");
        type(bind, R.id.edit_re_password, "bindpass1");
        bind.findViewById(R.id.btn_store).performClick();
        waitFor(bind::isFinishing);

        assertEquals(111, shadowOf(bind).getResultCode());
        assertTrue(UserPreferenceHelper.getBindingPhone());
        // The new number is now a user on the server, with the password given while binding.
        assertEquals("bindpass1", server.user("13800000009").password);
    }

    @Test
    public void avatarFromTheAlbumIsUploadedAndSetOnTheProfile() {
        AppTestSupport.login(PHONE, PASSWORD);
        UserEditActivity settings = settings();
        // Opening the avatar choices and then the album starts an ACTION_PICK intent; the test
        // answers it with a media URI, and then answers the crop intent with a 70x70 bitmap under
        // the "data" extra.
        settings.findViewById(R.id.btn_edit_head).performClick();
        settings.findViewById(R.id.btn_album).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888)));
        // Waits until the server's avatar has moved off the default ending in orange.png and the
        // local preference equals it, so both the upload and the profile update have landed.
        waitFor(() -> !server.user(PHONE).avatar.endsWith("orange.png") && server.user(PHONE).avatar.equals(UserPreferenceHelper.getHeaderAvatar()));

        String key;
        // The store is shared with the server's request handling, so it is read under its own
        // lock.
        synchronized (server.store()) {
            assertEquals(1, server.store().uploads.size());
            key = server.store().uploads.keySet().iterator().next();
        }
        // The avatar URL is built from the server base, "/files/" and the key of the single
        // upload.
        assertEquals(server.base + "/files/" + key, server.user(PHONE).avatar);
    }

    @Test
    public void feedbackReachesTheServer() {
        AppTestSupport.login(PHONE, PASSWORD);
        ConsultationActivity form = open(settings(), R.id.btn_suggestion, ConsultationActivity.class);
        type(form, R.id.edit_content, "播放器很好用");
        type(form, R.id.edit_phone, "13900000000");
        form.findViewById(R.id.btn_store).performClick();
        // Sending runs in the background; the success toast marks the moment the server has the
        // feedback.
        waitFor(() -> "建议成功".equals(ShadowToast.getTextOfLatestToast()));

        synchronized (server.store()) {
            assertEquals(1, server.store().feedback.size());
            assertEquals("播放器很好用", server.store().feedback.get(0).get("content").getAsString());
            // The feedback carries the logged-in account's user id, 1 for this user.
            assertEquals(1, server.store().feedback.get(0).get("user_id").getAsLong());
        }
    }

    @Test
    public void logoutEndsTheSessionHereAndOnTheServer() {
        AppTestSupport.login(PHONE, PASSWORD);
        UserEditActivity settings = settings();
        // Kept before logout so that afterwards the same token can be tried against the server.
        String token = UserPreferenceHelper.getAccessToken();
        settings.findViewById(R.id.btn_logout).performClick();
        // Logout asks for confirmation in a dialog first; its OK button ends the session and
        // finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_btn_ok).performClick();
        waitFor(settings::isFinishing);

        assertTrue(UserPreferenceHelper.needLogin());
        assertNull(UserPreferenceHelper.getNICKNAME());
        // A null profile means the server refuses the old token, not only that the app forgot it.
        assertNull(profile(token));
    }

    @Test
    public void settingsExtrasClearTheCacheCheckTheVersionAndOpenLocalPages() throws Exception {
        AppTestSupport.login(PHONE, PASSWORD);
        // A 3 KB file in the cache directory gives the cache row a non-zero size; clicking clears
        // it until the row reads "0K" and the file no longer exists.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.cache");
        Files.write(cached.toPath(), new byte[3 * 1024]);
        UserEditActivity settings = settings();
        assertNotEquals("0K", text(settings, R.id.btn_cache));
        settings.findViewById(R.id.btn_cache).performClick();
        waitFor(() -> "0K".equals(text(settings, R.id.btn_cache)));
        assertFalse(cached.exists());

        // A newer version on the server makes the version button show an UpdateDialog.
        server.setLatestVersion("1.1.0", 10);
        settings.findViewById(R.id.btn_version).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        ShowWebActivity terms = open(settings, R.id.btn_the_terms_of_service, ShowWebActivity.class);
        // The terms and privacy rows open local pages under ApiManageHelper.HOST, passed to
        // ShowWebActivity as the "url" extra.
        assertEquals(ApiManageHelper.HOST + "/static/user_protocol.html", terms.getIntent().getStringExtra("url"));
        ShowWebActivity privacy = open(settings, R.id.btn_privacy_policy, ShowWebActivity.class);
        assertEquals(ApiManageHelper.HOST + "/static/privacy.html", privacy.getIntent().getStringExtra("url"));
    }

    @Test
    public void blankNameMismatchedOrWrongPasswordsAreRefused() {
        AppTestSupport.login(PHONE, PASSWORD);
        UserEditActivity settings = settings();
        EditNameActivity name = open(settings, R.id.btn_edit_name, EditNameActivity.class);
        // A name of spaces only leaves the store button disabled, yet performClick still runs its
        // listener, which toasts and keeps the screen open.
        type(name, R.id.edit_name, "  ");
        assertFalse(name.findViewById(R.id.btn_store).isEnabled());
        name.findViewById(R.id.btn_store).performClick();
        assertEquals("输入错误", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());

        EditPswActivity psw = open(settings, R.id.btn_edit_password, EditPswActivity.class);
        type(psw, R.id.edit_old_password, "wrongpass");
        type(psw, R.id.edit_password, "newpass9");
        type(psw, R.id.edit_re_password, "newpass8");
        psw.findViewById(R.id.btn_store).performClick();
        // Mismatched new passwords are caught on the device before any request is made, so the
        // toast can be checked at once.
        assertEquals(psw.getString(R.string.diff_password), ShadowToast.getTextOfLatestToast());
        type(psw, R.id.edit_re_password, "newpass9");
        psw.findViewById(R.id.btn_store).performClick();
        // With matching passwords the request goes out, and the server's refusal of the wrong old
        // password arrives as a later toast that must be awaited.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(psw.isFinishing());
        // 110 is the result code the password screen holds while nothing has been saved; the
        // server's nickname and password are both unchanged.
        assertEquals(110, shadowOf(psw).getResultCode());
        assertEquals("小贾", server.user(PHONE).nickname);
        assertEquals(PASSWORD, server.user(PHONE).password);
    }
}

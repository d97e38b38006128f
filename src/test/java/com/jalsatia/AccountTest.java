/*
 * Drives the real screens under Robolectric against a local stub server, which each setup resets
 * to seed data with the app logged out. Each test opens the login screen from the main screen's
 * button by building an activity from the intent that the click recorded. It then types into the
 * login or register pages, found by fragment class. Answers arrive on the main looper, so tests
 * poll with waitFor and read server state under the store's lock. Tests that leave a stored change
 * end with settle.
 */
package com.jalsatia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.ui.activity.ForgetPswActivity;
import com.jalsatia.ui.activity.LoginActivity;
import com.jalsatia.ui.activity.PhoneVerificationActivity;
import com.jalsatia.ui.fragment.mine.LoginFragment;
import com.jalsatia.ui.fragment.mine.RegisterFragment;
import com.jalsatia.ui2.activity.main.MainActivity;
import com.jalsatia.ui2.activity.mine.MineActivity;
import com.jalsatia.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.StubServer;

import static com.jalsatia.AppTestSupport.PASSWORD;
import static com.jalsatia.AppTestSupport.PHONE;
import static com.jalsatia.AppTestSupport.settle;
import static com.jalsatia.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs as a new user meets them from the main screen's 我的 button: log in, register,
 * reset a forgotten password, WeChat and Weibo.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Fresh for each test from AppTestSupport.server().
     */
    private StubServer server;
    /**
     * Kept so a test can hand the login result back to the main screen afterwards.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    @After
    public void tearDown() {
        // logout() keeps the chosen avatar file; other tests must not upload it
        UserPreferenceHelper.setLocalHeader(null);
    }

    private LoginActivity openLogin() {
        // Under Robolectric the click only records the started intent; the login screen is then
        // built from that intent, once its target has been checked.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_mine).performClick();
        return Robolectric.buildActivity(LoginActivity.class, started(main, LoginActivity.class)).setup().get();
    }

    private static Intent started(Activity from, Class<?> expected) {
        // Takes the next recorded start and fails unless it targets the expected class. Each
        // recorded intent is consumed once, so calls must follow the order of starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static View page(LoginActivity login, Class<? extends Fragment> type) {
        // The first fragment of the given class in the login screen's manager is used; none fails
        // with the class's simple name.
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static View type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
        // Returns the root so that calls nest, filling several fields of one page in one
        // expression.
        return root;
    }

    private static void logIn(LoginActivity login, String phone, String password) {
        View page = type(type(page(login, LoginFragment.class), R.id.edit_phone, phone), R.id.edit_password, password);
        page.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void logInByPhoneAndRegisterTheDevice() {
        LoginActivity login = openLogin();
        logIn(login, PHONE, PASSWORD);
        // Finishing is the sign that the login answer arrived and was handled.
        waitFor(login::isFinishing);

        assertEquals(111, shadowOf(login).getResultCode());
        assertFalse(UserPreferenceHelper.needLogin());
        // the main screen, answered, goes on to the personal page
        shadowOf(main).receiveResult(login.getIntent(), 111, null);
        started(main, MineActivity.class);
        // The device record is sent after login, so the test waits until the server holds exactly
        // one, reading under the store's monitor.
        waitFor(() -> {
            synchronized (server.store()) {
                return server.store().devices.size() == 1;
            }
        });
        // sent with the new session: the server ties the device to the user
        synchronized (server.store()) {
            // The device must carry the id of the seed account logged in here, which the test
            // expects to be 1.
            assertEquals(1, server.store().devices.get(0).get("user_id").getAsLong());
        }
        // Runs last because the device call changed server state.
        settle();
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndShortInputKeepsButtonsDisabled() {
        LoginActivity login = openLogin();
        // A five-character password keeps the login button off even with a valid phone; a valid
        // password with an empty phone does too.
        View page = type(type(page(login, LoginFragment.class), R.id.edit_phone, PHONE), R.id.edit_password, "12345");
        assertFalse(page.findViewById(R.id.btn_login).isEnabled());
        type(page, R.id.edit_phone, "");
        type(page, R.id.edit_password, PASSWORD);
        assertFalse(page.findViewById(R.id.btn_login).isEnabled());

        // "password9" passes the length check but is wrong, so the server's message must show as a
        // toast while the screen stays open and the app stays logged out.
        logIn(login, PHONE, "password9");
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertTrue(UserPreferenceHelper.needLogin());

        // On the register page a valid phone alone enables asking for a code. Registering also
        // needs a nickname, and a six-character password is enough where five is not.
        View register = type(type(page(login, RegisterFragment.class), R.id.edit_phone, "13900000009"), R.id.edit_password, "123456");
        assertTrue(register.findViewById(R.id.btn_get_code).isEnabled());
        assertFalse(register.findViewById(R.id.btn_register).isEnabled());
        type(register, R.id.edit_nickname, "新人");
        assertTrue(register.findViewById(R.id.btn_register).isEnabled());
        type(register, R.id.edit_password, "12345");
        assertFalse(register.findViewById(R.id.btn_register).isEnabled());

        // a code asked for, and the screen closed before it comes
        ActivityController<LoginActivity> closed = Robolectric.buildActivity(LoginActivity.class, login.getIntent()).setup();
        // The click and the destroy run under the store's lock, so a server that locks the store
        // while it handles the request cannot finish before the screen is gone. waitFor then shows
        // that a code was stored anyway, and settle lets the late answer reach the destroyed
        // screen.
        synchronized (server.store()) {
            type(page(closed.get(), RegisterFragment.class), R.id.edit_phone, "13900000008").findViewById(R.id.btn_get_code).performClick();
            closed.pause().stop().destroy();
        }
        waitFor(() -> server.lastSmsCode("13900000008") != null);
        settle();
    }

    @Test
    public void registerWithTheSmsCodeAndUploadTheChosenAvatar() throws IOException {
        // Writes an eight-byte file named head.png into the app's files folder and records it as
        // the chosen avatar before login opens, so that registration uploads it.
        File avatar = new File(RuntimeEnvironment.getApplication().getFilesDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        UserPreferenceHelper.setLocalHeader(avatar.getPath());
        String phone = "13900000009";
        LoginActivity login = openLogin();
        ((ViewPager) login.findViewById(R.id.fragment_view_page)).setCurrentItem(1);
        View page = type(page(login, RegisterFragment.class), R.id.edit_phone, phone);
        page.findViewById(R.id.btn_get_code).performClick();
        // The server keeps the last code sent to each phone, so the test reads the code from the
        // server instead of an SMS.
        waitFor(() -> server.lastSmsCode(phone) != null);
        type(type(type(page, R.id.edit_code, server.lastSmsCode(phone)), R.id.edit_nickname, "新人"), R.id.edit_password, "secret6");
        page.findViewById(R.id.btn_register).performClick();
        // Done means the user exists and its avatar URL contains "/files/", i.e. the upload
        // followed registration.
        waitFor(() -> server.user(phone) != null && server.user(phone).avatar.contains("/files/"));

        // Registration ends like login: result 111, the screen finishing, and the app logged in.
        assertEquals(111, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        assertFalse(UserPreferenceHelper.needLogin());
        assertEquals("新人", server.user(phone).nickname);
    }

    @Test
    public void resetAForgottenPasswordAndLogInWithIt() {
        LoginActivity login = openLogin();
        View page = type(page(login, LoginFragment.class), R.id.edit_phone, PHONE);
        // Starts the phone verification screen; its intent is kept so that its result can be
        // handed back to login later.
        page.findViewById(R.id.btn_forget_psw).performClick();
        Intent verifyIntent = started(login, PhoneVerificationActivity.class);
        PhoneVerificationActivity verify = Robolectric.buildActivity(PhoneVerificationActivity.class, verifyIntent).setup().get();
        verify.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> server.lastSmsCode(PHONE) != null);
        ((EditText) verify.findViewById(R.id.edit_code)).setText(server.lastSmsCode(PHONE));
        verify.findViewById(R.id.btn_next_step).performClick();

        // A correct code moves on to the new-password screen, whose intent is checked for its
        // class.
        Intent resetIntent = started(verify, ForgetPswActivity.class);
        ForgetPswActivity reset = Robolectric.buildActivity(ForgetPswActivity.class, resetIntent).setup().get();
        ((EditText) reset.findViewById(R.id.edit_password)).setText("newpass1");
        ((EditText) reset.findViewById(R.id.edit_re_password)).setText("newpass1");
        reset.findViewById(R.id.btn_reset_psw).performClick();
        waitFor(reset::isFinishing);
        assertEquals(111, shadowOf(reset).getResultCode());
        // Resetting the password already signs the app in, before any new login.
        assertFalse(UserPreferenceHelper.needLogin());
        // Results travel back by hand along the chain: from reset to verify, which then finishes,
        // and then verify's own result to login.
        shadowOf(verify).receiveResult(resetIntent, 111, null);
        assertTrue(verify.isFinishing());
        // the login screen stays open: log in with the new password
        shadowOf(login).receiveResult(verifyIntent, shadowOf(verify).getResultCode(), null);
        // Logging in with the new password shows that the server stored it.
        logIn(login, PHONE, "newpass1");
        waitFor(login::isFinishing);
        assertEquals(111, shadowOf(login).getResultCode());
    }

    @Test
    public void weChatComesBackCancelledAndWeiboIsCancelled() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_login_wechat).performClick();
        // With no WeChat package installed, the button only shows the tips_no_wechate toast.
        assertEquals(login.getString(R.string.tips_no_wechate), ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package under WeChat's package name in the shadow package manager makes
        // the app see WeChat as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        login.findViewById(R.id.btn_login_wechat).performClick();
        Intent callback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), callback.getComponent().getClassName());
        // Built from the recorded intent, the callback screen finishes at once during setup.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get();
        assertTrue(entry.isFinishing());

        // The login page has its own WeChat button, whose start is recorded on the login activity
        // and whose callback likewise finishes at once.
        page(login, LoginFragment.class).findViewById(R.id.btn_login_wechat).performClick();
        Intent fragmentCallback = started(login, WXEntryActivity.class);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fragmentCallback).setup().get().isFinishing());

        login.findViewById(R.id.btn_login_sinaweibo).performClick();
        waitFor(() -> "取消授权".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A cancelled Weibo authorisation leaves result code 110, unlike the 111 of every
        // successful path here.
        assertEquals(110, shadowOf(login).getResultCode());
        assertTrue(UserPreferenceHelper.needLogin());
    }
}

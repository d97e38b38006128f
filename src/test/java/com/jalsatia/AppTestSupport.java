package com.jalsatia;

import android.os.Looper;

import com.jalsatia.bean.login.LoginInfo;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the stand-in server in its seed state, and waiting for answers that arrive
 * on the main looper.
 */
public final class AppTestSupport {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "password1";

    private AppTestSupport() {
    }

    /**
     * The stand-in server, reset to its seed data, and the app logged out.
     */
    public static StubServer server() {
        StubServer server = StubServer.startDefault();
        server.reset();
        UserPreferenceHelper.logout();
        return server;
    }

    /**
     * Runs the main looper until the condition holds (20 s at most).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper for a second, for answers that show nowhere when they arrive. A test that
     * ends on a change the server stored calls it last, so that the answer reaches the app before
     * Robolectric resets it (an answer run during the next test's set-up meets no application).
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Logs in through the sessions URL as the login screen does, and keeps the session.
     */
    public static LoginInfo login(String phone, String password) {
        final AtomicReference<LoginInfo> info = new AtomicReference<>();
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_SESSIONS).addParams("scenario", "phone_number");
        new HttpRequest<LoginInfo>(urlBuilder.builder(), "POST", LoginInfo.class, null, new HttpRequest.ResponseListener<LoginInfo>() {
            @Override
            public void onResponse(LoginInfo data, int pagerCount) {
                info.set(data);
            }
        }).addParams("phone_number", phone).addParams("password", password).executeRequest();
        waitFor(() -> info.get() != null);
        UserPreferenceHelper.setAuthorizationData(info.get());
        return info.get();
    }
}

/*
 * Tests HttpRequest, UrlBuilder and UserPreferenceHelper as screens use them, against the stub
 * server. `request` wires an HttpRequest to atomic holders, so a test can wait on whichever
 * listener fires and then read the parsed body, the page count or the error. Covered cases are
 * list parsing with paging, server error messages, cache answers with no network, and token
 * refresh before an authorised call. Refresh is also tested when a logout comes during it.
 */
package com.jalsatia;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.reflect.TypeToken;
import com.jalsatia.bean.login.LoginInfo;
import com.jalsatia.bean.login.UserInfo;
import com.jalsatia.bean2.home.HomeList;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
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
 * The HTTP layer every screen rests on, as the screens call it, and the session rules.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    /**
     * The Type given decides what Gson parses the body into. The error listener stores the
     * exception, and the response listener stores the object and the page count the layer reports.
     */
    private <T> HttpRequest<T> request(String url, String method, java.lang.reflect.Type type,
                                        AtomicReference<T> data, AtomicInteger pages, AtomicReference<Exception> error) {
        return new HttpRequest<T>(url, method, type, e -> error.set(e), new HttpRequest.ResponseListener<T>() {
            @Override
            public void onResponse(T o, int pagerCount) {
                data.set(o);
                pages.set(pagerCount);
            }
        });
    }

    private String selectsUrl() {
        // Asks for the first page at five items a page.
        return new UrlBuilder(ApiManageHelper.GET_SELECTS).addParams("per-page", "5").addParams("page", "1").builder();
    }

    @Test
    public void listIsParsedIntoTheCallersTypeWithThePageCount() {
        AtomicReference<ArrayList<HomeList>> data = new AtomicReference<>();
        AtomicInteger pages = new AtomicInteger();
        AtomicReference<Exception> error = new AtomicReference<>();
        AtomicInteger completed = new AtomicInteger();
        request(selectsUrl(), "GET", new TypeToken<ArrayList<HomeList>>() {}.getType(), data, pages, error)
                .setOnRequestCompleteListener(completed::incrementAndGet).executeRequest();
        waitFor(() -> completed.get() > 0);

        assertNull(error.get());
        assertEquals(5, data.get().size());
        assertTrue(data.get().get(0).selects.size() > 0);
        // six days of picks at five a page
        assertEquals(2, pages.get());
        assertEquals(1, completed.get());
    }

    @Test
    public void errorStatusReachesTheErrorListenerWithTheServersMessage() {
        AtomicReference<LoginInfo> data = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        AtomicInteger completed = new AtomicInteger();
        String url = new UrlBuilder(ApiManageHelper.POST_SESSIONS).addParams("scenario", "phone_number").builder();
        // A wrong password makes the server answer with an error status.
        request(url, "POST", LoginInfo.class, data, new AtomicInteger(), error)
                .setOnRequestCompleteListener(completed::incrementAndGet)
                .addParams("phone_number", PHONE).addParams("password", "wrong-password").executeRequest();
        waitFor(() -> completed.get() > 0);

        assertNull(data.get());
        // The parsed body stays null, and the exception carries the server's own message.
        assertEquals("手机号或密码错误", error.get().getMessage());
    }

    @Test
    public void cachedJsonAnswersWithoutNetwork() {
        AtomicReference<ArrayList<HomeList>> online = new AtomicReference<>();
        java.lang.reflect.Type type = new TypeToken<ArrayList<HomeList>>() {}.getType();
        // This online fetch is what fills the cache for the same URL.
        request(selectsUrl(), "GET", type, online, new AtomicInteger(), new AtomicReference<>()).executeRequest();
        waitFor(() -> online.get() != null);

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the server stopped, only the cache can answer.
        shadowOf(manager).setActiveNetworkInfo(null);
        server.stop();
        try {
            AtomicReference<ArrayList<HomeList>> offline = new AtomicReference<>();
            AtomicInteger pages = new AtomicInteger();
            // No wait follows, so the cached answer must arrive within `executeRequest`.
            request(selectsUrl(), "GET", type, offline, pages, new AtomicReference<>()).executeRequest();

            assertEquals(online.get().size(), offline.get().size());
            assertEquals(online.get().get(0).select_at, offline.get().get(0).select_at);
            // A cached answer reports -1 as its page count.
            assertEquals(-1, pages.get());
        } finally {
            // Runs even when an assertion fails, so the stop above is always followed by this
            // call.
            AppTestSupport.server();
        }
    }

    @Test
    public void sessionRulesAndTheRefreshBeforeAnAuthorisedCall() {
        // Needs login before any session exists.
        assertTrue(UserPreferenceHelper.needLogin());
        LoginInfo info = AppTestSupport.login(PHONE, PASSWORD);
        assertFalse(UserPreferenceHelper.needLogin());

        // an access token past its time: the next authorised call refreshes it first
        info.expiresIn = 0;
        UserPreferenceHelper.setAuthorizationData(info);
        // Kept so that the refresh can be shown by the token changing.
        String oldToken = UserPreferenceHelper.getAccessToken();
        AtomicReference<UserInfo> user = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        // `authorization` is given the request and sends it once the token is valid; the wait ends
        // on either listener.
        UserPreferenceHelper.authorization(request(ApiManageHelper.GET_USERS_INFO, "GET", UserInfo.class, user, new AtomicInteger(), error));
        waitFor(() -> user.get() != null || error.get() != null);

        assertNull(error.get());
        assertEquals(PHONE, user.get().telephone);
        // A new access token, and a successful call, show that the refresh ran before the call was
        // sent.
        assertNotEquals(oldToken, UserPreferenceHelper.getAccessToken());
        assertFalse(UserPreferenceHelper.needLogin());

        UserPreferenceHelper.logout();
        assertTrue(UserPreferenceHelper.needLogin());

        // a logout while that refresh is on its way: its answer neither signs in again nor sends the call
        info = AppTestSupport.login(PHONE, PASSWORD);
        info.expiresIn = 0;
        UserPreferenceHelper.setAuthorizationData(info);
        user.set(null);
        UserPreferenceHelper.authorization(request(ApiManageHelper.GET_USERS_INFO, "GET", UserInfo.class, user, new AtomicInteger(), error));
        // Logs out right after the refresh starts, while its answer is still on its way.
        UserPreferenceHelper.logout();
        long end = System.currentTimeMillis() + 1500;
        // Waits on wall-clock time for 1.5 seconds, giving the refresh time to answer.
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(UserPreferenceHelper.needLogin());
        // Neither a new session nor the user-info call followed the refresh.
        assertNull(user.get());
    }
}

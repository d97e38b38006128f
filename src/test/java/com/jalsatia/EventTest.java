/*
 * Tests the event detail screen as the deep link reaches it, with SchemeActivity passing the link
 * on. The screen's parts under test are its fields, the phone, map and more-info actions, its
 * favourite, its questions, and its H5 action. Helpers build each started screen from the intent
 * queued by the one before. `started` waits until that intent is at the head of the queue. Test
 * data is changed on the server through `editEvent` before the page is opened, because the page
 * reads the event when it loads. Logins answer the waiting page with request code 111, as the
 * login screen would.
 */
package com.jalsatia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalsatia.helper.RouteResolve;
import com.jalsatia.ui.activity.ActivitiesDetailActivity;
import com.jalsatia.ui.activity.ActivitiesMoreInfoActivity;
import com.jalsatia.ui.activity.ConsultationListActivity;
import com.jalsatia.ui.activity.LoginActivity;
import com.jalsatia.ui.activity.SchemeActivity;
import com.jalsatia.ui.activity.ShowWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;

import stubserver.StubServer;

import static com.jalsatia.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event page as the deep link opens it: what it shows from the tickets, its actions, favourite,
 * questions and the H5 page.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    /**
     * Reads a TextView's current text by id; it throws if that id is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds the screen with the given intent and runs it to resumed.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The intent of the screen that one started, once it has. */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        // Peeks without consuming until the head of the queue names `screen`, then takes it. An
        // intent for another screen at the head is not skipped, so the wait does not end while it
        // is there.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                && shadowOf(from).peekNextStartedActivity().getComponent().getClassName().equals(screen.getName()));
        return shadowOf(from).getNextStartedActivity();
    }

    private ActivitiesDetailActivity openEvent(String id) {
        // The link goes through SchemeActivity, which must start the detail screen with the event
        // id.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jalsatia_android_app://app/activity?id=" + id));
        ActivitiesDetailActivity a = start(ActivitiesDetailActivity.class, started(start(SchemeActivity.class, link), ActivitiesDetailActivity.class));
        // The title arrives with the event's data, so callers get a filled page.
        waitFor(() -> text(a, R.id.text_title).length() > 0);
        return a;
    }

    /** Logs in on the login screen the page opened, which answers it as the login screen does. */
    private void logInFrom(Activity page) {
        Intent login = started(page, LoginActivity.class);
        // Always logs in the second account, so state created after this belongs to user 2.
        AppTestSupport.login("13800000002", "password2");
        shadowOf(page).receiveResult(login, 111, null);
    }

    /** The URL a ShowWebActivity started with this intent loads. */
    private static String loadedUrl(Intent intent) {
        // Walks down through first children from the container until it reaches a WebView; a chain
        // without one throws ClassCastException.
        View v = start(ShowWebActivity.class, intent).findViewById(R.id.frame_web_container);
        while (!(v instanceof WebView)) v = ((ViewGroup) v).getChildAt(0);
        return shadowOf((WebView) v).getLastLoadedUrl();
    }

    private boolean favourite(long user, long event) {
        synchronized (server.store()) {
            // A user with no favourites gets an empty map, so the lookup reads false rather than
            // failing on null.
            return server.store().favEvents.getOrDefault(user, new LinkedHashMap<>()).containsKey(event);
        }
    }

    @Test
    public void eventPageShowsTheEventAndCallsMapsAndMoreInfo() {
        ActivitiesDetailActivity a = openEvent("1");
        assertEquals("玩具设计展", text(a, R.id.text_title));
        // Event 1 shows its dates and prices as ranges; the next test covers the single forms.
        assertEquals("01月01日~01月02日", text(a, R.id.text_time));
        assertEquals("40.00~80.00", text(a, R.id.text_price_range));
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.linear_container)).getChildCount());
        assertEquals("须知", ((TextView) ((ViewGroup) a.findViewById(R.id.tips_container)).getChildAt(0)).getText().toString());
        assertEquals(2, ((ListView) a.findViewById(R.id.list_view_schedule)).getAdapter().getCount());

        a.findViewById(R.id.btn_phone).performClick();
        // The phone button starts an intent whose data is a tel URI of the event's number.
        assertEquals(Uri.parse("tel:010-12345678"), shadowOf(a).getNextStartedActivity().getData());
        a.findViewById(R.id.text_location).performClick();
        // Tapping the location starts an intent carrying the address in the query parameter "k".
        assertEquals("北京市朝阳区酒仙桥路4号", shadowOf(a).getNextStartedActivity().getData().getQueryParameter("k"));
        a.findViewById(R.id.btn_more_info_container).performClick();
        // With a detail page URL set, more info opens the web screen on that URL.
        assertEquals(server.base + "/static/event1.html", loadedUrl(started(a, ShowWebActivity.class)));
    }

    @Test
    public void oneDateOrPriceShowsAloneAndALongTermEventItsText() {
        // Removed before opening, because the page reads the event when it loads.
        server.editEvent(2, e -> e.remove("detail_page_url"));
        ActivitiesDetailActivity free = openEvent("2");
        assertEquals("01月03日", text(free, R.id.text_time));
        assertEquals("0.00", text(free, R.id.text_price_range));
        // With a price of zero the currency mark is hidden.
        assertEquals(View.GONE, free.findViewById(R.id.text_money_logo).getVisibility());
        // no detail page: more info opens the app's own page
        free.findViewById(R.id.btn_more_info_container).performClick();
        assertEquals("亲子手作课", text(start(ActivitiesMoreInfoActivity.class, started(free, ActivitiesMoreInfoActivity.class)), R.id.text_title_tb));

        ActivitiesDetailActivity longTerm = openEvent("3");
        assertEquals("长期有效", text(longTerm, R.id.text_time));
        assertEquals("50.00", text(longTerm, R.id.text_price_range));
    }

    @Test
    public void favouriteAfterLoginThenUnfavourite() {
        ActivitiesDetailActivity a = openEvent("1");
        // Logged out, the like button opens login, and the favourite is stored for user 2 once the
        // login answers.
        a.findViewById(R.id.btn_like_tb).performClick();
        logInFrom(a);
        waitFor(() -> favourite(2, 1));

        // opened again, the page shows the favourite and takes it back
        RadioButton like = openEvent("1").findViewById(R.id.btn_like_tb);
        waitFor(like::isChecked);
        like.performClick();
        waitFor(() -> !favourite(2, 1) && !like.isChecked());
        // Only user 2's favourite was removed; user 1's favourite of the same event stays.
        assertTrue(favourite(1, 1));
    }

    @Test
    public void askAQuestionAndSeeItInTheList() {
        AppTestSupport.login("13800000002", "password2");
        ActivitiesDetailActivity a = openEvent("1");
        // The question list gets its adapter once the page's questions load; the form is opened
        // only after that.
        waitFor(() -> ((ListView) a.findViewById(R.id.comment_list_view)).getAdapter() != null);
        a.findViewById(R.id.image_open).performClick();
        // The form's reveal runs on the main looper, so a second of looper time passes before its
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.anim_container).getVisibility());
        ((EditText) a.findViewById(R.id.edit_content)).setText("有儿童票吗？");
        a.findViewById(R.id.btn_consultation).performClick();

        // three hot questions already: the full list opens once the server has the question
        Intent list = started(a, ConsultationListActivity.class);
        assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
        synchronized (server.store()) {
            // The newest question is the last in the store. `q.get("user_id")` prints as a JSON
            // number, so the joined text reads "2 " and then the body.
            JsonObject q = server.store().questions.get(server.store().questions.size() - 1);
            assertEquals("2 有儿童票吗？", q.get("user_id") + " " + q.get("body").getAsString());
        }
        RecyclerView rows = start(ConsultationListActivity.class, list).findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        // Laid out tall so that the rows under test are attached.
        rows.layout(0, 0, 1080, 4000);
        assertEquals("有儿童票吗？", ((TextView) rows.getChildAt(0).findViewById(R.id.text_content)).getText().toString());
        // then question 4 and its answer
        assertEquals("可以，请勿使用闪光灯", ((TextView) rows.getChildAt(2).findViewById(R.id.text_content)).getText().toString());
    }

    @Test
    public void h5PageOpensItsGuideAfterLoginAndItsEnrolmentWhenLoggedIn() {
        String page = server.base + "/static/event2.html";
        // JsonParser accepts the unquoted keys and single quotes. `%1$s` puts the same page URL
        // into both links.
        server.editEvent(2, e -> e.add("h5", JsonParser.parseString(String.format(
                "{enrolled_word: '去报名', enrolled_link: '%1$s?enrolled', guide_link: '%1$s?guide'}", page))));
        ActivitiesDetailActivity a = openEvent("2");
        assertEquals("去报名", text(a, R.id.text_action_for_it));
        // Logged out, the action first asks for login and then opens the guide link.
        a.findViewById(R.id.btn_get_tickets).performClick();
        logInFrom(a);
        assertEquals(page + "?guide", loadedUrl(started(a, ShowWebActivity.class)));

        // Logged in now, the same button opens the enrolment link, with the event's name as the
        // title extra.
        a.findViewById(R.id.btn_get_tickets).performClick();
        Intent h5 = started(a, ShowWebActivity.class);
        assertEquals("亲子手作课", h5.getStringExtra("title"));
        assertEquals(page + "?enrolled", loadedUrl(h5));
    }

    @Test
    public void questionsOfAnEventWithoutAnyShowJustTheEndRow() {
        // as a message's route opens it, for event 3, which has no questions
        ConsultationListActivity list = start(ConsultationListActivity.class, RouteResolve.getPageIntent("jalsatia_android_app://questions/activity/3#7"));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // One item means the list holds only the end row.
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        rows.layout(0, 0, 1080, 4000);
        // The end row's first child carries the text shown when nothing more is left.
        assertEquals("没有更多了", ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().toString());
    }
}

/*
 * Walks the ticket purchase flow with EventTest's helpers start, started and text, logged in as
 * the second account, with event 1 edited so its first date is tomorrow and its second two days
 * earlier. orderForm opens event 1, picks the first ticket and lands on the order form; send fills
 * and submits it; pay finishes PaymentActivity, returns its result to the screen that launched it
 * and opens the status page; orderPage goes from the status page to the order's detail page.
 * Checks read views and toasts, and the last order in the server's store under its lock.
 */
package com.jalsatia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalsatia.ui.activity.ActivitiesDetailActivity;
import com.jalsatia.ui.activity.OrderDetailsActivity;
import com.jalsatia.ui.activity.OrderStatusActivity;
import com.jalsatia.ui.activity.TicketsDetailActivity;
import com.jalsatia.ui.activity.TicketsPayActivity;
import com.jalsatia.ui.dialog.ShowWebDialog;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import stubserver.StubServer;

import static com.jalsatia.AppTestSupport.waitFor;
import static com.jalsatia.EventTest.start;
import static com.jalsatia.EventTest.started;
import static com.jalsatia.EventTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tickets chosen on the event page, the order form, payment through the stand-in (which answers
 * unpaid), the order's status and detail pages, and paying an unpaid order in its 15 minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * A number the form's pattern accepts, unlike the "12345" refused below.
     */
    private static final String ID_NO = "11010119900101123X";
    /**
     * Epoch seconds one day from now. JUnit builds a new instance for each test, so each test gets
     * its own value.
     */
    private final long tomorrow = System.currentTimeMillis() / 1000 + 86400;
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        AppTestSupport.login("13800000002", "password2");
        // event 1's first date moves to tomorrow, its second to yesterday (the dialog drops it)
        server.editEvent(1, e -> {
            // Times are strings of epoch seconds; tomorrow minus two days lands on yesterday.
            e.getAsJsonArray("ticketList").get(0).getAsJsonObject().addProperty("time", String.valueOf(tomorrow));
            e.getAsJsonArray("ticketList").get(1).getAsJsonObject().addProperty("time", String.valueOf(tomorrow - 2 * 86400));
        });
    }

    /** Event 1's "get tickets", the first ticket in the dialog, OK: the order form. */
    private OrderDetailsActivity orderForm() {
        ActivitiesDetailActivity a = start(ActivitiesDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivitiesDetailActivity.class).putExtra("id", "1"));
        waitFor(() -> text(a, R.id.text_title).length() > 0);
        a.findViewById(R.id.btn_get_tickets).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView tickets = dialog.findViewById(R.id.list_view);
        assertEquals(2, tickets.getAdapter().getCount());
        // A ListView has no row views until laid out; populateItems creates them so getChildAt(0)
        // is not null.
        shadowOf(tickets).populateItems();
        tickets.getChildAt(0).findViewById(R.id.root_container).performClick();
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        return start(OrderDetailsActivity.class, started(a, OrderDetailsActivity.class));
    }

    /** Fills the form (the first pay type; the agreement through its dialog) and sends it. */
    private void send(OrderDetailsActivity o, String name, String phone, String idNo) {
        ((EditText) o.findViewById(R.id.edit_name)).setText(name);
        ((EditText) o.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) ((ViewGroup) o.findViewById(R.id.form_item_container)).getChildAt(0).findViewById(R.id.edit_content)).setText(idNo);
        ((RadioButton) ((RadioGroup) o.findViewById(R.id.radio_group_pay_type)).getChildAt(0)).setChecked(true);
        // Only an unchecked box opens the agreement dialog, so later sends on the same form skip
        // it.
        if (!((CheckBox) o.findViewById(R.id.checkbox)).isChecked()) {
            o.findViewById(R.id.text_agreement).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.show_web_btn_ok).performClick();
        }
        o.findViewById(R.id.btn_get_tickets).performClick();
    }

    /** The payment stand-in answers the screen that started it, which opens the status page. */
    private OrderStatusActivity pay(Activity from) {
        // The launching screen gets the payment page's result code and intent just as it set them,
        // and then starts the status page.
        Intent payment = started(from, PaymentActivity.class);
        PaymentActivity stand = start(PaymentActivity.class, payment);
        shadowOf(from).receiveResult(payment, shadowOf(stand).getResultCode(), shadowOf(stand).getResultIntent());
        return start(OrderStatusActivity.class, started(from, OrderStatusActivity.class));
    }

    private TicketsDetailActivity orderPage(OrderStatusActivity status) {
        status.findViewById(R.id.btn_fail_goto_order).performClick();
        TicketsDetailActivity t = start(TicketsDetailActivity.class, started(status, TicketsDetailActivity.class));
        waitFor(() -> text(t, R.id.text_title).length() > 0);
        return t;
    }

    /**
     * The newest order is the last in the list; the read holds the store's lock like every store
     * read here.
     */
    private JsonObject lastOrder() {
        synchronized (server.store()) {
            return server.store().orders.get(server.store().orders.size() - 1);
        }
    }

    @Test
    public void chooseATicketFillTheFormPayUnpaidThenOpenTheOrderAndPayAgain() {
        OrderDetailsActivity o = orderForm();
        assertEquals("成人票", text(o, R.id.text_title));
        // offline and Alipay, each with its divider: WeChat is not installed
        assertEquals(4, ((RadioGroup) o.findViewById(R.id.radio_group_pay_type)).getChildCount());
        send(o, "张三", "13900000000", ID_NO);
        OrderStatusActivity status = pay(o);
        assertEquals("支付失败", text(status, R.id.text_status));
        JsonObject order = lastOrder();
        // Ticket id, user id, status, payment type, name and custom field "1" are joined with
        // spaces, so a mismatch shows which one differs.
        assertEquals("111 2 0 2 张三 " + ID_NO, order.get("ticket_id").getAsString() + " " + order.get("user_id") + " " + order.get("status")
                + " " + order.get("payment_type") + " " + order.get("name").getAsString() + " " + order.getAsJsonObject("custom_field").get("1").getAsString());

        TicketsDetailActivity t = orderPage(status);
        assertEquals("玩具设计展 未支付 ¥80.00", text(t, R.id.text_title) + " " + text(t, R.id.text_pay_status) + " " + text(t, R.id.text_price));
        // Formatted in the default time zone from tomorrow's seconds times 1000.
        assertEquals(new SimpleDateFormat("MM月dd日").format(new Date(tomorrow * 1000)), text(t, R.id.text_date));
        ViewGroup answers = t.findViewById(R.id.content_container);
        // The custom field's answer is the last child of the answers container.
        assertEquals(ID_NO, ((TextView) answers.getChildAt(answers.getChildCount() - 1)).getText().toString());
        t.findViewById(R.id.btn_pay_it).performClick();
        TicketsPayActivity p = start(TicketsPayActivity.class, started(t, TicketsPayActivity.class));
        assertEquals("80.00", text(p, R.id.text_price_range));
        ((RadioButton) ((RadioGroup) p.findViewById(R.id.radio_group_pay_type)).getChildAt(2)).setChecked(true);
        p.findViewById(R.id.btn_get_tickets).performClick();
        assertEquals("支付失败", text(pay(p), R.id.text_status));
        assertEquals("3 0", lastOrder().get("payment_type") + " " + lastOrder().get("status"));
    }

    @Test
    public void theFormRefusesAMissingNameARejectedPhoneAndAFieldNotMatchingItsPattern() {
        OrderDetailsActivity o = orderForm();
        send(o, "", "13900000000", ID_NO);
        // The empty name is refused first, so phone and ID are not checked yet.
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        // the server would take it; the form's rule wants 3 to 9 after the 1
        send(o, "张三", "12345678901", ID_NO);
        assertEquals(o.getString(R.string.login_error_info_no_phone), ShadowToast.getTextOfLatestToast());
        send(o, "张三", "13900000000", "12345");
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        // none was sent: no request's progress has shown since the agreement
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShowWebDialog);
        assertNull(shadowOf(o).peekNextStartedActivity());

        // an emptied count sends the count shown before it
        ((EditText) o.findViewById(R.id.text_num)).setText("2");
        ((EditText) o.findViewById(R.id.text_num)).setText("");
        send(o, "张三", "13900000000", ID_NO);
        pay(o);
        synchronized (server.store()) {
            assertEquals(2, server.store().orders.size());
        }
        assertEquals(2, lastOrder().get("num").getAsInt());
    }

    @Test
    public void anUnpaidOrderIsPayableForFifteenMinutesFromItsOrderTime() {
        OrderDetailsActivity o = orderForm();
        send(o, "张三", "13900000000", ID_NO);
        OrderStatusActivity status = pay(o);
        // The time left starts at fifteen minutes.
        assertEquals("15:00", text(status, R.id.text_limit_time));
        TicketsDetailActivity t = orderPage(status);
        assertEquals(View.VISIBLE, t.findViewById(R.id.pay_container).getVisibility());
        // one tick a second (each a little over a second here) counts down to the end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertEquals("00:00", text(t, R.id.text_limit_time));
        assertEquals(View.GONE, t.findViewById(R.id.pay_container).getVisibility());

        // opened again, for an order made 15 minutes ago: the server has cancelled it too
        synchronized (server.store()) {
            // The order time is moved 900 seconds, fifteen minutes, into the past, so the reopened
            // page gets an expired order from the server.
            lastOrder().addProperty("pay_date", server.store().now() - 900);
        }
        TicketsDetailActivity late = orderPage(status);
        assertEquals("未支付", text(late, R.id.text_pay_status));
        assertEquals(View.GONE, late.findViewById(R.id.pay_container).getVisibility());
        // The store shows the server's own change of status, not only the page's.
        assertEquals(2, lastOrder().get("status").getAsInt());
    }
}

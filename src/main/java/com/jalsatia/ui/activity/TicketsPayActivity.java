/*
 * Lets the user choose a payment method for a TicketDetail passed as a serializable extra, then
 * requests a charge from the server and passes it to the payment SDK's PaymentActivity. Radio
 * buttons are built from the ticket's paymentTypes, and checking one stores its id in
 * mCheckedPayWay. The charge response also stores the order id and a status URL in fields. When
 * PaymentActivity returns request 1111 with a success result, that URL is fetched and
 * OrderStatusActivity is opened. Any other result builds a failed OrderStatus locally.
 */
package com.jalsatia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalsatia.R;
import com.jalsatia.bean.activities.OrderStatus;
import com.jalsatia.bean.activities.PayCharge;
import com.jalsatia.bean.activities.PaymentType;
import com.jalsatia.bean.mine.TicketDetail;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.MathUtils;
import com.jalsatia.utils.ToastUtils;
import com.jalsatia.utils.UiUtils;
import com.pingplusplus.android.PaymentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketsPayActivity extends BaseActivity implements View.OnClickListener {

    private View mImageBack;
    private View mBtnPay;
    private TicketDetail mTicketDetail;
    private TextView mTextMony;
    private List<PaymentType> mPayTypeList;
    private View mMoneyLogo;
    private RadioGroup mRadioGroup;
    /**
     * Stays -1 until a radio button is checked; it is sent as payment_type_id.
     */
    private int mCheckedPayWay = -1;
    /**
     * The charge, mOrderId and mOrderStatusUrl are filled by the charge response and read later in
     * onActivityResult.
     */
    private String charge;
    private String mOrderId;
    private String mOrderStatusUrl;

    public static void invoke(Activity context, TicketDetail ticketDetail) {
        Intent intent = new Intent(context, TicketsPayActivity.class);
        intent.putExtra("ticketDetail", ticketDetail);
        // Request code 6 is the code TicketsDetailActivity.onActivityResult checks.
        context.startActivityForResult(intent, 6);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("tickets_pay");
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("tickets_pay");
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets_pay);
        mTicketDetail = (TicketDetail) getIntent().getSerializableExtra("ticketDetail");
        // Without the extra, the activity finishes before any view is bound or data is read.
        if (mTicketDetail == null) {
            finish();
        } else {
            mPayTypeList = mTicketDetail.paymentTypes;
            onBindView();
            onInitData();
            onRegistAction();
        }
    }

    public void onBindView() {
        mImageBack = findViewById(R.id.image_back_title_tb);
        mBtnPay = findViewById(R.id.btn_get_tickets);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group_pay_type);
        mTextMony = (TextView) findViewById(R.id.text_price_range);
        mMoneyLogo = findViewById(R.id.money_logo);
    }

    public void onInitData() {
        // The total is the price in cents divided by 100, times num. Example: 1250 cents and 2
        // tickets give 25.0.
        mTextMony.setText(String.format("%s", MathUtils.formatPrice(mTicketDetail.price / 100.0 * mTicketDetail.num)));

        // Both comparisons together mean price == 0, and a free ticket hides the currency logo.
        if (mTicketDetail.price >= 0 && mTicketDetail.price <= 0) {
            mMoneyLogo.setVisibility(View.GONE);
        }

        Iterator<PaymentType> it = mPayTypeList.iterator();
        while (it.hasNext()) {
            final PaymentType type = it.next();
            Drawable drawable;
            // Id 1 (WeChat) is kept only if the com.tencent.mm package is installed. Ids 2 and 3
            // are always kept, and any other id reaches continue, so it gets no button.
            switch (type.id) {
                case 1:
                    drawable = getResources().getDrawable(R.drawable.weichat);
                    if (!AndroidUtils.checkAppInstalled("com.tencent.mm")) {
                        continue;
                    }
                    break;
                case 2:
                    drawable = getResources().getDrawable(R.drawable.offline);
                    break;
                case 3:
                    drawable = getResources().getDrawable(R.drawable.alipay);
                    break;
                default:
                    drawable = getResources().getDrawable(R.drawable.logo);
                    continue;
            }

            // Bounds must be set because setCompoundDrawables draws with the bounds as given,
            // unlike the intrinsic-bounds variant.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Each button gets its own chosen and unchosen indicator drawables, which its listener
            // swaps in on the right side.
            final Drawable unchosed = getResources().getDrawable(R.drawable.unchosed_circle_1);
            unchosed.setBounds(0, 0, unchosed.getIntrinsicWidth(), unchosed.getIntrinsicHeight());

            final Drawable chosed = getResources().getDrawable(R.drawable.chosed_circle_1);
            chosed.setBounds(0, 0, chosed.getIntrinsicWidth(), chosed.getIntrinsicHeight());

            final RadioButton rb = new RadioButton(this);
            rb.setText(type.description);
            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            rb.setTextColor(getResources().getColor(R.color.gray_e5555559));
            // A null button drawable removes the default radio circle; the right-hand compound
            // drawable serves as the check mark instead.
            rb.setButtonDrawable(null);
            rb.setBackgroundColor(getResources().getColor(R.color.white));
            rb.setCompoundDrawables(drawable, null, unchosed, null);

            int dp_12 = UiUtils.dpToPx(12);
            rb.setCompoundDrawablePadding(UiUtils.dpToPx(11));
            rb.setGravity(Gravity.CENTER_VERTICAL);
            // A final copy is needed so the anonymous listener can capture the loop's drawable.
            final Drawable finalDrawable = drawable;
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        rb.setCompoundDrawables(finalDrawable, null, chosed, null);
                        // The id is only written when a button is checked. Unchecking does not
                        // reset it, since the group moves the check to another button.
                        mCheckedPayWay = type.id;
                    } else {
                        rb.setCompoundDrawables(finalDrawable, null, unchosed, null);
                    }
                }
            });
            rb.setPadding(dp_12, dp_12, dp_12, dp_12);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(50));

            rb.setLayoutParams(params);
            mRadioGroup.addView(rb);
            View line = new View(this);
            line.setBackgroundColor(getResources().getColor(R.color.black));
            line.setAlpha(0.15f);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // A 1px divider follows every button. It is indented 12dp while the iterator still has
            // items, and runs full width after the last one.
            if (it.hasNext()) {
                params1.setMargins(dp_12, 0, 0, 0);
            } else {
                params1.setMargins(0, 0, 0, 0);
            }
            line.setLayoutParams(params1);
            mRadioGroup.addView(line);
        }
    }


    public void onRegistAction() {
        mImageBack.setOnClickListener(this);
        mBtnPay.setOnClickListener(this);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group_pay_type);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back_title_tb:
                finish();
                break;
            case R.id.btn_get_tickets:
                // Without a network connection, a toast is shown and no charge is requested.
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                } else {
                    pay4Tickets();
                }
                break;
        }
    }

    private void pay4Tickets() {
        // The group reports -1 when no button is checked, and a hint toast is shown instead.
        if (mRadioGroup.getCheckedRadioButtonId() == -1) {
            ToastUtils.showBottomToastAtShortTime(getResources().getString(R.string.select_pay_type));
        } else {
            startProgress();
            // The charge URL is POST_CHARGES plus "/" and the ticket id, sent as a PUT.
            UrlBuilder chargesBuilder = new UrlBuilder(ApiManageHelper.POST_CHARGES + "/" + mTicketDetail.id);
            HttpRequest<String> chargeRequest = new HttpRequest<String>(chargesBuilder.builder(), "PUT",
                    PayCharge.class, new BaseErrorListener(), new HttpRequest.ResponseListener<String>() {
                @Override
                public void onResponse(String response, int pagerCount) {
                    try {

                        // The charge object is turned back into a string for PaymentActivity, and
                        // order_id and getOrderStatusUrl are kept. A missing key throws
                        // JSONException, which shows the "payment not completed" toast.
                        JSONObject jsonObject = new JSONObject(response);
                        charge = jsonObject.get("charge").toString();
                        mOrderId = jsonObject.getString("order_id");
                        mOrderStatusUrl = jsonObject.getString("getOrderStatusUrl");
                        Intent intent = new Intent(TicketsPayActivity.this, PaymentActivity.class);
                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
                        startActivityForResult(intent, 1111);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showBottomToastAtShortTime("支付未完成");
                    }

                }
            });
            // When login is needed, the progress stops and login opens without sending the
            // request, so the user must tap pay again afterwards.
            if (UserPreferenceHelper.needLogin()) {
                stopProgress();
                LoginActivity.invoke(this);
            } else {
                // The ticket id and the checked payment type id go with the PUT, and completion
                // stops the progress.
                chargeRequest.addParams("id", mTicketDetail.id).addParams("payment_type_id", String.valueOf(mCheckedPayWay))
                        .setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
                            @Override
                            public void onComplete() {
                                stopProgress();
                            }
                        });
                UserPreferenceHelper.authorization(chargeRequest);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 支付页面返回处理
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            // Only pay_result is used. The error and extra messages are read but not kept.
            String result = data.getExtras().getString("pay_result");
            data.getExtras().getString("error_msg"); // 错误信息
            data.getExtras().getString("extra_msg"); // 额外信息
            // Only "success" leads to the status query. Any other value opens OrderStatusActivity
            // with success "0" and the "payment not completed" message.
            if ("success".equals(result)) {
                startProgress();
                UrlBuilder chargesBuilder = new UrlBuilder(mOrderStatusUrl);
                // This status request uses the overload that also takes the activity, and it
                // targets the URL stored from the charge response.
                HttpRequest<OrderStatus> chargeRequest = new HttpRequest<OrderStatus>(this, chargesBuilder.builder(), "GET", OrderStatus.class, new BaseErrorListener(),
                        new HttpRequest.ResponseListener<OrderStatus>() {
                            @Override
                            public void onResponse(OrderStatus orderStatus, int pagerCount) {
                                OrderStatusActivity.invoke(TicketsPayActivity.this, orderStatus, mOrderId);

                            }
                        });
                if (UserPreferenceHelper.needLogin()) {
                    stopProgress();
                    LoginActivity.invoke(this);
                    return;
                } else {
                    chargeRequest.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
                        @Override
                        public void onComplete() {
                            stopProgress();
                        }
                    });
                    UserPreferenceHelper.authorization(chargeRequest);
                }

            } else {
                OrderStatus orderStatus = new OrderStatus();
                orderStatus.success = "0";
                orderStatus.errmsg = "支付未完成";
                OrderStatusActivity.invoke(TicketsPayActivity.this, orderStatus, mOrderId);
            }

        }
        // The superclass is called for every request code, including codes other than 1111.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

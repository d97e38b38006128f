/*
 * Loads one ticket order from the server by the id passed in the intent and fills the screen with
 * it. The response callback fills fixed text views, appends a label and content pair for each form
 * item, and for an unpaid order starts a countdown. The countdown runs through the Handler, which
 * reposts itself once a second until the payment window closes. Clicks open a map, the activity
 * page, or TicketsPayActivity with request code 6, and a RESULT_OK back from that request hides
 * the pay area.
 */
package com.jalsatia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatia.R;
import com.jalsatia.bean.mine.TicketDetail;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.MapUtils;
import com.jalsatia.utils.MathUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.UiUtils;
import com.umeng.analytics.MobclickAgent;

public class TicketsDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Order id from the "id" extra; it is formatted into the detail URL in requestData.
     */
    private String mTicketId;
    private View mImageBackTb;
    private TextView mTextTitleTb;
    private TextView mTextTitle;
    private TextView mTextDate;
    private TextView mTextPrice;
    private TextView mTextNum;
    private TextView mTextLocation;
    private TextView mTextOrderNo;
    private TextView mTextOrderDate;
    private TextView mTextUserName;
    private TextView mTextUserPhone;
    private LinearLayout mContentContainer;
    private View mItemContainer;
    /**
     * Stays null until a non-null response arrives, which is why every click branch that uses it
     * checks for null first.
     */
    private TicketDetail mTicketBean;
    private View mPayContainer;
    private View mPayIt;
    private TextView mTextLimitTime;
    private TextView mTextPayStatus;
    /**
     * Seconds left in the payment window; set from the response and decremented by the handler on
     * each tick.
     */
    private int mTimer;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("tickets_detail");
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("tickets_detail");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dropping every pending message ends the countdown, so no tick touches views after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The "id" extra is read back in onCreate as mTicketId.
     */
    public static void invoke(Context context, String id) {
        Intent intent = new Intent(context, TicketsDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // result of TicketsPayActivity
            case 6:
                if (resultCode == RESULT_OK) {
                    // Only the pay area is hidden; the order data is not fetched again.
                    mPayContainer.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets_detail);
        mTicketId = getIntent().getStringExtra("id");

        // Views are bound before the request starts, because the async response and the listeners
        // write to these fields.
        onBindView();
        onInitData();
        onRegistAction();
    }

    public void onBindView() {
        mImageBackTb = findViewById(R.id.image_back_title_tb);
        mTextTitleTb = (TextView) findViewById(R.id.text_title_tb);

        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextDate = (TextView) findViewById(R.id.text_date);
        mTextPrice = (TextView) findViewById(R.id.text_price);
        mTextNum = (TextView) findViewById(R.id.text_num);
        mTextLocation = (TextView) findViewById(R.id.text_location);
        mTextOrderNo = (TextView) findViewById(R.id.text_order_number);
        mTextOrderDate = (TextView) findViewById(R.id.text_order_date);
        mTextUserName = (TextView) findViewById(R.id.text_name);
        mTextUserPhone = (TextView) findViewById(R.id.text_phone);
        mTextLimitTime = (TextView) findViewById(R.id.text_limit_time);

        mPayContainer = findViewById(R.id.pay_container);
        mPayIt = findViewById(R.id.btn_pay_it);

        mContentContainer = (LinearLayout) findViewById(R.id.content_container);
        mItemContainer = findViewById(R.id.title_containter);
        mTextPayStatus = (TextView) findViewById(R.id.text_pay_status);
    }

    public void onInitData() {
        requestData();
    }

    private void requestData() {
        startProgress();
        // GET_ORDERS_DETAIL holds a format placeholder for the order id, and "expand" asks for
        // contact, payment types and form items in the same response.
        UrlBuilder urlBuilder = new UrlBuilder(String.format(ApiManageHelper.GET_ORDERS_DETAIL, mTicketId));
        urlBuilder.addParams("expand", "userContact,paymentTypes,ticketFormItem");
        HttpRequest<TicketDetail> ticketRequest = new HttpRequest<TicketDetail>(urlBuilder.builder(), "GET",
                TicketDetail.class, new BaseErrorListener(), new HttpRequest.ResponseListener<TicketDetail>() {
                    @Override
                    public void onResponse(TicketDetail ticket, int pagerCount) {
                        if (ticket != null) {
                            mTicketBean = ticket;
                            mTextNum.setText(String.format("%d张", mTicketBean.num));
                            // Dates arrive in seconds and are multiplied by 1000 for formatDate;
                            // an activityDate of 0 is shown as the "long-term valid" text instead
                            // of a date.
                            if (mTicketBean.activityDate == 0) {
                                mTextDate.setText("长期有效");
                            } else {
                                mTextDate.setText(DateUtils.formatDate(mTicketBean.activityDate * 1000, "MM月dd日"));
                            }
                            mTextLocation.setText(mTicketBean.location);
                            mTextOrderNo.setText(mTicketBean.id);

                            // Both comparisons together mean price == 0, so a free ticket is shown
                            // without the ¥ prefix. Price is in cents: 1250 becomes 12.5 before
                            // formatPrice.
                            if (mTicketBean.price >= 0 && mTicketBean.price <= 0) {
                                mTextPrice.setText(MathUtils.formatPrice(mTicketBean.price / 100.0));

                            } else {
                                mTextPrice.setText(String.format("¥%s",
                                        MathUtils.formatPrice(mTicketBean.price / 100.0)));
                            }

                            mTextTitle.setText(mTicketBean.title);
                            mTextOrderDate.setText(DateUtils.formatDate(mTicketBean.payDate * 1000, "MM月dd日"));
                            if (ticket.userContact != null) {
                                mTextUserName.setText(ticket.userContact.name);
                                mTextUserPhone.setText(ticket.userContact.telephone);
                            }
                            // Status 1 is treated as paid: the pay area is hidden and paymentType
                            // 1, 2 or 3 picks the method label. Any other paymentType leaves the
                            // label unchanged.
                            if (ticket.status == 1) {
                                mPayContainer.setVisibility(View.GONE);
                                switch (ticket.paymentType) {
                                    case 1:
                                        mTextPayStatus.setText("微信支付");
                                        break;
                                    case 2:
                                        mTextPayStatus.setText("线下支付");
                                        break;
                                    case 3:
                                        mTextPayStatus.setText("支付宝支付");
                                        break;
                                }
                            } else {
                                mTextPayStatus.setText("未支付");
                                // seconds left of the 15 minute payment window
                                mTimer = (int) (-System.currentTimeMillis() / 1000 + (ticket.payDate + 900));
                                if (mTimer > 0) {
                                    mPayContainer.setVisibility(View.VISIBLE);
                                    mTextLimitTime.setText(DateUtils.formatDate(mTimer * 1000, "mm:ss"));
                                    // Message 10 is the countdown tick handled in the handler
                                    // below.
                                    handler.sendEmptyMessageDelayed(10, 1000);
                                } else {
                                    mPayContainer.setVisibility(View.GONE);
                                }
                            }
                            // Each form item adds two TextViews directly to mContentContainer: a
                            // faded 12sp label, then a bold 15sp content line. Both share the same
                            // params with 22dp side margins.
                            for (final TicketDetail.TicketFormItems formItems : ticket.ticketFormItems) {
                                LinearLayout mContent = new LinearLayout(TicketsDetailActivity.this);
                                mContent.setOrientation(LinearLayout.VERTICAL);

                                TextView tvT = new TextView(TicketsDetailActivity.this);
                                tvT.setAlpha(0.5f);
                                tvT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                                tvT.setTextColor(getResources().getColor(R.color.gray_5));
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.setMargins(UiUtils.dpToPx(22), 0, UiUtils.dpToPx(22), 0);
                                tvT.setLayoutParams(params);
                                tvT.setText(formItems.label);

                                TextView tvC = new TextView(TicketsDetailActivity.this);
                                tvC.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                                tvC.setTextColor(getResources().getColor(R.color.gray_5));
                                tvC.setPadding(0, UiUtils.dpToPx(3), 0, UiUtils.dpToPx(12));
                                tvC.setLayoutParams(params);
                                tvC.setAlpha(0.7f);
                                tvC.setTypeface(Typeface.DEFAULT_BOLD);
                                tvC.setText(formItems.content);

                                mContentContainer.addView(tvT);
                                mContentContainer.addView(tvC);
                            }

                        }
                    }
                });
        // Pairs with startProgress at the top of requestData, so the spinner stops whether or not
        // a ticket came back.
        ticketRequest.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
            @Override
            public void onComplete() {
                stopProgress();
            }
        });
        // The request is handed to UserPreferenceHelper.authorization; this method makes no other
        // call on it after that.
        UserPreferenceHelper.authorization(ticketRequest);
    }

    public void onRegistAction() {
        mImageBackTb.setOnClickListener(this);
        mTextLocation.setOnClickListener(this);
        mPayIt.setOnClickListener(this);
        // The title area opens the ticket's activity page once data has loaded.
        mItemContainer.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_location:
                // The map is opened only when the location text is non-empty.
                if (mTicketBean != null && !TextUtils.isEmpty(mTicketBean.location)) {
                    MapUtils.openMap(this, mTicketBean.location);
                }
                break;
            case R.id.image_back_title_tb:
                finish();
                break;
            case R.id.title_containter:
                if (mTicketBean != null) {
                    ActivitiesDetailActivity.invoke(this, mTicketBean.activityId);
                }
                break;
            case R.id.btn_pay_it:
                if (mTicketBean != null) {
                    TicketsPayActivity.invoke(this, mTicketBean);
                }
                break;

        }

    }

    /**
     * Created when the activity is constructed, so the handler is bound to that thread's looper.
     * It runs the tick that onResponse starts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // countdown tick, once per second
                case 10:
                    // The pre-decrement means a timer of 300 shows 299 on the first tick. The
                    // handler reposts itself while time remains, and at zero it hides the pay area
                    // instead.
                    mTextLimitTime.setText(DateUtils.formatDate(--mTimer * 1000, "mm:ss"));
                    if (mTimer > 0) {
                        handler.sendEmptyMessageDelayed(10, 1000);
                    } else {
                        mPayContainer.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
}

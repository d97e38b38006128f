/*
 * Shows the outcome of a payment for one order and, on failure, counts down the 15 minutes left to
 * pay. invoke passes an OrderStatus and an order id as extras and starts the screen for a result.
 * onCreate only binds, fills and wires views when both are present, so with a null status or empty
 * id the layout shows with no listeners attached. The success layout is the default; onInitData
 * switches to the failure layout and starts a handler that redraws the remaining time once a
 * second until it reaches zero or the screen is destroyed. Every action button leads to the ticket
 * detail screen for the order.
 */
package com.jalsatia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatia.R;
import com.jalsatia.bean.activities.OrderStatus;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.TextUtils;
import com.umeng.analytics.MobclickAgent;

public class OrderStatusActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnTickets;
    private View mBtnContinue;
    private View mBtnOrder;
    private ImageView mImageStatus;
    private ImageView mImageBack;

    private TextView mTextLimit;
    private View mFailContainer;
    //标题
    private TextView mTextTitle;
    //剩余支付时间
    private View mLeastTimeContainer;
    //状态
    private TextView mTextStatus;
    //状态提示
    private TextView mTextStatusTips;

    //传递的状态
    private OrderStatus mStatus;
    //传递的order id
    private String orderId;

    private int mTimer;

    public static void invoke(Activity context, OrderStatus status, String orderId) {
        Intent intent = new Intent(context, OrderStatusActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("order_id", orderId);
        context.startActivityForResult(intent, 0);
    }

    @Override
    protected void onPause() {
        // The page end here and the page start in onResume use the same "order_status" name, so
        // together they bracket each stretch in which the screen is visible for the analytics
        // agent.
        MobclickAgent.onPageEnd("order_status");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("order_status");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_status);
        mStatus = (OrderStatus) getIntent().getSerializableExtra("status");
        orderId = getIntent().getStringExtra("order_id");
        if (mStatus != null && !TextUtils.isEmpty(orderId)) {
            onBindView();
            onInitData();
            onRegistAction();
        }
    }

    public void onBindView() {
        mImageBack = (ImageView) findViewById(R.id.image_back);
        mBtnTickets = (Button) findViewById(R.id.btn_success);
        mBtnContinue = findViewById(R.id.btn_fail_continue);
        mBtnOrder = findViewById(R.id.btn_fail_goto_order);
        mImageStatus = (ImageView) findViewById(R.id.image_tip);
        mTextLimit = (TextView) findViewById(R.id.text_limit_time);
        mFailContainer = findViewById(R.id.fail_container);
        mTextTitle = (TextView) findViewById(R.id.title);

        mLeastTimeContainer = findViewById(R.id.least_time_container);
        mTextStatus = (TextView) findViewById(R.id.text_status);
        mTextStatusTips = (TextView) findViewById(R.id.text_status_tips);
    }


    public void onInitData() {
        // Only the exact string "1" counts as success; any other value, including null, shows the
        // failure layout with its drawable, status texts and title.
        if (!"1".equals(mStatus.success)) {
            Resources res = getResources();
            Drawable iamge = res.getDrawable(R.drawable.pay_fail);
            String status = res.getString(R.string.order_pay_fail);
            String statusTips = res.getString(R.string.order_pay_fail_tips);
            String title = res.getString(R.string.pay_fail);
            mFailContainer.setVisibility(View.VISIBLE);
            mLeastTimeContainer.setVisibility(View.VISIBLE);
            mBtnTickets.setVisibility(View.INVISIBLE);
            // mTimer is a deadline in epoch seconds: now plus 15 * 60 = 900 seconds. The first
            // label is drawn right away from 900 * 1000 ms with the mm:ss pattern, so the
            // countdown shows before the first tick arrives.
            mTimer = (int) (System.currentTimeMillis() / 1000) + 15 * 60;
            mTextLimit.setText(DateUtils.formatDate((mTimer - System.currentTimeMillis() / 1000) * 1000, "mm:ss"));
            // Starts the per-second tick. Each tick reposts itself until time runs out or onDestroy removes it.
            handler.sendEmptyMessageDelayed(1, 1000);
            mImageStatus.setImageDrawable(iamge);
            mTextStatus.setText(status);
            mTextStatusTips.setText(statusTips);
            mTextTitle.setText(title);

        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Remaining time is recomputed from the clock on each tick rather than
                    // decremented, so late ticks don't make it drift; Math.max holds it at 0 once
                    // the deadline passes, e.g. deadline 1000 and now 1003 gives 0.
                    long left = Math.max(0, mTimer - System.currentTimeMillis() / 1000);
                    mTextLimit.setText(DateUtils.formatDate(left * 1000, "mm:ss"));
                    // Stops reposting at zero, so the last label drawn is the zero time.
                    if (left > 0) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(1);
    }

    public void onRegistAction() {
        mBtnTickets.setOnClickListener(this);
        mBtnContinue.setOnClickListener(this);
        mBtnOrder.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;

            case R.id.btn_fail_continue:
            case R.id.btn_fail_goto_order:
            case R.id.btn_success:
                // This screen stays open behind the ticket details, whichever of the three buttons
                // was pressed.
                TicketsDetailActivity.invoke(this, orderId);
                break;

        }
    }
}

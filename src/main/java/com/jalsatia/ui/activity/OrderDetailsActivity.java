/*
 * Shows the purchase form for one ticket type and turns it into an order, either paid or free.
 * invoke passes the ticket and the payment types as intent extras. onCreate reads them, binds the
 * views, fills the form from the ticket and then wires the listeners. The ticket count lives in
 * both ticket_num and mTextNum: the add and reduce buttons change the text, and a text watcher
 * clamps it and recomputes the total. pay4Tickets checks the form, posts an OrderBean to the
 * charges endpoint and hands the returned charge to the payment library's PaymentActivity.
 * onActivityResult then fetches or builds an OrderStatus and opens OrderStatusActivity.
 */
package com.jalsatia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.jalsatia.R;
import com.jalsatia.bean.activities.OrderBean;
import com.jalsatia.bean.activities.OrderStatus;
import com.jalsatia.bean.activities.PayCharge;
import com.jalsatia.bean.activities.PaymentType;
import com.jalsatia.bean.activities.TicketList;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.dialog.ShowWebDialog;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.Constants;
import com.jalsatia.utils.MathUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.ToastUtils;
import com.jalsatia.utils.UiUtils;
import com.pingplusplus.android.PaymentActivity;
import com.sloop.fonts.FontsManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields hold the bound views plus the order state that the form, the click handler, the
 * charge response and the payment result all share.
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    private final static CharSequence JALSATIA_WECHAT = "wowidarex";

    private TextView mTextOrderTitle;
    private TextView mTextOrderDesc;
    private View mDescContainer;
    private TextView mTextOrderPrice;
    private View mPriceContainer;
    private View mPriceFree;
    private TextView mTextOrderOldPrice;

    private View mOldPriceContainer;
    private View mBtnReduce;
    private View mBtnAdd;
    private EditText mTextNum;

    private TextView mTextLimit;
    private TextView mTextTitleTb;
    private View mTipsContainer;
    private TextView mTextTips;
    private View mImageBackTb;

    private LinearLayout mFormContainer;
    private View mBtnNext;

    private RadioGroup mRadioGroup;
    private EditText mEditPhone;
    private EditText mEditName;

    private TextView mTextTotal;
    /**
     * Current ticket count. It starts at 1, and the text watcher keeps it within 1..ticketBalance,
     * and within singleLimit when singleLimited is set.
     */
    private int ticket_num = 1;

    private String mActivitiesId;
    private ArrayList<PaymentType> mPayList;
    private View mPayTypeContainer;
    private ShowWebDialog mAgreeDialog;
    private TextView mTextAgree;
    private TicketList.Tickets mTicket;
    private List<TicketList.TicketFormItems> mFormItems;
    /**
     * One EditText per form item, in the order the rows were added, which is ascending position.
     * pay4Tickets looks entries up by position, so index and position agree when positions run
     * 0..n-1.
     */
    private ArrayList<EditText> mEditList = null;
    private CheckBox mCheckedBox;
    /**
     * JSON text of the charge from the latest charge response, as handed to PaymentActivity.
     */
    private String charge = null;
    /**
     * Id of the chosen PaymentType, set by the radio listener, or set to 2 for free tickets. It is
     * sent as paymentTypeId.
     */
    private int mCheckedPayWay;
    /**
     * Both of these come from the charge response; onActivityResult needs them after the payment
     * screen returns.
     */
    private String mOrderId;
    private String mOrderStatusUrl;
    /**
     * True when the ticket price parses to exactly zero. It decides whether a payment type is
     * required and how the payment result is read.
     */
    private boolean mIsFree;

    /**
     * The extra keys must match the ones onCreate reads. Both values are read back with
     * getSerializableExtra.
     */
    public static void invoke(Context context, TicketList.Tickets tickets, ArrayList<PaymentType> payList) {
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        intent.putExtra("tickets", tickets);
        intent.putExtra("pay_list", payList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // onInitData dereferences mTicket, and for paid tickets it iterates mPayList, so both
        // extras are needed.
        mTicket = (TicketList.Tickets) getIntent().getSerializableExtra("tickets");
        mPayList = (ArrayList<PaymentType>) getIntent().getSerializableExtra("pay_list");
        // Views are bound before the data fills them, and the listeners are attached last.
        onBindView();
        onInitData();
        onRegistAction();
    }

    /**
     * Looks up every view once. All later methods use these fields, so this has to run before
     * onInitData.
     */
    public void onBindView() {
        mImageBackTb = findViewById(R.id.image_back_title_tb);
        mEditPhone = (EditText) findViewById(R.id.edit_phone);
        mEditName = (EditText) findViewById(R.id.edit_name);
        mTextOrderTitle = (TextView) findViewById(R.id.text_title);
        mTextOrderDesc = (TextView) findViewById(R.id.text_desc);
        mTextOrderPrice = (TextView) findViewById(R.id.text_current_price);
        mTextOrderOldPrice = (TextView) findViewById(R.id.text_old_price);
        mBtnReduce = findViewById(R.id.btn_reduce_num);
        mBtnAdd = findViewById(R.id.btn_add_num);
        mTextNum = (EditText) findViewById(R.id.text_num);
        mTextTitleTb = (TextView) findViewById(R.id.text_title_tb);
        mBtnNext = findViewById(R.id.btn_get_tickets);
        mTextTotal = (TextView) findViewById(R.id.text_price_range);
        mTextTips = (TextView) findViewById(R.id.text_tips);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group_pay_type);
        mFormContainer = (LinearLayout) findViewById(R.id.form_item_container);
        mOldPriceContainer = findViewById(R.id.old_container);
        mPayTypeContainer = findViewById(R.id.pay_type_container);
        mTipsContainer = findViewById(R.id.tips_container);
        mTextLimit = (TextView) findViewById(R.id.text_limit);
        mDescContainer = findViewById(R.id.desc_container);
        mPriceContainer = findViewById(R.id.price_container);
        mPriceFree = findViewById(R.id.text_price_free);
        mCheckedBox = (CheckBox)findViewById(R.id.checkbox);
        mTextAgree = (TextView) findViewById(R.id.text_agreement);
        // The DIN typeface is applied only when it was loaded.
        if (Constants.FONTS_TYPE_DIN != null) {
            FontsManager.changeFonts(mTextTotal, Constants.FONTS_TYPE_DIN);
            FontsManager.changeFonts(mTextNum, Constants.FONTS_TYPE_DIN);
        }
    }

    /**
     * Fills the form from mTicket and the saved buyer details, then builds the per-ticket form
     * rows and the payment choices. It runs once from onCreate, so nothing is cleared first.
     */
    public void onInitData() {
        mEditName.setText(UserPreferenceHelper.getNameForPayTickets());
        mEditPhone.setText(UserPreferenceHelper.getPhoneForPayTickets());
        mTextAgree.setText(Html.fromHtml(String.format("<u>%s</u>", getResources().getString(R.string.agreement))));
        mTextNum.setText(String.valueOf(ticket_num));
        // Accepting the agreement dialog ticks the checkbox that onClick requires before paying.
        // Cancelling leaves the checkbox unchanged.
        mAgreeDialog = new ShowWebDialog(this, ApiManageHelper.AGREEMENT_URL);
        mAgreeDialog.setOnDialogListener(new ShowWebDialog.DialogListener() {
            @Override
            public void onCancelClick(View view) {

            }

            @Override
            public void onOkClick(View view) {
                mCheckedBox.setChecked(true);
            }
        });

        mTextOrderTitle.setText(mTicket.title);
        // Prices arrive as strings in hundredths, so a price of "1990" is formatted from 19.9.
        mTextOrderPrice.setText(MathUtils.formatPrice(Double.parseDouble(mTicket.price) / 100));
        // The conditions >= 0 and <= 0 hold together only for zero. A free ticket hides the price
        // row, and any other price hides the free label.
        if(Double.parseDouble(mTicket.price)>=0 && Double.parseDouble(mTicket.price) <=0){
            mPriceContainer.setVisibility(View.GONE);
        }else{
            mPriceFree.setVisibility(View.GONE);
        }

        // The old price row appears only for a discount, for example price 1500 against
        // originalPrice 2000. An equal or lower original price hides it.
        if (Double.parseDouble(mTicket.price) < Double.parseDouble(mTicket.originalPrice)) {
            mOldPriceContainer.setVisibility(View.VISIBLE);
            mTextOrderOldPrice.setText(MathUtils.formatPrice(Double.parseDouble(mTicket.originalPrice)/100));
        } else {
            mOldPriceContainer.setVisibility(View.GONE);
        }
        if (mTicket.notice != null && !mTicket.notice.isEmpty()) {
            mTextTips.setText(mTicket.notice);
        } else {
            mTipsContainer.setVisibility(View.GONE);
        }
        // The remaining count is shown only when three or fewer tickets are left: a balance of 2
        // shows the line, a balance of 4 hides it. The per-person limit is added only when
        // singleLimited is set.
        if (Integer.parseInt(mTicket.ticketBalance)<=3) {
            if (mTicket.singleLimited) {
                mTextLimit.setText(String.format("剩余%s张，每人限购%s张", mTicket.ticketBalance, mTicket.singleLimit));
            } else {
                mTextLimit.setText(String.format("剩余%s张", mTicket.ticketBalance));
            }
        } else {
            mTextLimit.setVisibility(View.GONE);
        }
        if (mTicket.description != null && !mTicket.description.isEmpty()) {
            mTextOrderDesc.setText(mTicket.description);
        } else {
            mTextOrderDesc.setVisibility(View.GONE);
        }
        // The description block stays visible if either the limit line or the description is
        // showing.
        if(mTextLimit.getVisibility()== android.view.View.GONE && mTextOrderDesc.getVisibility() == android.view.View.GONE){
            mDescContainer.setVisibility(View.GONE);
        }else{
            mDescContainer.setVisibility(View.VISIBLE);
        }
        // Half alpha marks the add button as unusable from the start. For example, with ticket_num
        // at 1 this happens when the balance is 1, the per-person limit is 1, or the ticket is
        // sold out or inactive.
        if(ticket_num >=Integer.parseInt(mTicket.ticketBalance) || mTicket.isSoldOut || !mTicket.isActive || mTicket.singleLimited && (ticket_num >= Integer.parseInt(mTicket.singleLimit))){
            mBtnAdd.setAlpha(0.5f);
        }

        mFormItems = mTicket.ticketFormItems;
        if (mFormItems != null && mFormItems.size() > 0) {
            mEditList = new ArrayList<EditText>(mFormItems.size());
            // The outer index walks positions 0..size-1, and the inner loop finds the items with
            // that position. Rows are therefore added in position order whatever the list order
            // is, and an item whose position falls outside that range gets no row.
            for (int i = 0; i < mFormItems.size(); i++) {
                for (TicketList.TicketFormItems data : mFormItems) {
                    if (data.position == i) {
                        View formItemView = View.inflate(this, R.layout.item_order_form, null);
                        TextView name = (TextView) formItemView.findViewById(R.id.text_name);
                        name.setText(data.label);
                        EditText content = (EditText) formItemView.findViewById(R.id.edit_content);
                        // The hint shows the item's error message, which is the same text the
                        // toast uses when its pattern fails.
                        content.setHint(data.errorMessage);
                        mEditList.add(content);
                        mFormContainer.addView(formItemView);
                    }
                }
            }
        }

        mIsFree = Double.parseDouble(mTicket.price)>=0 && Double.parseDouble(mTicket.price)<=0;
        if(!mIsFree) {
            mPayTypeContainer.setVisibility(View.VISIBLE);
            // Each payment type that is offered becomes a radio button followed by a divider line
            // in mRadioGroup.
            Iterator<PaymentType> iterator = mPayList.iterator();
            while (iterator.hasNext()) {
                final PaymentType type = iterator.next();
                Drawable drawable = null;
                switch (type.id) {
                    // Type 1 is offered only when the package com.tencent.mm is installed. The
                    // continue skips to the next type without adding a button.
                    case 1:
                        drawable = getResources().getDrawable(R.drawable.weichat);
                        if (!AndroidUtils.checkAppInstalled("com.tencent.mm")) continue;
                        else break;
                    case 2:
                        drawable = getResources().getDrawable(R.drawable.offline);
                        break;
                    case 3:
                        drawable = getResources().getDrawable(R.drawable.alipay);
                        break;
                    default:
                        // unknown payment types are not offered
                        drawable = getResources().getDrawable(R.drawable.logo);
                        continue;
                }

                // These final copies let the check listener swap drawables. setCompoundDrawables
                // uses each drawable's existing bounds, so every drawable is given its intrinsic
                // size first; without that it would draw with empty bounds.
                final Drawable d = drawable;
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                final Drawable unchosed = getResources().getDrawable(R.drawable.unchosed_circle_1);
                unchosed.setBounds(0, 0, unchosed.getIntrinsicWidth(), unchosed.getIntrinsicHeight());
                final Drawable chosed = getResources().getDrawable(R.drawable.chosed_circle_1);
                chosed.setBounds(0, 0, chosed.getIntrinsicWidth(), chosed.getIntrinsicHeight());
                final RadioButton rb = new RadioButton(this);
                rb.setText(type.description);
                rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                rb.setTextColor(getResources().getColor(R.color.gray_e5555559));
                // The default radio mark is removed. The right-hand circle drawable takes its
                // place and is swapped when the button is checked.
                rb.setButtonDrawable(null);
                rb.setBackgroundColor(getResources().getColor(R.color.white));
                rb.setCompoundDrawables(d, null, unchosed, null);
                int dp_12 = UiUtils.dpToPx(12);
                rb.setCompoundDrawablePadding(UiUtils.dpToPx(11));
                rb.setGravity(Gravity.CENTER_VERTICAL);
                // On check, the right circle switches to the chosen one and the type id is
                // recorded. Unchecking only restores the circle; the RadioGroup's next check
                // overwrites mCheckedPayWay.
                rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            rb.setCompoundDrawables(d, null, chosed, null);
                            mCheckedPayWay = type.id;
                        } else {
                            rb.setCompoundDrawables(d, null, unchosed, null);
                        }
                    }
                });
                // Each button fills the width at 50dp high, with 12dp padding on every side.
                rb.setPadding(dp_12, dp_12, dp_12, dp_12);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(50));
                rb.setLayoutParams(params);
                mRadioGroup.addView(rb);

                // A one-pixel divider. It is indented 12dp while the pay list has more entries,
                // and runs full width after the last one.
                View line = new View(this);
                line.setBackgroundColor(getResources().getColor(R.color.black));
                line.setAlpha(0.15f);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
                if(iterator.hasNext()) {
                    params1.setMargins(dp_12, 0, 0, 0);
                }else{
                    params1.setMargins(0,0,0,0);
                }
                line.setLayoutParams(params1);
                mRadioGroup.addView(line);
            }
        }else{
            mPayTypeContainer.setVisibility(View.GONE);
        }
        // The first total is the count times the unit price in whole units, for example 1 × 1990 /
        // 100 = 19.9.
        mTextTotal.setText(MathUtils.formatPrice(ticket_num * (Double.parseDouble(mTicket.price) / 100)));
    }

    public void onRegistAction() {
        mImageBackTb.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);
        mBtnReduce.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mTextAgree.setOnClickListener(this);
        // The watcher is attached after onInitData, so the setText of the starting count does not
        // pass through it.
        mTextNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text is ignored, so clearing the field keeps ticket_num at its previous
                // value.
                if (editable != null && !editable.toString().trim().isEmpty()) {
                    ticket_num = Integer.parseInt(editable.toString().trim());
                    // Each clamp branch writes the corrected value back with setText, which fires
                    // afterTextChanged again. That second pass reaches the final else, which
                    // updates the alphas and the total. The balance is checked before the
                    // per-person limit: with balance 5, typing 9 gives 5; with balance 10 and
                    // limit 2, typing 5 gives 2.
                    if (ticket_num > Integer.parseInt(mTicket.ticketBalance)) {
                        ticket_num = Integer.parseInt(mTicket.ticketBalance);
                        mTextNum.setText(String.valueOf(ticket_num));
                    } else if (mTicket.singleLimited && ticket_num > Integer.parseInt(mTicket.singleLimit)) {
                        ticket_num = Integer.parseInt(mTicket.singleLimit);
                        mTextNum.setText(String.valueOf(ticket_num));
                    } else if (ticket_num < 1) {
                        ticket_num = 1;
                        mTextNum.setText(String.valueOf(ticket_num));
                    } else {
                        // Add is dimmed once the count reaches the balance or the per-person
                        // limit, or when the ticket is sold out or inactive. Reduce is dimmed at
                        // 1.
                        if(
                                (ticket_num >=Integer.parseInt(mTicket.ticketBalance)) ||
                                mTicket.isSoldOut ||
                                !mTicket.isActive||
                                (
                                        (mTicket.singleLimited) && (ticket_num>= Integer.parseInt(mTicket.singleLimit))
                                )
                                )
                        {
                            mBtnAdd.setAlpha(0.5f);
                        }else{
                            mBtnAdd.setAlpha(1f);
                        }

                        if(ticket_num <= 1){
                            mBtnReduce.setAlpha(0.5f);
                        }else{
                            mBtnReduce.setAlpha(1f);
                        }
                        // The total is recomputed only in this branch, after the value has passed
                        // every clamp.
                        mTextTotal.setText(MathUtils.formatPrice(ticket_num * (Double.parseDouble(mTicket.price) / 100)));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back_title_tb:
                finish();
                break;
            case R.id.btn_get_tickets:
                // The analytics event is logged on every tap while a network is available, before
                // the agreement check, so taps that go no further are counted too.
                if (AndroidUtils.isNetworkConnected()) {
                    if (mTicket != null && !TextUtils.isEmpty(mTicket.activityId)) {
                        Map<String, String> map = new HashMap<>();
                        map.put("activity_id", mTicket.activityId);
                        MobclickAgent.onEvent(this, "activity_pay_tickets_click", map);
                    }
                    // Paying requires the agreement checkbox, which the agreement dialog's OK
                    // button can also set.
                    if(mCheckedBox.isChecked()) {
                        pay4Tickets();
                    }else{
                        ToastUtils.showBottomToastAtShortTime(getString(R.string.agree_it));
                    }
                } else {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                }
                break;
            case R.id.btn_reduce_num:
                // a half-transparent button is disabled
                if(mBtnReduce.getAlpha()<0.5f || mBtnReduce.getAlpha() > 0.5f) {
                    mTextNum.clearFocus();
                    mTextNum.setText(String.valueOf(--ticket_num));
                }
                break;
            case R.id.btn_add_num:
                // Same as reduce. Going past a limit is caught by the watcher's clamp branches,
                // which write the limit back.
                if(mBtnAdd.getAlpha()<0.5f || mBtnAdd.getAlpha() > 0.5f) {
                    mTextNum.clearFocus();
                    mTextNum.setText(String.valueOf(++ticket_num));
                }
                break;
            case R.id.text_agreement:
                // Opens the agreement page. Its OK button ticks mCheckedBox.
                mAgreeDialog.show();
                break;
        }
    }

    /**
     * Runs every check before stopping, so one tap can show several toasts. Only when all checks
     * pass does it build and send the order.
     */
    private void pay4Tickets() {
        Editable editName = mEditName.getText();
        Editable editPhone = mEditPhone.getText();
        boolean canNext = true;
        if (editName == null || editName.toString().isEmpty()) {
            mEditName.setHintTextColor(getResources().getColor(R.color.red_fc5e5e));
            ToastUtils.showBottomToastAtShortTime("请填写姓名");
            canNext = false;
        } else {
            // A valid name is saved for onInitData to prefill next time, even if a later check
            // fails.
            UserPreferenceHelper.setNameForPayTickets(mEditName.getText().toString().trim());
        }

        // The phone is checked on the raw text and saved trimmed.
        if (editPhone == null || !MathUtils.isPhoneNum(editPhone.toString())) {
            mEditPhone.setHintTextColor(getResources().getColor(R.color.red_fc5e5e));
            mEditPhone.setHint(getResources().getString(R.string.login_error_info_no_phone));
            ToastUtils.showBottomToastAtShortTime(getResources().getString(R.string.login_error_info_no_phone));
            canNext = false;
        } else {
            UserPreferenceHelper.setPhoneForPayTickets(mEditPhone.getText().toString().trim());
        }

        if (mEditList != null && mEditList.size() > 0) {
            Iterator<TicketList.TicketFormItems> iterator = mTicket.ticketFormItems.iterator();
            while (iterator.hasNext()) {
                TicketList.TicketFormItems formItem = iterator.next();
                // Only items whose required value is 1 are checked. Matcher.matches needs the
                // whole trimmed text to fit preg, not just a part of it.
                if(formItem.required==1) {
                    EditText editText = mEditList.get(formItem.position);
                    if (editText.getText() != null) {
                        Pattern p = Pattern.compile(formItem.preg);
                        Matcher m = p.matcher(editText.getText().toString().trim());
                        if (!m.matches()) {
                            ToastUtils.showBottomToastAtShortTime(formItem.errorMessage);
                            canNext = false;
                        }
                    } else {
                        editText.setHint(formItem.errorMessage);
                        canNext = false;
                    }
                }
            }
        }

        if(!mIsFree) {
            // A value of -1 means no radio button is checked.
            if (mRadioGroup.getCheckedRadioButtonId() == -1) {
                ToastUtils.showBottomToastAtShortTime(getResources().getString(R.string.select_pay_type));
                canNext = false;
            }
        }else{
            // Free orders skip the payment choice and send type id 2.
            mCheckedPayWay = 2;
        }

        if (!canNext) {
            return;
        } else {
            startProgress();
            // The request is built first but sent only for a logged-in user. Otherwise the
            // progress stops and the login screen opens, and nothing here resends the request
            // afterwards.
            UrlBuilder chargesBuilder = new UrlBuilder(ApiManageHelper.POST_CHARGES);
            HttpRequest<PayCharge> chargeRequest = new HttpRequest(chargesBuilder.builder(), "POST", PayCharge.class, new BaseErrorListener(), new HttpRequest.ResponseListener<String>() {

                @Override
                public void onResponse(String o, int pagerCount) {
                    try {
                        // The charge is passed on as its JSON text. order_id and getOrderStatusUrl
                        // are kept for onActivityResult, and request code 222 ties the payment
                        // result back to this screen. A missing key throws JSONException and only
                        // a toast is shown.
                        JSONObject jsonObject = JSONObjectInstrumentation.init(o);
                        charge = jsonObject.get("charge").toString();
                        mOrderId = jsonObject.getString("order_id");
                        mOrderStatusUrl = jsonObject.getString("getOrderStatusUrl");
                        Intent intent = new Intent(OrderDetailsActivity.this, PaymentActivity.class);
                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
                        startActivityForResult(intent, 222);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showBottomToastAtShortTime("支付未完成");
                    }
                }
            });
            if (UserPreferenceHelper.needLogin()) {
                stopProgress();
                LoginActivity.invoke(OrderDetailsActivity.this);
            } else {
                Map<String, String> map = new HashMap<>();
                // custom_field maps each item id to its trimmed text, but only for fields whose
                // text fully matches preg. Optional fields that don't match are left out rather
                // than rejected.
                if (mEditList != null && mEditList.size() > 0) {
                    Iterator<TicketList.TicketFormItems> iterator = mTicket.ticketFormItems.iterator();
                    while (iterator.hasNext()) {
                        TicketList.TicketFormItems formItem = iterator.next();
                        EditText editText = mEditList.get(formItem.position);
                        if (editText.getText() == null || editText.getText().toString().trim().matches(formItem.preg)) {
                            map.put(String.valueOf(formItem.id), editText.getText().toString().trim());
                        }
                    }
                }
                orderBean = new OrderBean();
                orderBean.custom_field = map;
                orderBean.name = mEditName.getText().toString().trim();
                orderBean.telephone = mEditPhone.getText().toString().trim();
                // The count is ticket_num, which an emptied field leaves at its last value.
                orderBean.num = String.valueOf(ticket_num);
                // This is the id recorded by the radio listener, or 2 for free tickets.
                orderBean.paymentTypeId = String.valueOf(mCheckedPayWay);
                orderBean.ticketId = mTicket.id;
                orderBean.user_id = UserPreferenceHelper.getUserId();
                orderBean.note = null;
                chargeRequest.setObjectBody(orderBean);
                // The completion listener stops the progress started above.
                chargeRequest.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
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
    protected void onPause() {
        // Page tracking pairs onPageStart in onResume with this onPageEnd, under the same page
        // name.
        MobclickAgent.onPageEnd("order_detail");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("order_detail");
    }

    private OrderBean orderBean;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * 处理支付结果
         */
        if (requestCode == 222 && resultCode == RESULT_OK) {
            // Reached only for payment request 222 with RESULT_OK. The outcome is read from
            // pay_result.
            String result = data.getExtras().getString("pay_result");
            data.getExtras().getString("error_msg");
            data.getExtras().getString("extra_msg");
            // For paid tickets, only a "success" result asks the server for the order status at
            // the URL from the charge response. Any other result shows a local status with success
            // set to "0".
            if(!mIsFree) {
                if ("success".equals(result)) {
                    UrlBuilder chargesBuilder = new UrlBuilder(mOrderStatusUrl);
                    HttpRequest<OrderStatus> chargeRequest = new HttpRequest(chargesBuilder.builder(), "GET", OrderStatus.class, new BaseErrorListener(), new HttpRequest.ResponseListener<OrderStatus>() {

                        @Override
                        public void onResponse(OrderStatus o, int pagerCount) {
                            OrderStatusActivity.invoke(OrderDetailsActivity.this, o, mOrderId);
                        }
                    });
                    // Without a login the status request is not sent, and the login screen opens
                    // instead.
                    if (UserPreferenceHelper.needLogin()) {
                        LoginActivity.invoke(OrderDetailsActivity.this);
                        return;
                    } else {
                        UserPreferenceHelper.authorization(chargeRequest);
                    }
                } else {
                    OrderStatus o = new OrderStatus();
                    o.success = "0";
                    o.errmsg = "支付未完成";
                    OrderStatusActivity.invoke(this, o, mOrderId);
                }
            }else{
                // Free orders show a local status with success set to "1", whatever pay_result
                // holds.
                OrderStatus o = new OrderStatus();
                o.success = "1";
                o.errmsg = "支付完成";
                OrderStatusActivity.invoke(this, o, mOrderId);
            }
        }
        // super runs for every result except the login-needed path above, which returns first.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Binds a phone number to the logged-in account: the user requests a verification code, then
 * submits phone, code and a password entered twice. Text watchers keep the get-code and save
 * buttons enabled only while the inputs are long enough. The get-code response starts a per-second
 * countdown on the button, driven by handler message 1, which onPause halts and onResume restarts.
 * The save request is a PUT carrying the bind-telephone scenario; on success the returned user is
 * stored, the phone is marked bound and the result changes from 110 to 111 before the screen
 * closes.
 */
package com.jalsatia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatia.R;
import com.jalsatia.bean.login.UserInfo;
import com.jalsatia.bean.login.VerifyInfo;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.listener.EditBaseOnFocusChangeListener;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class PhoneBindActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImageBack;
    private TextView mBtnStore;
    private TextView mBtnGetCode;
    private EditText mEditPhone;
    private EditText mEditCode;
    private EditText mEditPsw;
    private EditText mEditRePsw;

    private String mCode;
    // 剩余时间
    private int mLeftTime;

    public static void invoke(Activity context) {
        Intent intent = new Intent(context, PhoneBindActivity.class);
        context.startActivityForResult(intent, 0);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("bind_phone");
        super.onResume();
        // The countdown only moves while the screen is visible: onPause removes the pending tick
        // and this reposts it, so mLeftTime resumes where it stopped rather than catching up with
        // the time spent away.
        if (mLeftTime > 0)
            handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("bind_phone");
        super.onPause();
        if (mLeftTime > 0)
            handler.removeMessages(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind);
        onBindView();
        onInitData();
        onRegistAction();
    }

    public void onBindView() {
        mImageBack = (ImageView) findViewById(R.id.image_back);
        mBtnStore = (TextView) findViewById(R.id.btn_store);
        mBtnGetCode = (TextView) findViewById(R.id.btn_get_code);
        mEditPhone = (EditText) findViewById(R.id.edit_phone);
        mEditCode = (EditText) findViewById(R.id.edit_code);
        mEditPsw = (EditText) findViewById(R.id.edit_password);
        mEditRePsw = (EditText) findViewById(R.id.edit_re_password);
    }

    public void onInitData() {
        // Result 110 is what the caller gets if the user leaves without a successful bind; only
        // the save response switches it to 111.
        setResult(110);
    }

    public void onRegistAction() {
        mEditPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // More than 10 trimmed characters, i.e. at least 11, enables the get-code button,
                // matching the 11-character minimum used in checkInput and onClick.
                if (mEditPhone.getText() != null && mEditPhone.getText().toString().trim().length() > 10) {
                    mBtnGetCode.setEnabled(true);
                } else {
                    mBtnGetCode.setEnabled(false);
                }
                checkInput();
            }
        });
        mEditCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInput();
            }
        });
        mEditPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInput();
            }
        });
        mEditRePsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInput();
            }
        });
        mEditCode.setOnFocusChangeListener(new EditBaseOnFocusChangeListener());
        mEditPhone.setOnFocusChangeListener(new EditBaseOnFocusChangeListener());
        mEditPsw.setOnFocusChangeListener(new EditBaseOnFocusChangeListener());
        mEditRePsw.setOnFocusChangeListener(new EditBaseOnFocusChangeListener());
        mBtnStore.setOnClickListener(this);
        mBtnGetCode.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
    }

    private void checkInput() {
        // Enables save only when, after trimming, the phone has at least 11 characters and the
        // code and both passwords at least 6 each; whether the two passwords match is left to
        // onClick. For example 11 digits, a 6-digit code and passwords "abc123" and "abc124"
        // enable the button but are rejected on save.
        boolean isEnable = mEditPhone.getText() != null
                && mEditPhone.getText().toString().trim().length() >= 11
                && mEditCode.getText() != null
                && mEditCode.getText().toString().trim().length() >= 6
                && mEditPsw.getText() != null
                && mEditPsw.getText().toString().trim().length() >= 6
                && mEditRePsw.getText() != null
                && mEditRePsw.getText().toString().trim().length() >= 6;
        // Touches the button only when its state actually changes; a disabled save button is drawn
        // at half opacity.
        if (mBtnStore.isEnabled() != isEnable) {
            mBtnStore.setEnabled(isEnable);
            mBtnStore.setAlpha(isEnable ? 1.0f : 0.5f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_store://保存
                // Checks run in order: network, then phone and code length, then password length
                // and match; the first failure shows a toast and sends nothing.
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                    return;
                }
                if (mEditCode.getText() == null || mEditCode.getText().toString().trim().length() < 6 ||
                        mEditPhone.getText() == null || mEditPhone.getText().toString().trim().length() < 11) {
                    ToastUtils.showBottomToastAtShortTime("输入错误");
                    return;
                }
                // Too-short passwords and mismatched ones share the same diff_password message.
                if (mEditPsw.getText() == null || mEditPsw.getText().toString().trim().length() < 6 ||
                        mEditRePsw.getText() == null || mEditRePsw.getText().toString().trim().length() < 6 ||
                        !mEditPsw.getText().toString().trim().equals(mEditRePsw.getText().toString().trim())) {
                    ToastUtils.showBottomToastAtShortTime(R.string.diff_password);
                    return;
                }
                setResult(110);
                UrlBuilder editBuilder = new UrlBuilder(ApiManageHelper.PUT_EDIT_USERS);
                editBuilder.addParams("scenario", "bind-telephone");
                // The scenario goes in the URL while phone, code and password are added as request
                // params below; a null response leaves the screen open with the result still 110.
                HttpRequest<UserInfo> requestEdit = new HttpRequest<>(editBuilder.builder(), "PUT", UserInfo.class, new BaseErrorListener(), new HttpRequest.ResponseListener<UserInfo>() {
                    @Override
                    public void onResponse(UserInfo userInfo, int pagerCount) {
                        if (userInfo != null) {
                            ToastUtils.showBottomToastAtShortTime("绑定成功");
                            UserPreferenceHelper.login(userInfo);
                            UserPreferenceHelper.setBindingPhone(true);
                            // 111 tells the caller the bind succeeded.
                            setResult(111);
                            stopProgress();
                            finish();
                        }
                    }
                });
                requestEdit.addParams("phone_number", mEditPhone.getText().toString().trim());
                requestEdit.addParams("verify_code", mEditCode.getText().toString().trim());
                requestEdit.addParams("password", mEditPsw.getText().toString().trim());
                requestEdit.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
                    @Override
                    public void onComplete() {
                        // Hides progress when the request completes, unless the screen is already
                        // finishing, which the success path causes right after its own
                        // stopProgress call.
                        if (!isFinishing()) {
                            stopProgress();
                        }
                    }
                });
                UserPreferenceHelper.authorization(requestEdit);
                startProgress();
                break;
            case R.id.btn_get_code: // 点击获取验证码,开始倒计时
                UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_PHONE_VERIFY_CODE);
                urlBuilder.addParams("scenario", "bind-telephone");
                HttpRequest<VerifyInfo> requestCode = new HttpRequest<>(urlBuilder.builder(), "POST", VerifyInfo.class, new BaseErrorListener(), new HttpRequest.ResponseListener<VerifyInfo>() {
                    @Override
                    public void onResponse(VerifyInfo verifyInfo, int pagerCount) {
                        // rateLimitSeconds seeds the countdown and is shown at once with a
                        // post-decrement, e.g. 60 is displayed while mLeftTime becomes 59.
                        // Removing message 1 before posting keeps a second tap from running two
                        // countdowns at once.
                        mLeftTime = verifyInfo.rateLimitSeconds;
                        mBtnGetCode.setText(String.format(getResources().getString(R.string.btn_get_verification_code_time), mLeftTime--));
                        mCode = verifyInfo.verifyCodeTtl;
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                });
                // Only the phone number is sent with the code request; the button is enabled only
                // at 11 or more characters, so the number is at least that long here.
                requestCode.addParams("phone_number", mEditPhone.getText().toString().trim());
                UserPreferenceHelper.authorization(requestCode);
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each tick shows the current value and then decrements it. Tracing
                    // rateLimitSeconds = 3: the response shows 3, the next two ticks show 2 and 1,
                    // and the tick after that finds 0, shows the re-get text and does not repost.
                    if (mLeftTime <= 0) {
                        mBtnGetCode.setText(getResources().getString(R.string.btn_re_get_code));
                        removeMessages(1);
                    } else {
                        mBtnGetCode.setText(String.format(getResources().getString(R.string.btn_get_verification_code_time),
                                mLeftTime--));
                        sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }
    };

}

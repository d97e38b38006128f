/*
 * Lets a user set a new password using the phone number and verification code handed in through
 * the launching Intent. Both password fields must hold at least six trimmed characters to enable
 * the reset control, and on submit they must match before a POST to the reset-password endpoint is
 * sent with the phone number, code and new password. A successful response stores the returned
 * login data, sets result 111 and closes; closing through the finish icon reports 112, and leaving
 * through back keeps the 110 set at start. A layout-change listener on the root view compares the
 * visible window height with the screen height. It animates the header closed when the keyboard
 * appears while a password field has focus, and opens it again when the keyboard goes away.
 */
package com.jalsatia.ui.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsatia.R;
import com.jalsatia.bean.login.LoginInfo;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.listener.EditBaseOnFocusChangeListener;
import com.jalsatia.utils.AnimUtils;
import com.jalsatia.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 忘记密码页.
 */
public class ForgetPswActivity extends BaseActivity implements View.OnClickListener , View.OnLayoutChangeListener{

    private View mImageBack;
    private EditText mEditPsw;
    private EditText mEditRePsw;
    private TextView mBtnResetPsw;
    private View mFinishLogin;

    /**
     * Phone number and verification code read from the Intent extras in onCreate and sent
     * unchanged with the reset request.
     */
    private String mPhoneNum;
    private String mCode;
    private View mRootContainer;
    private View mRelativeHead;
    /**
     * True while a header animation runs; it blocks further layout-driven animations until
     * mAnimListener clears it.
     */
    private boolean isAnim = false;
    /**
     * Expanded header height, measured once in onBindView and used as the start or end value of
     * both header animations.
     */
    private int mHeight;
    /**
     * Shared by both password fields, so it holds the value from whichever field's focus event
     * fired last.
     */
    private boolean isFocus;
    /**
     * Records whether the header is currently collapsed for the keyboard, so each direction
     * animates only once per keyboard show or hide.
     */
    private boolean isInput = false;

    private Animator.AnimatorListener mAnimListener;

    /**
     * Started with request code 0; the two extras supply the phone number and code sent with the
     * reset request.
     */
    public static void invokeForResult(Activity context, String phoneNum, String code) {
        Intent intent = new Intent(context, ForgetPswActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("code", code);
        context.startActivityForResult(intent, 0);
    }

    @Override
    protected void onPause() {
        //友盟自定页面
        MobclickAgent.onPageEnd("modify_password");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟自定页面
        MobclickAgent.onPageStart("modify_password");
    }

    @Override
    public int getStatusBgColor() {
        // Gives the base class a transparent status-bar background.
        return getResources().getColor(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout is inflated; they are used only when the reset is
        // submitted.
        mPhoneNum = getIntent().getStringExtra("phoneNum");
        mCode = getIntent().getStringExtra("code");
        setContentView(R.layout.activity_forget_psw);
        onBindView();
        onInitData();
        onRegistAction();
    }


    public void onBindView() {
        mRootContainer = findViewById(R.id.root_container);
        mImageBack = findViewById(R.id.image_back);
        mEditPsw = (EditText) findViewById(R.id.edit_password);
        mEditRePsw = (EditText) findViewById(R.id.edit_re_password);
        mBtnResetPsw = (TextView) findViewById(R.id.btn_reset_psw);
        mFinishLogin = findViewById(R.id.image_finish);
        mRelativeHead = findViewById(R.id.relative_head);
        // measure(0, 0) passes unspecified measure specs, so the header reports its natural height
        // before any layout pass; the zero check keeps the first measured value.
        if (mHeight == 0) {
            mRelativeHead.measure(0, 0);
            mHeight = mRelativeHead.getMeasuredHeight();
        }
    }

    public void onInitData() {
        // Default result 110, which the caller receives when the user leaves by back without
        // completing the reset.
        setResult(110);
        mAnimListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Clearing isAnim here lets onLayoutChange react again once the header has
                // settled; text_t is redrawn after the header size change.
                isAnim = false;
                findViewById(R.id.text_t).invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in onRegistAction so layout changes after destruction no
        // longer reach this activity.
        mRootContainer.removeOnLayoutChangeListener(this);
        super.onDestroy();
    }

    public void onRegistAction() {
        mRootContainer.addOnLayoutChangeListener(this);
        // Only the two new-password fields are watched; an edit to either one rechecks both.
        mEditRePsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkInput();
            }
        });

        mEditPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkInput();
            }
        });

        // These subclasses keep the base focus behavior and also record focus in isFocus, which
        // onLayoutChange requires before collapsing the header.
        mEditPsw.setOnFocusChangeListener(new EditBaseOnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                isFocus = hasFocus;
            }
        });
        mEditRePsw.setOnFocusChangeListener(new EditBaseOnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                isFocus = hasFocus;
            }
        });

        mImageBack.setOnClickListener(this);
        mBtnResetPsw.setOnClickListener(this);
        mFinishLogin.setOnClickListener(this);
    }

    private void checkInput() {
        boolean flag = true;
        // Example: "abc12" (five characters) in either field keeps the control disabled, while six
        // or more trimmed characters in both fields enable it.
        if (mEditRePsw.getText() == null || mEditRePsw.getText().toString().trim().length() < 6 || mEditPsw.getText() == null || mEditPsw.getText().toString().trim().length() < 6) {
            flag = false;
        }
        // Updates the control only when validity changes; disabled shows at half opacity.
        if (mBtnResetPsw.isEnabled() != flag) {
            mBtnResetPsw.setEnabled(flag);
            mBtnResetPsw.setAlpha(flag ? 1.0f : 0.5f);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_finish:
                // Result 112 tells the caller the user left through the finish icon rather than
                // back, which keeps 110.
                setResult(112);
                finish();
                break;
            case R.id.btn_reset_psw:
                // No connectivity check runs before this; the fields are compared after trimming,
                // and the trimmed value is what gets sent.
                if (mEditPsw.getText() != null && mEditRePsw.getText() != null && mEditRePsw.getText().toString().trim().equals(mEditPsw.getText().toString().trim())) {
                    startProgress();

                    final UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_RESET_PASSWORD);
                    urlBuilder.addParams("subVersion", "0.2").addParams("scenario", "phone_number");
                    // The response carries full login data, which is saved as the current
                    // authorization before the screen closes with result 111.
                    final HttpRequest<LoginInfo> requestLogin = new HttpRequest<>(urlBuilder.builder(), "POST", LoginInfo.class, new BaseErrorListener(), new HttpRequest.ResponseListener<LoginInfo>() {
                        @Override
                        public void onResponse(LoginInfo logininfo, int i) {
                            UserPreferenceHelper.setAuthorizationData(logininfo);
                            ToastUtils.showBottomToastAtShortTime(R.string.reset_psw_ok);
                            setResult(111);
                            finish();
                        }
                    });
                    requestLogin.addParams("phone_number", mPhoneNum);
                    requestLogin.addParams("verify_code", mCode);
                    requestLogin.addParams("password", mEditPsw.getText().toString().trim());
                    // executeRequest is chained after this listener is set, so the request goes
                    // out only once all parameters and the progress-stopping listener are in
                    // place.
                    requestLogin.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
                        @Override
                        public void onComplete() {
                            stopProgress();
                        }
                    }).executeRequest();
                } else {
                    ToastUtils.showBottomToastAtShortTime(R.string.diff_password);
                }
                break;
        }
    }

    // Collapses the header while the soft keyboard is shown and expands it again when hidden
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Layout changes that arrive while an animation is running are ignored, so the header
        // never starts a second animation partway through.
        if (!isAnim) {
            Rect r = new Rect();
            mRootContainer.getWindowVisibleDisplayFrame(r);
            int screenHeight = mRootContainer.getRootView().getHeight();
            // This is the screen height hidden from the visible frame. Example: a root height of
            // 1920 with a visible frame from 0 to 1000 gives 920, which is above 1920 / 4 = 480,
            // so the keyboard is treated as open; a visible frame of the full 1920 gives 0.
            int offsetHeight = screenHeight - (r.bottom - r.top);
            if (offsetHeight > screenHeight / 4 && isFocus && !isInput) {
                // The header collapses only when a password field has focus and is not already
                // collapsed; 200 is the duration passed to AnimUtils.
                isInput = true;
                isAnim = true;
                AnimUtils.startViewAnim(mRelativeHead, mHeight, 0, 200, mAnimListener);
            } else if (offsetHeight <= screenHeight / 4 && isInput) {
                // The header expands back to mHeight once the hidden area falls to a quarter of
                // the screen or less, whatever the focus state.
                isInput = false;
                isAnim = true;
                AnimUtils.startViewAnim(mRelativeHead, 0, mHeight, 200, mAnimListener);
            }
        }
    }
}

/*
 * Collects a phone number and a six-character SMS code, asks the server to send that code, then
 * passes both to ForgetPswActivity and relays its outcome to the caller through result codes. A
 * Handler counts mLeftTime down once a second on message 1. A successful code response starts the
 * count, and onPause and onResume stop and restart it. Text watchers enable the get-code and next
 * buttons by input length. A layout listener collapses or restores the header with an animation as
 * the soft keyboard shows or hides, and isInput and isAnim keep a second run from starting.
 */
package com.jalsatia.ui.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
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
import com.jalsatia.bean.login.VerifyInfo;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.listener.EditBaseOnFocusChangeListener;
import com.jalsatia.utils.AnimUtils;
import com.jalsatia.utils.ToastUtils;

public class PhoneVerificationActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener {
    private ImageView mImageBack;
    private View mBtnFinish;
    private View mRootContainer;
    private View mRelativeHead;
    private TextView mBtnNext;
    private TextView mBtnGetCode;
    private EditText mEditPhone;
    private EditText mEditCode;
    private String mPhoneNum;
    /**
     * Seconds left on the resend countdown; onPause and onResume only stop or restart ticks while
     * this is above 0.
     */
    private int mLeftTime;
    private String mCode;
    private Animator.AnimatorListener mAnimListener;
    /**
     * Message 1 is one countdown tick: it shows mLeftTime, decrements it after use and schedules
     * the next tick. For example, a response with 3 shows 3, then the ticks show 2 and 1, and the
     * tick after that shows the re-get text.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // Dropping queued ticks here ends the countdown until the next code response
                    // starts it again.
                    if (mLeftTime <= 0) {
                        mBtnGetCode.setText(getResources().getString(R.string.btn_re_get_code));
                        removeMessages(1);
                    } else {
                        mBtnGetCode.setText(String.format(
                                getResources().getString(R.string.btn_get_verification_code_time), mLeftTime--));
                        sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }

    };
    /**
     * Natural height of the header, used as the expanded size when the header animates back after
     * the keyboard hides.
     */
    private int mHeight;

    /**
     * Started for a result with request code 0, so the caller sees this screen's default cancel
     * result or a code relayed from ForgetPswActivity.
     */
    public static void invoke(Activity context, String phoneNum) {
        Intent intent = new Intent(context, PhoneVerificationActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        context.startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked: 111 from the next screen becomes RESULT_OK and 112
        // becomes 1, the same code as the finish button, while 0 keeps this screen open for
        // another try.
        switch (resultCode) {
            case 0:
                break;
            case 111:
                setResult(RESULT_OK);
                finish();
                break;
            case 112:
                setResult(1);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts a countdown that onPause stopped; the remaining seconds stayed in mLeftTime.
        if (mLeftTime > 0) {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    public int getStatusBgColor() {
        return getResources().getColor(android.R.color.transparent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLeftTime > 0) {
            // Stops ticks while the screen is hidden, so the countdown does not advance in the
            // background.
            handler.removeMessages(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verification);
        mPhoneNum = getIntent().getStringExtra("phoneNum");
        onBindView();
        onInitData();
        onRegistAction();
    }

    public void onBindView() {
        mRootContainer = findViewById(R.id.root_container);
        mImageBack = (ImageView) findViewById(R.id.image_back);
        mBtnNext = (TextView) findViewById(R.id.btn_next_step);
        mBtnGetCode = (TextView) findViewById(R.id.btn_get_code);
        mEditPhone = (EditText) findViewById(R.id.edit_phone);
        mEditCode = (EditText) findViewById(R.id.edit_code);
        mBtnFinish = findViewById(R.id.image_finish);
        mRelativeHead = findViewById(R.id.relative_head);
    }

    public void onInitData() {
        // Leaving through back or the back image reports RESULT_CANCELED unless a later call
        // overwrites it.
        setResult(RESULT_CANCELED);
        // A number passed in with more than 10 trimmed characters enables get-code at once, the
        // same bound the phone watcher uses.
        if (null != mPhoneNum && mPhoneNum.trim().length() > 10) {
            mEditPhone.setText(mPhoneNum);
            mBtnGetCode.setEnabled(true);
        }

        // Passing 0 for both specs measures with UNSPECIFIED, giving the header's natural height
        // before the first layout pass.
        mRelativeHead.measure(0, 0);
        mHeight = mRelativeHead.getMeasuredHeight();

        mAnimListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing isAnim lets onLayoutChange react again, and the text_t view is redrawn
                // after the header's size change.
                isAnim = false;
                findViewById(R.id.text_t).invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
    }

    public void onRegistAction() {
        mRootContainer.addOnLayoutChangeListener(this);
        mEditPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Get-code needs more than 10 trimmed characters, that is at least 11, matching
                // the phone bound in checkInput.
                if (null != mEditPhone.getText() && mEditPhone.getText().toString().trim().length() > 10) {
                    mBtnGetCode.setEnabled(true);
                } else {
                    mBtnGetCode.setEnabled(false);
                }
                // The next button is re-evaluated after every edit of either field.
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

        mEditCode.setOnFocusChangeListener(new EditBaseOnFocusChangeListener());
        mEditPhone.setOnFocusChangeListener(new EditBaseOnFocusChangeListener());
        mBtnNext.setOnClickListener(this);
        mBtnGetCode.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
        mBtnFinish.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        mRootContainer.removeOnLayoutChangeListener(this);
        super.onDestroy();
    }

    /**
     * Enables next only when the phone has at least 11 trimmed characters and the code at least 6;
     * an 11-digit phone with a 5-digit code leaves it disabled. setEnabled is called only when the
     * state actually changes.
     */
    private void checkInput() {
        boolean flag = true;
        if (mEditPhone.getText() == null || mEditPhone.getText().toString().trim().length() < 11) {
            flag = false;
        } else if (mEditCode.getText() == null || mEditCode.getText().toString().trim().length() < 6) {
            flag = false;
        }

        if (mBtnNext.isEnabled() != flag) {
            mBtnNext.setEnabled(flag);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_finish:
                setResult(1);
                finish();
                break;
            case R.id.btn_get_code:
                // The request carries the forget-password scenario in the URL and adds the phone
                // number as a request parameter before it runs.
                UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_PHONE_VERIFY_CODE);
                urlBuilder.addParams("scenario", "forget-password");
                HttpRequest<VerifyInfo> requestLogin = new HttpRequest<VerifyInfo>(urlBuilder.builder(),
                        "POST", VerifyInfo.class, new BaseErrorListener(),
                        new HttpRequest.ResponseListener<VerifyInfo>() {
                            @Override
                            public void onResponse(VerifyInfo verifyInfo, int pagerCount) {
                                // The rate limit starts the countdown; this line shows the first
                                // value and decrements it, so the handler's first tick shows one
                                // less.
                                mLeftTime = verifyInfo.rateLimitSeconds;
                                mBtnGetCode.setText(String.format(
                                        getResources().getString(R.string.btn_get_verification_code_time), mLeftTime--));
                                mCode = verifyInfo.verifyCodeTtl;
                                // Pending ticks are removed before scheduling, so a second request
                                // does not run two countdowns at once.
                                handler.removeMessages(1);
                                handler.sendEmptyMessageDelayed(1, 1000);
                            }
                        });
                requestLogin.addParams("phone_number", mEditPhone.getText().toString().trim());
                requestLogin.executeRequest();
                break;
            case R.id.btn_next_step:
                // Repeats the bounds from checkInput and shows an error toast instead of moving on
                // when they fail.
                if (null == mEditCode.getText() || mEditCode.getText().toString().trim().length() < 6
                        || null == mEditPhone.getText() || mEditPhone.getText().toString().trim().length() < 11) {
                    ToastUtils.showBottomToastAtShortTime("输入错误");
                } else {
                    ForgetPswActivity.invokeForResult(this, mEditPhone.getText().toString().trim(),
                            mEditCode.getText().toString().trim());
                }
                break;
        }
    }

    /**
     * isInput is true while the header is collapsed for the keyboard; isAnim blocks layout
     * handling until the current animation ends.
     */
    private boolean isInput = false;
    private boolean isAnim = false;

    // Collapses the header while the soft keyboard covers more than a quarter of the screen
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (!isAnim) {
            Rect r = new Rect();
            mRootContainer.getWindowVisibleDisplayFrame(r);
            int screenHeight = mRootContainer.getRootView()
                    .getHeight();
            // offsetHeight is the part of the root view outside the visible frame. On a 1920-pixel
            // screen with 1000 visible, it is 920, which is above 480 and counts as the keyboard
            // shown.
            int offsetHeight = screenHeight - (r.bottom - r.top);
            // Collapses only if one of the two fields has focus and the header is not already
            // collapsed.
            if (offsetHeight > screenHeight / 4 && (mEditCode.hasFocus() || mEditPhone.hasFocus()) && !isInput) {
                isInput = true;
                isAnim = true;
                AnimUtils.startViewAnim(mRelativeHead, mHeight, 0, 200, mAnimListener);
            } else if (offsetHeight <= screenHeight / 4 && isInput) {
                isInput = false;
                isAnim = true;
                AnimUtils.startViewAnim(mRelativeHead, 0, mHeight, 200, mAnimListener);
            }
        }
    }

}

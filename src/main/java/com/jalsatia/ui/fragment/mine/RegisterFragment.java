/*
 * Runs a phone-number sign-up form. It requests an SMS verification code, counts down the resend
 * delay on the code button, re-validates the fields after each edit and posts the registration.
 * After a successful registration it stores the returned login data, sets result code 111 and, if
 * a local avatar file is stored, uploads it to Qiniu and saves the uploaded key as the profile
 * avatar. The countdown handler shares mLeftTime with the code response and the lifecycle methods:
 * onPause drops the pending tick and onResume schedules it again, so the count does not go down
 * while the fragment is paused. The focus listeners report each focused field to the hosting
 * LoginActivity.
 */
package com.jalsatia.ui.fragment.mine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.bean.login.LoginInfo;
import com.jalsatia.bean.login.UserInfo;
import com.jalsatia.bean.login.VerifyInfo;
import com.jalsatia.bean.others.QiNiuToken;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.LoginActivity;
import com.jalsatia.ui.listener.EditBaseOnFocusChangeListener;
import com.jalsatia.utils.ToastUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment implements View.OnClickListener {
    private View mRootView;
    private EditText mEditNickname;
    private EditText mEditPassword;
    private EditText mEditCode;
    private Button mBtnReg;
    private EditText mEditPhone;
    private TextView mBtnGetCode;
    /**
     * Seconds left before a new code can be requested. Each display post-decrements it. For
     * example, with rateLimitSeconds 60, the response shows 60 and stores 59. Each tick then shows
     * the next lower value, and when it shows 1 it stores 0. The next tick shows the re-get label,
     * about 60 seconds after the first display.
     */
    private int mLeftTime = 0;
    private String mCode;
    /**
     * Set only when the host activity is a LoginActivity. The focus listeners below call it
     * without a null check, so this fragment expects that host.
     */
    private LoginActivity mLoginActivity;
    // counts down the verification code resend timer once per second
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // At zero the button shows the re-get label and no further tick is scheduled,
                    // which ends the countdown.
                    if (mLeftTime <= 0) {
                        mBtnGetCode.setText(getResources().getString(R.string.btn_re_get_code));
                        removeMessages(1);
                    } else {

                        // The button shows the current value and then counts it down, and one tick
                        // is scheduled per second while time remains.
                        mBtnGetCode.setText(String.format(getResources().getString(R.string.btn_get_verification_code_time), mLeftTime--));
                        sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = View.inflate(getActivity(),
                R.layout.fragment_regist, null);

        onBindView();
        onInitData();
        regListener();

        return mRootView;
    }

    private void onBindView() {
        mEditPhone = (EditText) mRootView.findViewById(R.id.edit_phone);
        mEditNickname = (EditText) mRootView.findViewById(R.id.edit_nickname);
        mEditPassword = (EditText) mRootView.findViewById(R.id.edit_password);
        mEditCode = (EditText) mRootView.findViewById(R.id.edit_code);
        mBtnReg = (Button) mRootView.findViewById(R.id.btn_register);
        mBtnGetCode = (TextView) mRootView.findViewById(R.id.btn_get_code);
        if (getActivity() instanceof LoginActivity) {
            mLoginActivity = (LoginActivity) getActivity();
        }
    }

    private void onInitData() {

    }

    private void regListener() {
        // All four fields re-run checkInput after every change, so the enabled state of the code
        // and register buttons follows the current input.
        mEditPhone.addTextChangedListener(new TextWatcher() {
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
        mEditNickname.addTextChangedListener(new TextWatcher() {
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
        mEditPassword.addTextChangedListener(new TextWatcher() {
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
        // Every focus change, whether gained or lost, passes the field to
        // LoginActivity.setFocusEdit.
        mEditCode.setOnFocusChangeListener(new EditBaseOnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                mLoginActivity.setFocusEdit(mEditCode);
            }
        });
        mEditNickname.setOnFocusChangeListener(new EditBaseOnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                mLoginActivity.setFocusEdit(mEditNickname);
            }
        });
        mEditPassword.setOnFocusChangeListener(new EditBaseOnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                mLoginActivity.setFocusEdit(mEditPassword);
            }
        });
        mEditPhone.setOnFocusChangeListener(new EditBaseOnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                mLoginActivity.setFocusEdit(mEditPhone);
            }
        });
        mBtnGetCode.setOnClickListener(this);
        mBtnReg.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the countdown from the remaining value after a pause.
        if (mLeftTime > 0) {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the pending tick so the countdown cannot touch the views while the fragment is
        // paused.
        if (mLeftTime > 0) {
            handler.removeMessages(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                // The code request uses the signup scenario and sends the trimmed phone number.
                // checkInput enables this button only once the phone has at least 11 characters.
                UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_PHONE_VERIFY_CODE);
                urlBuilder.addParams("scenario", "signup");
                HttpRequest<VerifyInfo> requestGetCode = new HttpRequest<>(getActivity(), urlBuilder.builder(), "POST", VerifyInfo.class, new BaseErrorListener(), new HttpRequest.ResponseListener<VerifyInfo>() {
                    @Override
                    public void onResponse(VerifyInfo verifyInfo, int pagerCount) {
                        // A fragment that has left its screen starts no countdown.
                        if (getActivity() == null) {
                            return;
                        }
                        // The server's rateLimitSeconds starts the countdown. The first value is
                        // shown at once, and the handler shows the rest.
                        mLeftTime = verifyInfo.rateLimitSeconds;
                        mBtnGetCode.setText(String.format(getResources().getString(R.string.btn_get_verification_code_time), mLeftTime--));
                        mCode = verifyInfo.verifyCodeTtl;
                        // Removing pending ticks before scheduling one keeps a second press during
                        // a countdown from running two ticks per second.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                });
                requestGetCode.addParams("phone_number", mEditPhone.getText().toString().trim());
                requestGetCode.executeRequest();
                break;
            case R.id.btn_register:
                // The fields are re-checked on submit, and invalid input only shows an error
                // toast.
                if (!checkInput()) {
                    ToastUtils.showBottomToastAtShortTime(R.string.error_input);
                } else {

                    UrlBuilder urlBuilderReg = new UrlBuilder(ApiManageHelper.POST_USERS);
                    urlBuilderReg.addParams("scenario", "phone_number");
                    HttpRequest<LoginInfo> requestReg = new HttpRequest<>(getActivity(), urlBuilderReg.builder(), "POST", LoginInfo.class, new BaseErrorListener(), new HttpRequest.ResponseListener<LoginInfo>() {
                        @Override
                        public void onResponse(LoginInfo loginInfo, int pagerCount) {
                            // Records the 001_register analytics event before anything else runs
                            // on success.
                            MobclickAgent.onEventValue(JalsaTiaApplication.getInstance(), "001_register", null, 0);
                            //注册成功后更新本地的token
                            UserPreferenceHelper.setAuthorizationData(loginInfo);
                            ToastUtils.showBottomToastAtShortTime(R.string.regist_success);
                            // The token is stored even when the fragment has left its activity. In
                            // that case no result is set and no avatar upload starts.
                            if (getActivity() != null) {
                                // The calling activity receives result code 111 after this
                                // activity finishes.
                                getActivity().setResult(111);

                                // The upload keeps its own reference to the activity, and each of
                                // its end paths calls finish on that activity again.
                                upDateHead(loginInfo.accessToken, getActivity());
                                getActivity().finish();
                            }
                        }
                    });
                    requestReg.addParams("phone_number", mEditPhone.getText().toString().trim());
                    requestReg.addParams("nickname", mEditNickname.getText().toString().trim());
                    requestReg.addParams("verify_code", mEditCode.getText().toString().trim());
                    requestReg.addParams("password", mEditPassword.getText().toString().trim());
                    requestReg.executeRequest();
                }
                break;
        }
    }

    private void upDateHead(final String accessToken, final Activity activity) {
        // Nothing happens unless a local header path is stored and points to an existing regular
        // file.
        String headPath = UserPreferenceHelper.getLocalHeader();
        if (headPath != null) {
            final File data = new File(headPath);
            if (data.isFile() && data.exists()) {
                // Step one asks for an upload token using the new access token as a request
                // parameter. A null response or token finishes the activity and stops the chain.
                HttpRequest<QiNiuToken> qiNiuTokenHttpRequest = new HttpRequest<>(activity, ApiManageHelper.POST_QINIU, "POST", QiNiuToken.class, new BaseErrorListener(), new HttpRequest.ResponseListener<QiNiuToken>() {
                    @Override
                    public void onResponse(QiNiuToken qiNiuToken, int pagerCount) {
                        if (qiNiuToken == null || qiNiuToken.token == null) {
                            activity.finish();
                            return;
                        }

                        UploadManager uploadManager = new UploadManager(ApiManageHelper.qiniuConfig());
                        // A null key leaves the stored key to the upload service. The key it
                        // assigned is read back from the response JSON.
                        String key = null;
                        String token = qiNiuToken.token;
                        uploadManager.put(data, key, token, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // Each failed step finishes the activity and returns without
                                // changing the profile.
                                if (response == null) {
                                    activity.finish();
                                    return;
                                }
                                String qiniuKey = null;
                                try {
                                    qiniuKey = response.getString("key");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    activity.finish();
                                    return;
                                }
                                final String finalKey = qiniuKey;
                                UrlBuilder headUrlBuilder = new UrlBuilder(ApiManageHelper.PUT_EDIT_USERS);
                                headUrlBuilder.addParams("scenario", "avatar");
                                // Step three PUTs the uploaded key with the avatar scenario,
                                // authorized with the stored access token, and saves the returned
                                // avatar value locally before finishing.
                                new HttpRequest<UserInfo>(activity, headUrlBuilder.builder(), "PUT", UserInfo.class, new BaseErrorListener(), new HttpRequest.ResponseListener<UserInfo>() {
                                    @Override
                                    public void onResponse(UserInfo userInfo, int pagerCount) {
                                        UserPreferenceHelper.setHeaderAvatar(userInfo.avatar);
                                        activity.finish();
                                    }
                                }).addParams("avatar", finalKey)
                                        .addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()))
                                        .executeRequest();
                            }
                        }, null);
                    }
                });
                qiNiuTokenHttpRequest.addParams("access_token", accessToken);
                qiNiuTokenHttpRequest.executeRequest();
            }
        }
    }

    /**
     * Valid means a trimmed phone of at least 11 characters, a non-empty trimmed nickname and a
     * trimmed password of 6 to 12 characters. The verification code's content is not checked. For
     * example, a password of "abc12" (5 characters) leaves the form not ready.
     */
    private boolean checkInput() {
        boolean isReady = true;
        if (mEditPhone.getText() != null && mEditPhone.getText().toString().trim().length() >= 11) {
            // The code button depends only on the phone rule, so a code can be requested before
            // the other fields are filled.
            mBtnGetCode.setEnabled(true);
        } else {
            mBtnGetCode.setEnabled(false);
            isReady = false;
        }
        if ((mEditNickname.getText() == null) || (mEditNickname.getText().toString().trim().length() <= 0)) {
            isReady = false;
        }
        if ((mEditPassword.getText() == null) || (mEditPassword.getText().toString().trim().length() < 6) || (mEditPassword.getText().toString().trim().length() > 12)) {
            isReady = false;
        }
        // The register button is only changed when its state flips. Enabled shows full opacity and
        // disabled shows half opacity.
        if (mBtnReg.isEnabled() != isReady) {
            mBtnReg.setEnabled(isReady);
            mBtnReg.setAlpha(isReady ? 1.0f : 0.5f);
        }

        return isReady;
    }
}

/*
 * Lets a signed-in user change their password by entering the old password and the new one twice,
 * then posting them to the reset-password endpoint. onCreate binds the views, sets an initial
 * result and adds text watchers so the submit control is enabled only when all three fields hold
 * at least six trimmed characters. On submit, the request is sent at once if the stored access
 * token has not expired. If it has expired but the refresh deadline has not passed, a PUT to the
 * sessions endpoint first renews the tokens, and its response handler then sends the same prepared
 * request. The activity result starts at 0, becomes 110 on submit and 111 on success, and the
 * caller that used invokeForResult receives it.
 */
package com.jalsatia.ui.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.ToastUtils;

/**
 * 修改密码页.
 */
public class EditPswActivity extends BaseActivity implements View.OnClickListener {

    private View mImageBack;
    private EditText mEditPsw;
    private EditText mEditRePsw;
    private TextView mBtnResetPsw;
    private EditText mEditOldPsw;


    /**
     * Starts this screen with request code 0, so the caller's onActivityResult receives whichever
     * of the 0, 110 or 111 result codes is set last below.
     */
    public static void invokeForResult(Activity context) {
        Intent intent = new Intent(context, EditPswActivity.class);
        context.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_psw);
        // The order matters because onRegistAction attaches listeners to the fields that
        // onBindView looks up; reversing them would leave those fields null.
        onBindView();
        onInitData();
        onRegistAction();
    }


    public void onBindView() {
        mImageBack = findViewById(R.id.image_back);
        mEditPsw = (EditText) findViewById(R.id.edit_password);
        mEditRePsw = (EditText) findViewById(R.id.edit_re_password);
        // The submit control is a TextView used as a button; checkInput toggles its enabled state
        // and alpha.
        mBtnResetPsw = (TextView) findViewById(R.id.btn_store);
        mEditOldPsw = (EditText) findViewById(R.id.edit_old_password);
    }

    public void onInitData() {
        // Result 0 is what the caller receives if the user leaves before submitting.
        setResult(0);
    }


    public void onRegistAction() {
        // Each of the three watchers rechecks all three fields after any edit, so the button state
        // reflects every field's current contents, not only the field just typed into.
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

        mEditOldPsw.addTextChangedListener(new TextWatcher() {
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


        mEditPsw.setOnFocusChangeListener(new EditBaseOnFocusChangeListener());
        mEditRePsw.setOnFocusChangeListener(new EditBaseOnFocusChangeListener());
        mEditOldPsw.setOnFocusChangeListener(new EditBaseOnFocusChangeListener());

        mImageBack.setOnClickListener(this);
        mBtnResetPsw.setOnClickListener(this);
    }

    private void checkInput() {
        boolean flag = true;
        // Any field that is null or shorter than six characters after trimming disables the
        // control; for example, old password "abc123", new "abcdef" and confirmation " abcd "
        // (four characters once trimmed) give flag false.
        if (mEditRePsw.getText() == null || mEditRePsw.getText().toString().trim().length() < 6 || mEditOldPsw.getText() == null || mEditOldPsw.getText().toString().trim().length() < 6
                || mEditPsw.getText() == null || mEditPsw.getText().toString().trim().length() < 6) {
            flag = false;
        }
        // The button is updated only when its state actually changes, so keystrokes that leave
        // validity unchanged do not touch it; disabled shows at half opacity.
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
            case R.id.btn_store:
                // The connectivity check runs before the match check, so with no network the user
                // sees the no-network toast even when the passwords differ.
                if (!AndroidUtils.isNetworkConnected()){
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                    return;
                }

                // New password and confirmation must match after trimming, so " secret1" and
                // "secret1 " count as equal and the trimmed value is sent; the old password is not
                // compared here, only sent to the server.
                if (mEditPsw.getText() != null && mEditRePsw.getText() != null && mEditRePsw.getText().toString().trim().equals(mEditPsw.getText().toString().trim())) {
                    startProgress();
                    // Set before the request goes out, so the caller receives 110 rather than 0 if
                    // the screen closes before a successful response.
                    setResult(110);

                    final UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_RESET_PASSWORD);
                    urlBuilder.addParams("scenario", "password");
                    // The response body is read as a plain string and stored as the new access
                    // token; the success path then sets result 111, stops the progress indicator
                    // and closes the screen.
                    final HttpRequest<String> requestEdit = new HttpRequest<>(urlBuilder.builder(), "POST", String.class, new BaseErrorListener(), new HttpRequest.ResponseListener<String>() {
                        @Override
                        public void onResponse(String s, int i) {

                            UserPreferenceHelper.setAccessToken(s);
                            ToastUtils.showBottomToastAtShortTime(R.string.reset_psw_ok);
                            setResult(111);
                            stopProgress();
                            finish();
                        }
                    });
                    requestEdit.addParams("password", mEditPsw.getText().toString().trim());
                    requestEdit.addParams("old_password", mEditOldPsw.getText().toString().trim());
                    // The isFinishing check skips stopProgress when the success handler has
                    // already stopped it and called finish.
                    requestEdit.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
                        @Override
                        public void onComplete() {
                            if (!isFinishing())
                                stopProgress();
                        }
                    });


                    // Access token still valid: send directly; otherwise refresh the session first
                    if (System.currentTimeMillis() / 1000 < UserPreferenceHelper.getExpiresAt()) {
                        // Expiry is compared in seconds because currentTimeMillis is divided by
                        // 1000; the still-valid token is sent both as a Bearer header and as an
                        // access_token parameter.
                        requestEdit.addHeader("Authorization",
                                String.format("Bearer %s",UserPreferenceHelper.getAccessToken()));
                        requestEdit.addParams("access_token", UserPreferenceHelper.getAccessToken()).executeRequest();
                    }
                    else if (System.currentTimeMillis() / 1000 < UserPreferenceHelper.getTokenRefreshTime()){
                        // Past expiry but before the refresh deadline, the session is renewed with
                        // the stored refresh token; requestEdit is final so the refresh handler
                        // can reuse it with its parameters already set.
                        final UrlBuilder sessionUrl = new UrlBuilder(ApiManageHelper.POST_SESSIONS);
                        sessionUrl.addParams("subVersion", "0.2").addParams("scenario", "phone_number");
                        final HttpRequest<LoginInfo> refreshRequest = new HttpRequest<>(sessionUrl.builder(), "PUT", LoginInfo.class, new BaseErrorListener() {
                            @Override
                            public void onErrorRequest(Exception error) {
                                super.onErrorRequest(error);
                                // Without this the progress indicator would stay up, since the
                                // edit request never runs and its completion listener never fires.
                                stopProgress();
                            }
                        }, new HttpRequest.ResponseListener<LoginInfo>() {

                            @Override
                            public void onResponse(LoginInfo logininfo, int i) {
                                if (logininfo != null){
                                    // The new tokens are saved first so getAccessToken on the next
                                    // line returns the renewed token, matching the one placed in
                                    // the Bearer header.
                                    UserPreferenceHelper.setAuthorizationData(logininfo);
                                    requestEdit.addParams("access_token", UserPreferenceHelper.getAccessToken()).addHeader("Authorization",
                                            String.format("Bearer %s",logininfo.accessToken)).executeRequest();
                                } else {
                                    // A null session response ends the flow without sending the
                                    // edit request.
                                    stopProgress();
                                }
                            }
                        });
                        refreshRequest.addParams("refresh_token", UserPreferenceHelper.getRefreshToken());
                        refreshRequest.executeRequest();
                    } else {
                        // Both the expiry and the refresh deadline have passed: no request is made
                        // and only the progress indicator is cleared.
                        stopProgress();
                    }
                } else {
                    // Reached when the new password and its confirmation differ after trimming.
                    ToastUtils.showBottomToastAtShortTime(R.string.diff_password);
                }
                break;
        }
    }


}

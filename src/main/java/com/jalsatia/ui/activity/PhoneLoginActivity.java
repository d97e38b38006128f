/*
 * Validates a phone number and password for login and shows an error label and a toast when either
 * is invalid; the class is marked @Deprecated. Each field checks itself when it loses focus and
 * hides the error when it gains focus. The login button runs both checks, phone first, and only a
 * valid pair hides the error label.
 */
package com.jalsatia.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatia.R;
import com.jalsatia.utils.ToastUtils;

@Deprecated
public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImageBack;
    private Button mBtnLogin;

    private EditText mTextPhone;
    private EditText mTextPsw;

    private Button mBtnFogret;
    private TextView mTextError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        onBindView();
        onInitData();
        onRegistAction();

    }

    public void onBindView() {
        mImageBack = (ImageView) findViewById(R.id.image_back);
        mBtnLogin = (Button) findViewById(R.id.btn_login);

        mTextPhone = (EditText) findViewById(R.id.edit_phone);
        mTextPsw = (EditText) findViewById(R.id.edit_password);

        mBtnFogret = (Button) findViewById(R.id.btn_forget_psw);
        mTextError = (TextView) findViewById(R.id.text_error_info);
    }

    public void onInitData() {
    }

    public void onRegistAction() {
        mBtnFogret.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        // Gaining focus clears any old error, so the label only reflects the field just left.
        mTextPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTextError.setVisibility(View.GONE);
                } else {
                    isCorrectPhone();
                }
            }
        });
        mTextPsw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTextError.setVisibility(View.GONE);
                } else {
                    isCorrectPsw();
                }
            }
        });
    }


    /**
     * Valid when the trimmed input has at least 11 characters; on failure the same message goes
     * both to the inline label and to a toast.
     */
    private boolean isCorrectPhone() {
        String phoneNum = mTextPhone.getText().toString();
        if (phoneNum == null || phoneNum.trim().length() < 11) {
            mTextError.setVisibility(View.VISIBLE);
            mTextError.setText(R.string.login_error_info_no_phone);
            ToastUtils.showBottomToastAtShortTime(getResources().getString(R.string.login_error_info_no_phone));
            return false;
        }
        return true;
    }

    private boolean isCorrectPsw() {
        String psw = mTextPsw.getText().toString();
        // \w{6,12} must match the whole untrimmed string: 6 to 12 letters, digits or underscores.
        // For example "abc123" passes, while "abc 12", "ab-123" and any 13-character value fail.
        if (psw != null && !psw.trim().isEmpty() && psw.matches("\\w{6,12}")) {
            return true;
        } else {
            mTextError.setVisibility(View.VISIBLE);
            mTextError.setText(R.string.login_error_info_error_psw);
            ToastUtils.showBottomToastAtShortTime(getResources().getString(R.string.login_error_info_error_psw));
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_login:
                // && short-circuits, so with a bad phone the password is not checked and only the
                // phone message is shown.
                if (isCorrectPhone() && isCorrectPsw()) {
                    mTextError.setVisibility(View.GONE);
                }
                break;
        }
    }
}

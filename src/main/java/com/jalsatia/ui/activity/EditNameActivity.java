/*
 * Lets the user change their nickname. The result starts as RESULT_CANCELED, becomes 110 when a
 * save request is sent and 111 when the server returns the updated user, which is stored through
 * UserPreferenceHelper.login before the screen closes. The save button is enabled only while the
 * trimmed name is non-empty; this is checked on each text change and again on click.
 */
package com.jalsatia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatia.R;
import com.jalsatia.bean.login.UserInfo;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.listener.EditBaseOnFocusChangeListener;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改昵称
 */
public class EditNameActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImageBack;
    private TextView mBtnStore;
    private EditText mEditName;

    /**
     * Started with request code 0; the caller reads 111 as a saved name.
     */
    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, EditNameActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("modify_name");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("modify_name");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);

        onBindView();
        onInitData();
        onRegistAction();
    }

    public void onBindView() {
        mImageBack = (ImageView) findViewById(R.id.image_back);
        mBtnStore = (TextView) findViewById(R.id.btn_store);
        mEditName = (EditText) findViewById(R.id.edit_name);
    }

    public void onInitData() {
        // Leaving without saving reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }


    public void onRegistAction() {
        mEditName.addTextChangedListener(new TextWatcher() {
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
        mEditName.setOnFocusChangeListener(new EditBaseOnFocusChangeListener());
        mBtnStore.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
    }

    private void checkInput() {
        boolean isOkAble = true;
        if (mEditName.getText() == null || mEditName.getText().toString().trim().length() < 1) {
            isOkAble = false;
        }
        // Changes the button only when its state differs, dimming it to half opacity while
        // disabled.
        if (mBtnStore.isEnabled() != isOkAble) {
            mBtnStore.setEnabled(isOkAble);
            mBtnStore.setAlpha(isOkAble ? 1.0f : 0.5f);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_store:
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                    break;
                }
                // Checks the trimmed name again, since the button keeps its initial state until
                // the first text change runs checkInput.
                if (mEditName.getText() == null || mEditName.getText().toString().trim().length() < 1) {
                    ToastUtils.showBottomToastAtShortTime("输入错误");
                    break;
                }

                // 110 marks a sent request; the response listener replaces it with 111 before
                // finishing, so closing before a response returns 110.
                setResult(110);
                startProgress();
                UrlBuilder builder = new UrlBuilder(ApiManageHelper.PUT_EDIT_USERS);
                builder.addParams("scenario", "nickname");
                HttpRequest<UserInfo> requestEdit = new HttpRequest<>(builder.builder(), "PUT", UserInfo.class, new BaseErrorListener(), new HttpRequest.ResponseListener<UserInfo>() {
                    @Override
                    public void onResponse(UserInfo response, int is_paged) {
                        if (response != null) {
                            ToastUtils.showBottomToastAtLongTime("昵称修改成功");
                            UserPreferenceHelper.login(response);
                            setResult(111);
                            stopProgress();
                            finish();
                        }
                    }
                });
                // The untrimmed text is sent; only the validity checks trim it.
                requestEdit.addParams("nickname", mEditName.getText().toString());
                requestEdit.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
                    @Override
                    public void onComplete() {
                        // Stops the progress on every completion, including errors, unless the
                        // success path has already finished the screen.
                        if (!isFinishing()) stopProgress();
                    }
                });
                UserPreferenceHelper.authorization(requestEdit);
                break;
            default:
                break;
        }
    }
}

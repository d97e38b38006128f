/*
 * Shows a feedback form whose send button posts the typed content and contact details to the
 * feedback endpoint. Edits to the content field enable or disable the button, a click checks the
 * input again, and the request is built with this Activity so HttpRequest shows its progress
 * dialog; success shows a toast.
 */
package com.jalsatia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalsatia.R;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.listener.EditBaseOnFocusChangeListener;
import com.jalsatia.utils.ToastUtils;

public class ConsultationActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mImageBack;
    private Button mBtnStore;
    private EditText mEditContent;
    private EditText mEditContact;

    public static void invoke(Context context) {
        context.startActivity(new Intent(context, ConsultationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation);
        // Views must be bound before onRegistAction attaches listeners to them.
        onBindView();
        onInitData();
        onRegistAction();
    }

    public void onBindView() {
        mImageBack = (ImageView) findViewById(R.id.image_back);
        mBtnStore = (Button) findViewById(R.id.btn_store);
        mEditContent = (EditText) findViewById(R.id.edit_content);
        mEditContact = (EditText) findViewById(R.id.edit_phone);
    }

    public void onInitData() {

    }

    public void onRegistAction() {
        mEditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button state is only re-evaluated after an edit, so until the first edit it
                // keeps whatever the layout sets.
                checkInput();
            }
        });
        mEditContent.setOnFocusChangeListener(new EditBaseOnFocusChangeListener());

        mBtnStore.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
    }

    private void checkInput(){
        boolean flag = (mEditContent.getText() != null && mEditContent.getText().toString().trim().length() >= 1);
        // Touches the button only when its state changes, dimming it to half alpha while disabled.
        if(mBtnStore.isEnabled() != flag){
            mBtnStore.setEnabled(flag);
            mBtnStore.setAlpha(flag ? 1f : 0.5f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_store:
                // Checks the text independently of the button state, e.g. "   " trims to length 0
                // and shows a toast instead of sending.
                if(mEditContent.getText() == null || mEditContent.getText().toString().trim().length() < 1){
                    ToastUtils.showBottomToastAtShortTime("输入错误");
                    return;
                }
                UrlBuilder editBuilder = new UrlBuilder(ApiManageHelper.POST_FEEDBACKS);
                // Object.class lets Gson parse any JSON shape; the listener ignores the data and
                // only toasts.
                HttpRequest requestEdit = new HttpRequest<>(this, editBuilder.builder(), "POST", Object.class, new BaseErrorListener(), new HttpRequest.ResponseListener() {
                    @Override
                    public void onResponse(Object o, int pagerCount) {
                        ToastUtils.showBottomToastAtShortTime("建议成功");
                    }
                });
                // Without a stored token the feedback is sent with no Authorization header.
                if(UserPreferenceHelper.getAccessToken() != null)
                    requestEdit.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()));
                // These params become the JSON body {"content":...,"contact":...}; the untrimmed
                // text is sent and contact may be an empty string.
                requestEdit.addParams("content", mEditContent.getText().toString());
                requestEdit.addParams("contact", mEditContact.getText().toString());
                // When offline, executeRequest answers from the file cache for this URL or with
                // null, so the success toast can appear without a post being sent.
                requestEdit.executeRequest();
                break;
        }
    }
}

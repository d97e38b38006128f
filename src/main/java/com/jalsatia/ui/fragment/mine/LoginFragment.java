/*
 * The phone login button is enabled only when the trimmed phone has at least 11 characters and the
 * password at least 6; it posts both to the sessions endpoint. WeChat login runs from the SDK auth
 * request to the token callback in WXEntryActivity, then fetches the profile with that token and
 * posts it to the users endpoint. Both success paths store the authorization data, send the push
 * device token and record whether a phone is bound. A layout listener on the activity's root
 * container detects the keyboard. It uses LoginActivity to learn which field has focus.
 */
package com.jalsatia.ui.fragment.mine;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsatia.R;
import com.jalsatia.bean.login.LoginInfo;
import com.jalsatia.bean.others.WeChateToken;
import com.jalsatia.bean.others.WeChateUser;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.LoginActivity;
import com.jalsatia.ui.activity.PhoneVerificationActivity;
import com.jalsatia.ui.listener.EditBaseOnFocusChangeListener;
import com.jalsatia.utils.ToastUtils;
import com.jalsatia.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.UmengRegistrar;

/**
 * Phone/password and WeChat login. On success it stores the session, sets result 111 and
 * finishes the host activity. It also hides the header and WeChat area while the soft keyboard is
 * up.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, View.OnLayoutChangeListener {
	private View mRootContainer;
	private View mViewPage;
	private RelativeLayout mBtnWechatLogin;
	private EditText mEditPhone;
	private EditText mEditPsw;
	private Button mBtnLogin;
	private TextView mTextForgetPsw;
	private IWXAPI api;
	private LoginActivity mLoginActivity;
	private InputMethodManager mInputmm;
	private boolean mIsLayoutIn = false;
	/**
	 * Time of the last layout change that was acted on; changes within 200 ms of it are ignored.
	 */
	private long mLastTime;
	/**
	 * True while the keyboard is treated as open, so the pager is re-laid out once per opening
	 * rather than on every layout pass.
	 */
	private boolean mIsOpen;
	private RelativeLayout mRelativeHead;
	private LinearLayout mLinearWechat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(getActivity(), "WECHAT_APP_ID_PLACEHOLDER", true);
		api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mRootView = View.inflate(getActivity(), R.layout.fragment_login, null);
		mBtnWechatLogin = (RelativeLayout) mRootView.findViewById(R.id.btn_login_wechat);
		mEditPhone = (EditText) mRootView.findViewById(R.id.edit_phone);
		mEditPsw = (EditText) mRootView.findViewById(R.id.edit_password);
		mBtnLogin = (Button) mRootView.findViewById(R.id.btn_login);
		mTextForgetPsw = (TextView) mRootView.findViewById(R.id.btn_forget_psw);
		mLinearWechat = (LinearLayout) mRootView.findViewById(R.id.linear_wechat_container);

		//兼容EditText在登陆时，被挡住的问题
		mRootContainer = getActivity().findViewById(R.id.root_container);
		mRelativeHead = ((RelativeLayout) mRootContainer.findViewById(R.id.relative_head));
		mViewPage = mRootContainer.findViewById(R.id.fragment_view_page);
		if (getActivity() instanceof LoginActivity) {
			mLoginActivity = (LoginActivity) getActivity();
		}
		mLastTime = System.currentTimeMillis();
		mInputmm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		registerListener();
		return mRootView;
	}


	private void registerListener(){
		mRootContainer.addOnLayoutChangeListener(this);
		// Each field reports itself to the host activity on focus change; onLayoutChange reads it
		// back to decide which field the keyboard belongs to.
		mEditPhone.setOnFocusChangeListener(new EditBaseOnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				super.onFocusChange(v, hasFocus);
				mLoginActivity.setFocusEdit(mEditPhone);
			}
		});


		mEditPsw.setOnFocusChangeListener(new EditBaseOnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				super.onFocusChange(v, hasFocus);
				mLoginActivity.setFocusEdit(mEditPsw);
			}
		});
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

		mBtnWechatLogin.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mTextForgetPsw.setOnClickListener(this);
	}

	public void checkInput() {
		// For example, a 10-digit phone keeps the button disabled whatever the password, and so
		// does an 11-character phone with a 5-character password.
		if (mEditPhone.getText() == null || mEditPhone.getText().toString().trim().length() < 11 || mEditPsw.getText() == null || mEditPsw.getText().toString().trim().length() < 6) {
			mBtnLogin.setEnabled(false);
		} else {
			mBtnLogin.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_login:
				UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_SESSIONS);
				// The scenario goes into the URL, while the phone and password go in as request
				// parameters, trimmed the same way checkInput trims them.
				urlBuilder.addParams("scenario", "phone_number");
				HttpRequest<LoginInfo> requestLogin = new HttpRequest<LoginInfo>(getActivity(), urlBuilder.builder(),
						"POST", LoginInfo.class, new BaseErrorListener(), new HttpRequest.ResponseListener<LoginInfo>() {
					@Override
					public void onResponse(LoginInfo logininfo, int pagerCount) {
						// A null reply ends silently here, whereas the WeChat path shows a toast.
						if (logininfo != null) {
							UserPreferenceHelper.setAuthorizationData(logininfo);
							sentDeviceToken();
							// Phone login records a bound phone unconditionally; WeChat login
							// takes the flag from the reply.
							UserPreferenceHelper.setBindingPhone(true);
							if (getActivity() != null) {
								getActivity().setResult(111);
								getActivity().finish();
							}
						}
					}
				});
				requestLogin.addParams("phone_number", mEditPhone.getText().toString().trim());
				requestLogin.addParams("password", mEditPsw.getText().toString().trim());
				requestLogin.executeRequest();
				break;

			case R.id.btn_forget_psw:
				Editable phoneNum = mEditPhone.getText();
				// A phone of 11 or more trimmed characters is passed on to prefill verification;
				// anything shorter is passed as null.
				if (phoneNum != null && phoneNum.toString().trim().length() >= 11){
					PhoneVerificationActivity.invoke(getActivity(), phoneNum.toString().trim());
				} else {
					PhoneVerificationActivity.invoke(getActivity(), null);
				}
				break;

			// A missing WeChat app, or an installed version that lacks the API, shows a toast and
			// stops before any request is made.
			case R.id.btn_login_wechat:
				//判断是否安装微信客户端
				if(!api.isWXAppInstalled()){
					String content = getResources().getString(R.string.tips_no_wechate);
					ToastUtils.showBottomToastAtShortTime(content);
					break;
				}
				//判断微信版本是否支持该API
				boolean isSupport = api.isWXAppSupportAPI();
				if(!isSupport){
					String content = getResources().getString(R.string.tips_update_wechate);
					ToastUtils.showBottomToastAtShortTime(content);
					break;
				}
				loginWechat();


				break;
		}
	}

	private void sentDeviceToken(){
		// Posts the push registration id. Both login paths call this right after
		// setAuthorizationData, and the Bearer header is added only when the stored access token
		// is non-null. The reply is only printed.
		final String device_token = UmengRegistrar.getRegistrationId(getActivity());
		HttpRequest request = new HttpRequest<Object>(getActivity(), ApiManageHelper.POST_DEVICE_INFO,
				"POST", Object.class, new BaseErrorListener(), new HttpRequest.ResponseListener<Object>() {
			@Override
			public void onResponse(Object o, int pagerCount) {
				if(o != null){
					System.out.print(o.toString());
				}
			}
		});
		request.addParams("device_token", device_token);
		if(UserPreferenceHelper.getAccessToken() != null){
			request.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()));
		}
		request.setShowProgress(false);
		request.executeRequest();

	}

	private void loginWechat() {
		// The auth result arrives asynchronously in WXEntryActivity. The listener set below turns
		// its token into a profile request to GET_WE_USER with access_token, openid and zh_CN.
		api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";

		api.sendReq(req);

		WXEntryActivity.setOnRespTokenListener(new WXEntryActivity.RespTokenListener() {
			@Override
			public void onSuccessGetToken(WeChateToken token) {
				UrlBuilder urlBuilderUser = new UrlBuilder(WXEntryActivity.GET_WE_USER);
				urlBuilderUser.addParams("access_token", token.accessToken);
				urlBuilderUser.addParams("openid", token.openid);
				urlBuilderUser.addParams("lang", "zh_CN");

				HttpRequest<WeChateUser> requestUser = new HttpRequest<WeChateUser>(getActivity(),urlBuilderUser.builder(), "GET", WeChateUser.class,new BaseErrorListener(), new HttpRequest.ResponseListener<WeChateUser>() {

					@Override
					public void onResponse(WeChateUser o, int pagerCount) {
						loginByWechate(o);
					}
				});

				requestUser.executeRequest();
			}
		});

	}


	public  void loginByWechate(WeChateUser o){
		// A null profile sends nothing; otherwise the whole profile object becomes the request
		// body.
		if(o != null){
			UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_USERS);
			urlBuilder.addParams("scenario", "wechat");
			HttpRequest<LoginInfo> requestLogin = new HttpRequest<LoginInfo>(getActivity(),urlBuilder.builder(), "POST", LoginInfo.class, new BaseErrorListener(), new HttpRequest.ResponseListener<LoginInfo>() {

				@Override
				public void onResponse(LoginInfo logininfo, int pagerCount) {
					if(logininfo == null ){
						ToastUtils.showBottomToastAtShortTime("登陆失败，请稍后重试");
					}else {
						UserPreferenceHelper.setAuthorizationData(logininfo);
						sentDeviceToken();
						// A bindingPhone value of 1 records a bound phone; any other value records
						// none.
						UserPreferenceHelper.setBindingPhone(logininfo.bindingPhone == 1 ? true : false);
						if (getActivity() != null) {
							getActivity().setResult(111);
							getActivity().finish();
						}
					}
				}
			});
			requestLogin.setObjectBody(o);
			requestLogin.executeRequest();
		}
	}

	@Override
	public void onDestroyView() {
		// The container belongs to the activity and outlives this view. Without removal, the
		// listener would keep calling into a fragment whose view is gone.
		mRootContainer.removeOnLayoutChangeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		Rect r = new Rect();
		mRootContainer.getWindowVisibleDisplayFrame(r);
		int screenHeight = mRootContainer.getRootView().getHeight();
		// Root height minus the visible frame height. For example, a 1920-pixel root with an
		// 1100-pixel visible frame gives 820, which is above the 250 threshold, so the keyboard
		// counts as open.
		int offsetHeight = screenHeight - (r.bottom - r.top);
		EditText editText = mLoginActivity.getFocusEdit();
		if (editText == null) {
			editText = mEditPhone;
		}
		// hideSoftInputFromWindow returns true only when it hid something, so it doubles as a
		// check that the keyboard is up. The keyboard is shown again at once, and the 200 ms
		// window stops the layout passes that follow from acting again.
		if (offsetHeight > 250 && Math.abs(System.currentTimeMillis() - mLastTime) > 200 && mInputmm.hideSoftInputFromWindow(editText.getWindowToken(), 0)) {
			mLastTime = System.currentTimeMillis();
			mIsLayoutIn = true;
			mInputmm.showSoftInput(editText, 0);
			mLinearWechat.setVisibility(View.GONE);
			mRelativeHead.setVisibility(View.GONE);
			if(!mIsOpen){
				mIsOpen = true;
				mViewPage.requestLayout();

			}

		} else if(!mIsLayoutIn && Math.abs(System.currentTimeMillis() - mLastTime) > 200) {
			// Reached when the keyboard check fails and 200 ms have passed: the header and WeChat
			// area come back, and the next opening re-lays out the pager again.
			mLastTime = System.currentTimeMillis();
			mIsOpen = false;
			mRelativeHead.setVisibility(View.VISIBLE);
			mLinearWechat.setVisibility(View.VISIBLE);
		}
		mIsLayoutIn = false;
	}
}

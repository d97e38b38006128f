/*
 * Login screen that shows a pager of LoginFragmentAdapter pages plus WeChat and Weibo buttons, and
 * reports back to the caller through result codes. onInitData sets result 110 before anything
 * else; a successful sign-up response stores the LoginInfo through UserPreferenceHelper, sets 111
 * and finishes. Weibo login goes through SsoHandler, whose replies come back through
 * onActivityResult; WeChat login sends an auth request, gets the token through a listener set on
 * WXEntryActivity, fetches the WeChat user and then posts it. startProgress and stopProgress
 * bracket each network step, and finish also stops progress.
 */
package com.jalsatia.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalsatia.R;
import com.jalsatia.bean.login.LoginInfo;
import com.jalsatia.bean.others.WeChateToken;
import com.jalsatia.bean.others.WeChateUser;
import com.jalsatia.common.ShareTools;
import com.jalsatia.common.url.Executable;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.adapter.mine.LoginFragmentAdapter;
import com.jalsatia.ui.customview.indicator.PagerSlidingTabStrip2;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.ThreadUtils;
import com.jalsatia.utils.ToastUtils;
import com.jalsatia.utils.UiUtils;
import com.jalsatia.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;

/**
 * Description: 登录活动
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView mImageBack;

    private ViewPager mViewPage;
    private PagerSlidingTabStrip2 mIdicator;

    private View mBtnWechatLogin;
    private View mBtnSinaLogin;
    /**
     * Created on the first Weibo tap and kept, so that onActivityResult can forward the SSO reply
     * to it.
     */
    private SsoHandler mSsoHandler;

    /**
     * Accessors for a stored EditText; nothing in this class reads the field itself.
     */
    public EditText getFocusEdit() {
        return mFocusEdit;
    }

    public void setFocusEdit(EditText mFocusEdit) {
        this.mFocusEdit = mFocusEdit;
    }

    private EditText mFocusEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        onBindView();
        onInitData();
        onRegistAction();
    }

    @Override
    protected void onPause() {
        // The "login" page timing is paired: started in onResume and ended in onPause.
        MobclickAgent.onPageEnd("login");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("login");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 from any started activity closes login, but the result is still forwarded
        // to the SSO handler and to super.
        switch (resultCode) {
            case 1:
                finish();
                break;
        }
        if (mSsoHandler != null) {
            // Weibo SSO delivers its outcome through this call, so it must see every result while
            // a handler exists.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getStatusBgColor() {
        // Replaces the base class's status bar colour with a transparent one.
        return getResources().getColor(android.R.color.transparent);
    }

    public void onBindView() {
        mImageBack = (ImageView) findViewById(R.id.image_back);
        mViewPage = (ViewPager) findViewById(R.id.fragment_view_page);
        mIdicator = (PagerSlidingTabStrip2) findViewById(R.id.indicator_login);
        mBtnWechatLogin = findViewById(R.id.btn_login_wechat);
        mBtnSinaLogin = findViewById(R.id.btn_login_sinaweibo);
    }

    public void onInitData() {
        // Default result; only a successful login response replaces it, with 111.
        setResult(110);
        mViewPage.setAdapter(new LoginFragmentAdapter(getSupportFragmentManager()));
        mIdicator.setIndicatorColorResource(R.color.white);
        mIdicator.setTextColorResource(R.color.white);
        mIdicator.setIndicatorRadius(UiUtils.dpToPx(8));
        mIdicator.setUnderlineHeight(0);
        mIdicator.setTextSize(15);
        mIdicator.setTopPadding(0);
        // The tab strip is bound after the pager has its adapter.
        mIdicator.setViewPager(mViewPage);
    }

    public void onRegistAction() {
        mImageBack.setOnClickListener(this);
        mBtnWechatLogin.setOnClickListener(this);
        mBtnSinaLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_login_wechat:
                // A missing WeChat app, or one that does not support the API, gets a toast and the
                // auth request is never sent.
                if (!ShareTools.getWeixinAPI().isWXAppInstalled()) {
                    String content = getResources().getString(R.string.tips_no_wechate);
                    ToastUtils.showBottomToastAtShortTime(content);
                    return;
                } else if (!ShareTools.getWeixinAPI().isWXAppSupportAPI()) {
                    String content = getResources().getString(R.string.tips_update_wechate);
                    ToastUtils.showBottomToastAtShortTime(content);
                    return;
                }
                loginWechat();
                break;
            case R.id.btn_login_sinaweibo:
                // The handler is reused on later taps, so the same instance receives the reply in
                // onActivityResult.
                if (mSsoHandler == null) {
                    AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.redirect.example", "all");
                    mSsoHandler = new SsoHandler(this, authInfo);
                }
                mSsoHandler.authorize(new WeiboAuthListener() {
                    @Override
                    public void onComplete(Bundle bundle) {
                        // Only a token with a valid session goes on to the server; any other token
                        // leads to the failure toast below.
                        Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
                        if (accessToken.isSessionValid()) {
                            // The request setup runs through ThreadUtils.runInMainThread, so
                            // startProgress and the request begin on the main thread.
                            ThreadUtils.runInMainThread(new Executable() {
                                @Override
                                protected void execute() {
                                    startProgress();
                                    UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_USERS_WEIBO_SIGNUP);
                                    urlBuilder.addParams("subVersion", "0.2");
                                    // A request error stops the progress indicator; a null
                                    // response shows a toast and stops it, while a non-null one
                                    // stores the login data and finishes with 111.
                                    HttpRequest<LoginInfo> requestLogin = new HttpRequest<LoginInfo>(urlBuilder.builder(), "POST", LoginInfo.class, new BaseErrorListener() {
                                        @Override
                                        public void onErrorRequest(Exception error) {
                                            super.onErrorRequest(error);
                                            stopProgress();
                                        }
                                    },
                                            new HttpRequest.ResponseListener<LoginInfo>() {
                                                @Override
                                                public void onResponse(LoginInfo response, int pagerCount) {
                                                    if (response == null) {
                                                        ToastUtils.showBottomToastAtShortTime("登陆失败，请稍后重试");
                                                        stopProgress();
                                                    } else {
                                                        UserPreferenceHelper.setAuthorizationData(response);
                                                        setResult(111);
                                                        finish();
                                                    }
                                                }
                                            });
                                    // Sends the Weibo token, uid, expiry time as a string and
                                    // refresh token as parameters of the sign-up POST.
                                    requestLogin.addParams("access_token", accessToken.getToken())
                                            .addParams("uid", accessToken.getUid())
                                            .addParams("expires_in", String.valueOf(accessToken.getExpiresTime()))
                                            .addParams("refresh_token", accessToken.getRefreshToken())
                                            .executeRequest();
                                }
                            });
                        } else {
                            // The toast adds the "code" value from the bundle only when it is
                            // non-empty.
                            String code = bundle.getString("code");
                            String message = "微博授权失败：";
                            if (!TextUtils.isEmpty(code)) {
                                message = message + "\nObtained the code: " + code;
                            }
                            ToastUtils.showBottomToastAtShortTime(message);
                        }
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        ToastUtils.showBottomToastAtShortTime("授权登录失败");
                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.showBottomToastAtShortTime("取消授权");
                    }
                });
                break;
        }
    }


    @Override
    public void finish() {
        // Stopping progress here covers every exit path, including the success paths that call
        // finish right after a request.
        stopProgress();
        super.finish();
    }

    public static void invoke(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Lets the caller read the result: 110 by default, or 111 after a successful login.
     */
    public static void invokeForResult(Activity context, int requestCode) {

        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 微信登录
     */
    private void loginWechat() {
        // With no network, only a toast is shown and no auth request is sent.
        if (AndroidUtils.getNetworkType() == 0) {
            ToastUtils.showBottomToastAtLongTime(getResources().getString(R.string.no_network));
        } else {
            SendAuth.Req req = new SendAuth.Req();
            // Asks WeChat for user-info scope, which the later user lookup needs.
            req.scope = "snsapi_userinfo";
            ShareTools.getWeixinAPI().sendReq(req);
            // The listener is set on WXEntryActivity, which passes it the token; a null token is
            // ignored and no progress indicator is started.
            WXEntryActivity.setOnRespTokenListener(new WXEntryActivity.RespTokenListener() {
                @Override
                public void onSuccessGetToken(WeChateToken token) {
                    if (token != null) {
                        // Looks up the WeChat user with the access token, openid and language as
                        // query parameters.
                        UrlBuilder urlBuilderUser = new UrlBuilder(WXEntryActivity.GET_WE_USER);
                        urlBuilderUser.addParams("access_token", token.accessToken);
                        urlBuilderUser.addParams("openid", token.openid);
                        urlBuilderUser.addParams("lang", "zh_CN");
                        startProgress();
                        new HttpRequest<WeChateUser>(urlBuilderUser.builder(), "GET", WeChateUser.class, new BaseErrorListener() {
                            @Override
                            public void onErrorRequest(Exception error) {
                                super.onErrorRequest(error);
                                stopProgress();
                            }
                        }, new HttpRequest.ResponseListener<WeChateUser>() {
                            @Override
                            public void onResponse(WeChateUser response, int pagerCount) {
                                // The response goes on even when null, since loginByWechate
                                // handles that case.
                                loginByWechate(response);
                            }
                        }).setAPIVersion(-1).executeRequest();
                    }
                }
            });
        }
    }

    /**
     * 由微信用户登录
     */
    public void loginByWechate(WeChateUser weChateUser) {
        // A null user ends the flow by stopping the progress indicator that loginWechat started.
        if (weChateUser == null) {
            stopProgress();
            return;
        }
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_USERS_WECHAT_SIGNUP);
        urlBuilder.addParams("subVersion", "0.2");
        HttpRequest<LoginInfo> requestLogin = new HttpRequest<LoginInfo>(urlBuilder.builder(), "POST", LoginInfo.class, new BaseErrorListener() {
            @Override
            public void onErrorRequest(Exception error) {
                super.onErrorRequest(error);
                stopProgress();
            }
        },
                new HttpRequest.ResponseListener<LoginInfo>() {
                    @Override
                    public void onResponse(LoginInfo response, int pagerCount) {
                        if (response == null) {
                            ToastUtils.showBottomToastAtShortTime("登陆失败，请稍后重试");
                            stopProgress();
                        } else {
                            UserPreferenceHelper.setAuthorizationData(response);
                            setResult(111);
                            finish();
                        }
                    }
                });
        // The WeChat user object itself is the request body, unlike the Weibo path, which sends
        // form parameters.
        requestLogin.setObjectBody(weChateUser);
        requestLogin.executeRequest();
    }
}

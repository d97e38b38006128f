/*
 * Receives callbacks from the WeChat SDK and turns a successful login authorization into an access
 * token. On creation, and again on each new intent, the incoming intent is passed to the SDK's
 * handleIntent with this activity as handler, which dispatches to onReq or onResp. For an approved
 * auth response, the returned code is sent in a GET to the OAuth token endpoint. A non-null parsed
 * token is handed to the static listener, which must be registered through setOnRespTokenListener
 * before the response arrives.
 */
package com.jalsatia.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.jalsatia.bean.others.WeChateToken;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler{

	private static String TAG = WXEntryActivity.class.getSimpleName();

    public static String WE_ROOT_URL = "https://api.weixin.qq.com";
    public static String GET_WE_TOKEN = WE_ROOT_URL + "/sns/oauth2/access_token";
    public static String GET_WE_USER = WE_ROOT_URL + "/sns/userinfo";

	private  TextView mTvCode;
	private IWXAPI api;
    /**
     * Static, so one registration serves every instance of this activity; it is called only from
     * the token request's success callback.
     */
    private static RespTokenListener respTokenListener;
    public static boolean hasNewAuth = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.i(TAG,"onCreate<-----------------------------");
		mTvCode = new TextView(this);

        // 去掉activity背景
        mTvCode.setBackgroundResource(android.R.color.transparent);
		setContentView(mTvCode);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
		api.handleIntent(getIntent(), this);
        Log.i(TAG,"onCreate----------------------------->");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// The intent is dispatched first, then the activity closes, so any handler work must be
		// started before finish.
		api.handleIntent(intent, this);
        finish();
	}

	@Override
	public void onReq(BaseReq req) {
        Log.i(TAG,"onReq<------------------------------");
	}

	@Override
	public void onResp(BaseResp resp) {
		// Non-auth responses, such as share results, simply close the activity without any network
		// call.
		if(!(resp instanceof SendAuth.Resp)) {
			finish();
		} else{
			SendAuth.Resp res = (SendAuth.Resp) resp;
			final String code = res.code;
			// Only ERR_OK starts the token exchange; denied or cancelled logins fall to default
			// and just close.
			switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                UrlBuilder getTokenUrl = new UrlBuilder(GET_WE_TOKEN);
                getTokenUrl.addParams("appid", "YOUR_WECHAT_APP_ID");
                getTokenUrl.addParams("secret", "YOUR_WECHAT_APP_SECRET");
                getTokenUrl.addParams("code", code);
                getTokenUrl.addParams("grant_type", "authorization_code");
                getTokenUrl.builder();

                // The response body is parsed into WeChateToken; the pagerCount argument is
                // ignored here.
                HttpRequest< WeChateToken> getTokenRequest = new HttpRequest<WeChateToken>(this, getTokenUrl.builder(),
                        "GET", WeChateToken.class, new BaseErrorListener(), new HttpRequest.ResponseListener< WeChateToken>() {
                    @Override
                    public void onResponse( WeChateToken response, int pagerCount) {
                        // A null parse result skips the listener, so the caller gets no token
                        // notification at all.
                        if(response != null) {
                            respTokenListener.onSuccessGetToken(response);
                        }
                    }
                });
                getTokenRequest.executeRequest();
                break;
			default:
				break;
			}
			// Runs in every auth case, right after the request is started.
			finish();
		}
	}

    public static void setOnRespTokenListener(RespTokenListener onRespTokenListener) {
        // Replaces any earlier listener; only the last one registered is notified.
        respTokenListener = onRespTokenListener;
    }

    public interface RespTokenListener {
        void onSuccessGetToken(WeChateToken weChateToken);
    }

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
        // Brings the app's own launch activity forward.
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(iLaunchMyself);
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {

        // Only app-extend media carries extInfo; other messages are silently ignored.
        if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();

        }
    }

}

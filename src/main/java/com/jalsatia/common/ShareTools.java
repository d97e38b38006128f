package com.jalsatia.common;

import android.app.Activity;
import android.content.Context;

import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.bean.jsbean.ShareContent;
import com.jalsatia.utils.ToastUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * The WeChat API of the app and the shares of a ShareContent. Shares go through ShareSDK's
 * OnekeyShare; a WeChat share first checks that a usable WeChat is installed.
 */
public class ShareTools {

    // the app id that wxapi.WXEntryActivity answers for
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static IWXAPI sWeixinAPI;

    public static IWXAPI getWeixinAPI() {
        if (sWeixinAPI == null) {
            sWeixinAPI = WXAPIFactory.createWXAPI(JalsaTiaApplication.getInstance(), WECHAT_APP_ID, false);
            sWeixinAPI.registerApp(WECHAT_APP_ID);
        }
        return sWeixinAPI;
    }

    public static void shareToWechatFriend(ShareContent content) {
        shareToWechat(content);
    }

    public static void shareToWechatTimeline(ShareContent content) {
        shareToWechat(content);
    }

    public static void shareToWeibo(Activity activity, ShareContent content) {
        share(activity, content);
    }

    public static void shareToQQ(Activity activity, ShareContent content) {
        share(activity, content);
    }

    private static void shareToWechat(ShareContent content) {
        if (!getWeixinAPI().isWXAppInstalled()) {
            ToastUtils.showBottomToastAtShortTime(R.string.tips_no_wechate);
        } else if (!getWeixinAPI().isWXAppSupportAPI()) {
            ToastUtils.showBottomToastAtShortTime(R.string.tips_update_wechate);
        } else {
            share(JalsaTiaApplication.getInstance(), content);
        }
    }

    /**
     * Nothing is shared without content. The OnekeyShare at hand takes no target platform, so the
     * share panel offers them all.
     */
    private static void share(Context context, ShareContent content) {
        if (content == null) {
            return;
        }
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(content.getTitle());
        oks.setTitleUrl(content.getLink());
        oks.setText(content.getDescription());
        oks.setImageUrl(content.getAvatar());
        oks.setUrl(content.getLink());
        oks.show(context);
    }
}

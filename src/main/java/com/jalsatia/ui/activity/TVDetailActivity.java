/*
 * Shows the detail page for one video whose id arrives in the "videoId" intent extra, and lets the
 * user play it, share it, favorite it and follow its channel. onCreate binds the views, registers
 * the listeners and starts getVideoInfo. The first detail response fills the page and calls
 * checkFavorite, which reads the user's favorite and follow state and then calls getVideoInfo
 * again. Each later response only redraws the buttons from the mIsLike and mHasSub flags. Favorite
 * and follow clicks need an access token; without one the login screen opens, and onActivityResult
 * resumes the action after a successful login.
 */
package com.jalsatia.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.bean.login.UserInfo;
import com.jalsatia.bean.tv.TVDetailInfo;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.adapter.tv.TVCommendAdapter;
import com.jalsatia.ui.adapter.tv.TVCommentAdapter;
import com.jalsatia.ui.customview.ObservableScrollView;
import com.jalsatia.ui.dialog.TipsDialog;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.ToastUtils;
import com.jalsatia.utils.UiUtils;

public class TVDetailActivity extends BaseActivity implements View.OnClickListener {
    private SimpleDraweeView mImageTvShow;
    private TextView mTextDescTitle;
    private TextView mTextDescTime;
    private TextView mTextDescContent;
    private TextView mTextCommendTitle;
    private TextView mTextCommendDes;
    private TextView mTextCommentCount;
    private SimpleDraweeView mImageHead;
    private ListView mListViewCommend;
    private ListView mListViewComment;
    private TVCommendAdapter mCommendAdapter;
    private TVCommentAdapter mCommentAdapter;
    private LinearLayout mTVDetailContainer;

    private RadioButton mBtnFollow;
    private RadioButton mTextFavorite;
    private View mBtnFavorite;
    private View mBtnShare;
    private View mBtnStart;

    private View mImageBack;
    private RadioButton mBtnFavoriteTb;
    private ImageView mBtnShareTB;
    private ImageView mBtnBackTb;

    private TextView mTextTitleTb;

    private View mBtnDanmu;
    /**
     * Stays null until the first detail response, and that null is what getVideoInfo uses to tell
     * the first load from a later refresh.
     */
    private TVDetailInfo mVideoInfo;

    private View mComentListContainer;

    private View mTitleBarContainer;
    private TipsDialog mTipsDialog;

    private int mVideoId;

    /**
     * Both flags start false and change only in checkFavorite or after a follow or favorite
     * request succeeds.
     */
    private boolean mIsLike;
    private boolean mHasSub;

    private ObservableScrollView mScrollView;
    private View mBtnChannel;
    private String mVideoUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_player_detail_info);
        // -1 is the fallback when the extra is missing, so a missing id toasts and finishes before
        // any view is bound or any request is sent.
        mVideoId = this.getIntent().getIntExtra("videoId", -1);
        if (mVideoId == -1) {
            ToastUtils.showBottomToastAtShortTime(R.string.not_exist_video);
            finish();
            return;
        }
        onBindView();
        onInitData();
        onRegistAction();
    }

    public void onBindView() {
        mBtnStart = findViewById(R.id.btn_start_tv);
        mTVDetailContainer = (LinearLayout) findViewById(R.id.linear_tv_detail_container);
        mImageTvShow = (SimpleDraweeView) findViewById(R.id.image_tv_show);
        mTextDescTitle = (TextView) findViewById(R.id.description_title);
        mTextDescTime = (TextView) findViewById(R.id.description_time);
        mTextDescContent = (TextView) findViewById(R.id.description_content);
        mTextCommendTitle = (TextView) findViewById(R.id.text_commend_channel_title);
        mTextCommendDes = (TextView) findViewById(R.id.text_commend_channel_des);
        mTextCommentCount = (TextView) findViewById(R.id.text_comment_count);
        mImageHead = (SimpleDraweeView) findViewById(R.id.image_head);
        mListViewCommend = (ListView) findViewById(R.id.list_view_commend);
        mListViewComment = (ListView) findViewById(R.id.list_view_comment);
        mCommentAdapter = new TVCommentAdapter(this);
        mCommendAdapter = new TVCommendAdapter(this);
        mListViewCommend.setAdapter(mCommendAdapter);
        mListViewComment.setAdapter(mCommentAdapter);
        // Focus is turned off on both lists embedded in the scroll view.
        mListViewCommend.setFocusable(false);
        mListViewComment.setFocusable(false);
        mBtnFavorite = findViewById(R.id.btn_favorite);
        mBtnShare = findViewById(R.id.btn_share);
        mBtnFollow = (RadioButton) findViewById(R.id.btn_follow);
        mTextFavorite = (RadioButton) findViewById(R.id.text_favorite);
        mImageBack = findViewById(R.id.image_back);
        mBtnDanmu = findViewById(R.id.btn_danmu);
        mComentListContainer = findViewById(R.id.comment_list_container);
        mTitleBarContainer = findViewById(R.id.title_bar);

        mTextTitleTb = (TextView) findViewById(R.id.text_title_tb);
        mBtnFavoriteTb = (RadioButton) findViewById(R.id.btn_like_player_tb);
        mBtnShareTB = (ImageView) findViewById(R.id.btn_share_player_tb);
        mBtnBackTb = (ImageView) findViewById(R.id.image_back_title_tb);
        mScrollView = (ObservableScrollView) findViewById(R.id.tv_detail_scroll);
        mBtnChannel = findViewById(R.id.btn_channel_container);
    }


    public void onInitData() {
        mBtnStart.setOnClickListener(this);
        mBtnStart.setVisibility(View.VISIBLE);
        getVideoInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The full-screen preference is set on every resume and cleared only in onDestroy, so it
        // stays set while another screen covers this one.
        UserPreferenceHelper.setIsFullScreen(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserPreferenceHelper.setIsFullScreen(false);
    }

    private void getVideoInfo() {
        // The detail endpoint is a format string with the video id filled in.
        UrlBuilder urlBuilder = new UrlBuilder(String.format(ApiManageHelper.GET_VIDEOS_DETAIL, mVideoId));
        HttpRequest<TVDetailInfo> tvRequest = new HttpRequest<>(this, urlBuilder.builder(), "GET", TVDetailInfo.class, new BaseErrorListener(), new HttpRequest.ResponseListener<TVDetailInfo>() {
            @Override
            public void onResponse(TVDetailInfo o, int pagerCount) {
                // Only the first response fills the static content; refreshes from checkFavorite,
                // follow or favorite skip to the button redraw, although mVideoInfo is still
                // replaced below.
                if (mVideoInfo == null) {
                    // A null play URL stays null, and onClick then ignores the play buttons.
                    mVideoUrl = o.detail.playUrl == null ? null : o.detail.playUrl.replace("https://", "http://");
                    mImageTvShow.setImageURI(Uri.parse(o.frontCover));
                    mTextDescTitle.setText(o.title);
                    // duration is a string of seconds, so it is decoded, multiplied by 1000 for
                    // milliseconds and formatted as minutes and seconds; for example "125" becomes
                    // 125000 ms, shown with the pattern mm’ss.
                    mTextDescTime.setText("Time " + DateUtils.formatDate(Long.decode(o.duration)*1000, "mm\u2019ss"));
                    // The HTML description is turned into plain text and trimmed before display.
                    mTextDescContent.setText(Html.fromHtml(o.detail.content).toString().trim());
                    mTextCommendTitle.setText(o.channel.getName());
                    mTextCommendDes.setText(o.channel.getDescription());
                    mImageHead.setImageURI(Uri.parse(o.channel.getAvatar()));
                    mTextTitleTb.setText(o.title);
                    // Called only inside the first-load branch, so the reload that checkFavorite
                    // triggers lands in the refresh path and does not start another check.
                    checkFavorite(o);
                }
                mVideoInfo = o;
                // The follow and favorite states come from the local mHasSub and mIsLike flags,
                // not from the response. checkFavorite reads them from the user's data, and a
                // follow or favorite request that succeeds flips them.
                int btnFollowText;
                if (mHasSub) {
                    btnFollowText = R.string.followed;
                }else{
                    btnFollowText = R.string.tv_detail_btn_follow;
                }
                // Picks the favorite label for the current mIsLike value.
                int i;
                if (mIsLike) {
                    i = R.string.favorite;
                }else{
                    i = R.string.unfavorite;
                }
                mTextFavorite.setText(i);
                mTextFavorite.setChecked(mIsLike);
                mBtnFollow.setText(btnFollowText);
                mBtnFollow.setChecked(mHasSub);
                mBtnFavoriteTb.setChecked(mIsLike);
            }
        });
        // The token is optional here: without a login the detail still loads, only without the
        // Authorization header.
        if(UserPreferenceHelper.getAccessToken()!=null){
            tvRequest.addHeader("Authorization",String.format("Bearer %s",UserPreferenceHelper.getAccessToken()));
        }
        tvRequest.executeRequest();
    }

    /**
     * Reads whether a logged-in user already favorites this video and follows its channel, then
     * reloads the page to redraw the buttons.
     */
    private void checkFavorite(final TVDetailInfo info) {
        // Without a login both flags stay false, so the buttons show the unfollowed and
        // unfavorited state.
        if (UserPreferenceHelper.getAccessToken() == null) {
            return;
        }
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_USERS_INFO);
        // Asks the user-info endpoint to include the favorite video and subscribed channel lists
        // in one response.
        urlBuilder.addParams("expand", "favorite_video,subscribe_channel");
        HttpRequest<UserInfo> userInfoRequest = new HttpRequest<>(urlBuilder.builder(), "GET", UserInfo.class, new BaseErrorListener(), new HttpRequest.ResponseListener<UserInfo>() {
            @Override
            public void onResponse(UserInfo response, int pagerCount) {
                if (response != null) {
                    mIsLike = response.favoriteVideo != null && response.favoriteVideo.contains(mVideoId);
                    // The channel id is turned into an Integer so the lookup matches the boxed
                    // values in the subscription list.
                    mHasSub = response.subscribeChannel != null && response.subscribeChannel.contains(Integer.valueOf(info.channelId));
                    // Instead of setting the buttons here, the page reloads, and that response
                    // redraws them from the flags just set.
                    getVideoInfo();
                }
            }
        });
        userInfoRequest.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()));
        userInfoRequest.executeRequest();
    }

    public void onRegistAction() {
        mBtnFavorite.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mBtnFollow.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
        mTextFavorite.setOnClickListener(this);
        mBtnDanmu.setOnClickListener(this);
        mBtnShareTB.setOnClickListener(this);
        mBtnFavoriteTb.setOnClickListener(this);
        mBtnBackTb.setOnClickListener(this);
        mBtnChannel.setOnClickListener(this);
        mScrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener(){
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The share button's position in the window decides the title bar state; height is
                // 56 dp in pixels.
                int[] sLocation = new int[2];
                int height = UiUtils.dpToPx(56);
                mBtnShare.getLocationInWindow(sLocation);
                // With a height of 168 px, a share button top at y 84 shows the bar, and the alpha
                // below is (168 - 84) / 168 = 0.5.
                if (sLocation[1]<height) {
                    mTitleBarContainer.setVisibility(View.VISIBLE);
                }else{
                    mTitleBarContainer.setVisibility(View.GONE);
                }

                float alpha = (float)(height - sLocation[1]) / height;
                // Clamping keeps alpha between 0 and 1: it is fully opaque once the button scrolls
                // past the top of the window, and fully transparent at or below the 56 dp line.
                if (alpha > 1) {
                    alpha = 1;
                }else if(alpha<0){
                    alpha = 0;
                }
                mTitleBarContainer.setAlpha(alpha);
            }
        });
    }

    private void showShare() {
        // Sharing does nothing until the detail has loaded, because the title, text, image and
        // link all come from it.
        if (mVideoInfo == null) {
            return;
        }
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(mVideoInfo.title);
        oks.setText(Html.fromHtml(mVideoInfo.detail.content).toString());
        oks.setImageUrl(mVideoInfo.frontCover);
        // The page link and the title link are the same address, built from the video id.
        oks.setUrl("http://www.tvshare.example/tv/"+mVideoInfo.id);
        oks.setTitleUrl("http://www.tvshare.example/tv/"+mVideoInfo.id);
        oks.show(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
            case R.id.image_back_title_tb:
                finish();
                break;
            case R.id.btn_share:
            case R.id.btn_share_player_tb:
            case R.id.btn_share_player:
                showShare();
                break;
            case R.id.btn_like_player_tb:
            case R.id.btn_favorite:
            case R.id.text_favorite:
            case R.id.btn_like_player:
                // Request code 12 tells onActivityResult to retry addFavorite after login; 11
                // below retries followChannels.
                if (UserPreferenceHelper.getAccessToken()==null) {
                    LoginActivity.invokeForResult(this, 12);
                    return;
                }
                addFavorite();
                break;
            case R.id.btn_follow:
                if (UserPreferenceHelper.getAccessToken()==null) {
                    LoginActivity.invokeForResult(this,11);
                    return;
                }
                followChannels();
                break;
            case R.id.btn_start_tv:
            case R.id.btn_danmu:
                // Playback needs both a loaded detail and a play URL.
                if (mVideoInfo == null||mVideoInfo.detail.playUrl==null) {
                    return;
                }
                // 0: no network, 1: wifi, anything else: ask before using mobile data
                switch(AndroidUtils.getNetworkType()){
                    case 0:
                        ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                        break;
                    case 1:
                        TVPlayerActivity2.invoke(this, mVideoInfo, mIsLike, mHasSub);
                        break;
                    default:
                        // The dialog is built once and reused; its OK callback reads mVideoInfo
                        // and the flags when clicked, so it always passes their current values.
                        if (mTipsDialog==null) {
                            mTipsDialog = new TipsDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            mTipsDialog.setContent(getResources().getString(R.string.not_wifi));
                            mTipsDialog.setImage(R.drawable.celluar_icon);
                            mTipsDialog.setBtnCancelText(getResources().getString(R.string.btn_cancel_it));
                            mTipsDialog.setOnDialogListener(new TipsDialog.DialogListener() {
                                @Override
                                public void onOkClick() {
                                    TVPlayerActivity2.invoke(TVDetailActivity.this, mVideoInfo, mIsLike, mHasSub);
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                        }
                        mTipsDialog.show();
                        break;
                }

                break;
            case R.id.btn_channel_container:
                if (mVideoInfo == null) {
                    return;
                }
                // Opens the channel of the loaded video; the guard above keeps this from running
                // before the detail arrives.
                ChannelDetailActivity.invoke(this,mVideoInfo.channelId);
                break;
        }
    }

    private void followChannels() {
        // The channel id comes from the loaded detail, so nothing is sent before it arrives.
        if (mVideoInfo == null) {
            return;
        }
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_CHANNELS);
        // The scenario follows the current flag: not subscribed sends "subscribe", subscribed
        // sends "unsubscribe".
        urlBuilder.addParams("scenario",!mHasSub?"subscribe":"unsubscribe");
        HttpRequest httpRequest = new HttpRequest(this, urlBuilder.builder(), "POST",Object.class, new BaseErrorListener(), new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(Object o, int pagerCount) {
                // The flag flips only when the request succeeds, and the reload then redraws the
                // follow button from it.
                mHasSub = !mHasSub;
                getVideoInfo();
            }
        });
        httpRequest.addHeader("Authorization",String.format("Bearer %s",UserPreferenceHelper.getAccessToken()));
        httpRequest.addParams("id",mVideoInfo.channelId);
        httpRequest.setShowProgress(false);
        httpRequest.executeRequest();

    }

    private void addFavorite() {
        String url = ApiManageHelper.POST_VIDEO_FAVORITES;
        // Not yet favorited posts to the base URL; already favorited sends DELETE to the base URL
        // plus "/" and the id, so for id 42 the path ends in "/42".
        url += !mIsLike?"":"/"+mVideoId;
        UrlBuilder favoriteUrl = new UrlBuilder(url);
        // The id query parameter is added for both POST and DELETE.
        favoriteUrl.addParams("id", String.valueOf(mVideoId));
        HttpRequest httpRequest = new HttpRequest(this, favoriteUrl.builder(), !mIsLike?"POST":"DELETE", Object.class, new BaseErrorListener(), new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(Object o, int pagerCount) {
                // As with following, the flag flips only on success, and the reload updates all
                // three favorite controls.
                mIsLike = !mIsLike;
                getVideoInfo();
            }
        });
        httpRequest.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()));
        httpRequest.setShowProgress(false);
        httpRequest.executeRequest();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 111: the login screen reports a successful login
        if (resultCode != 111) {
            mTextFavorite.setChecked(mIsLike);
            mBtnFollow.setChecked(mHasSub);
            mBtnFavoriteTb.setChecked(mIsLike);
            return;
        }
        // After login the page reloads, then the action that sent the user to login runs, chosen
        // by its request code.
        getVideoInfo();
        switch (requestCode) {
            case 11:
                followChannels();
                break;
            case 12:
                addFavorite();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

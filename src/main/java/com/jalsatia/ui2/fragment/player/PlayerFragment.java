/*
 * Shows one video's details from its arguments and plays the video only while this is the visible
 * page. setUserVisibleHint sets isCurrent and calls play, and onActivityCreated calls play again,
 * so whichever comes last creates the player once the view exists. Hiding the page or destroying
 * its view releases the player, and onResume and onPause are forwarded to it. The favourite button
 * first fetches the user's favourite ids to learn the current state, then posts or deletes. If the
 * user is logged out, it asks for a login first.
 */
package com.jalsatia.ui2.fragment.player;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatia.R;
import com.jalsatia.bean.jsbean.ShareContent;
import com.jalsatia.bean.login.UserInfo;
import com.jalsatia.bean2.video.PlayerVideoModel;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.LoginActivity;
import com.jalsatia.ui.fragment.BaseFragment;
import com.jalsatia.ui2.dialog.AppShareDialog;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.ToastUtils;

import tcking.github.com.giraffeplayer.GiraffePlayer;

/**
 * One video page of PlayerActivity2: title, channel and description of the "video_info" argument,
 * favourite and share. Only the current page holds a playing GiraffePlayer.
 */
public class PlayerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the login started by a favourite tap; onActivityResult matches it.
     */
    private static final int REQUEST_LIKE = 12;

    private PlayerVideoModel mVideo;
    private String mVideoId;
    private TextView mBtnFavorite;
    /**
     * Non-null only between a successful play and releasePlayer; the lifecycle forwards check it.
     */
    private GiraffePlayer mPlayer;
    /**
     * Set by startPage, cleared by releasePlayer: the player is made once the views exist.
     */
    private boolean isCurrent;
    /**
     * Set from the server's list in checkFavorite and flipped after each successful addFavorite;
     * the button's text and selected state follow it.
     */
    private boolean mIsLike;
    /**
     * Built on the first share tap and reused for later taps.
     */
    private AppShareDialog mShareDialog;

    /**
     * Makes this page the playing one; before its views exist it plays once they do.
     */
    public void startPage() {
        // The flag is set before play, so a call that arrives before the view exists is remembered
        // until onActivityCreated.
        isCurrent = true;
        play();
    }

    public void releasePlayer() {
        isCurrent = false;
        if (mPlayer != null) {
            // The player is destroyed rather than paused, so showing the page again builds a new
            // player and calls play on the URL again.
            mPlayer.onDestroy();
            mPlayer = null;
        }
    }

    /**
     * The pager's adapter marks the shown page visible and every other page not.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            startPage();
        } else {
            releasePlayer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        // The id is read apart from video_info, and only the favourite requests use it, so a page
        // without it never asks about favourites.
        mVideoId = getArguments().getString("video_id");
        mVideo = (PlayerVideoModel) getArguments().getSerializable("video_info");
        mBtnFavorite = (TextView) view.findViewById(R.id.btn_favorite);
        mBtnFavorite.setOnClickListener(this);
        view.findViewById(R.id.btn_share).setOnClickListener(this);
        if (mVideo != null) {
            ((TextView) view.findViewById(R.id.text_title)).setText(mVideo.title);
            if (mVideo.channel != null) {
                ((TextView) view.findViewById(R.id.text_channel)).setText(mVideo.channel.getName());
            }
            // The description arrives as HTML and is reduced to trimmed plain text.
            if (mVideo.detail != null && mVideo.detail.content != null) {
                ((TextView) view.findViewById(R.id.text_desc)).setText(Html.fromHtml(mVideo.detail.content).toString().trim());
            }
        }
        // false only loads and shows the current state, without changing it.
        checkFavorite(false);
        return view;
    }

    /**
     * The page's views exist now; GiraffePlayer looks up its own in this page's views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        play();
    }

    private void play() {
        // The call does nothing if this is not the current page, a player already exists, there is
        // no view yet or there is no detail to play from, so repeated calls create at most one
        // player.
        if (!isCurrent || mPlayer != null || getView() == null || mVideo == null || mVideo.detail == null) {
            return;
        }
        mPlayer = new GiraffePlayer(getActivity(), getView());
        mPlayer.play(mVideo.detail.playUrl);
        mPlayer.setScaleType("wrapContent");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayer != null) {
            mPlayer.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayer != null) {
            mPlayer.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // Released before the base teardown, so the player is gone before the views it was built
        // on.
        releasePlayer();
        super.onDestroyView();
    }

    /**
     * Reads the favourite state from the user's favorite_video ids; toggle then adds or removes
     * this video. Logged out, nothing is asked.
     */
    private void checkFavorite(final boolean toggle) {
        if (mVideoId == null || UserPreferenceHelper.needLogin()) {
            return;
        }
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_USERS_INFO).addParams("expand", "favorite_video");
        HttpRequest<UserInfo> request = new HttpRequest<UserInfo>(urlBuilder.builder(), "GET", UserInfo.class, new BaseErrorListener(), new HttpRequest.ResponseListener<UserInfo>() {
            @Override
            public void onResponse(UserInfo o, int pagerCount) {
                // Reset before the scan so an earlier true does not survive. The ids are ints
                // compared as strings, e.g. id 42 matches mVideoId "42".
                mIsLike = false;
                if (o != null && o.favoriteVideo != null) {
                    for (int id : o.favoriteVideo) {
                        mIsLike |= mVideoId.equals(String.valueOf(id));
                    }
                }
                showFavorite();
                // The toggle runs after this fresh read, so POST or DELETE is chosen from the
                // server's state, not from what the button last showed.
                if (toggle) {
                    addFavorite();
                }
            }
        });
        UserPreferenceHelper.authorization(request);
    }

    /**
     * POST when not yet liked, DELETE base/videoId when liked; the state flips on success.
     */
    private void addFavorite() {
        // For a liked video 42, DELETE goes to the favourites URL plus "/42"; for one not yet
        // liked, POST goes to the bare URL. Both requests also carry the id as a parameter.
        String url = ApiManageHelper.POST_VIDEO_FAVORITES + (!mIsLike ? "" : ("/" + mVideoId));
        UrlBuilder urlBuilder = new UrlBuilder(url).addParams("id", mVideoId);
        HttpRequest<Object> request = new HttpRequest<Object>(urlBuilder.builder(), !mIsLike ? "POST" : "DELETE", Object.class, new BaseErrorListener(), new HttpRequest.ResponseListener<Object>() {
            @Override
            public void onResponse(Object o, int pagerCount) {
                mIsLike = !mIsLike;
                showFavorite();
            }
        });
        UserPreferenceHelper.authorization(request);
    }

    private void showFavorite() {
        mBtnFavorite.setText(mIsLike ? R.string.favorite : R.string.unfavorite);
        mBtnFavorite.setSelected(mIsLike);
    }

    private void showShare() {
        if (mVideo == null || mVideo.detail == null) {
            return;
        }
        ShareContent shareContent = new ShareContent();
        shareContent.setAvatar(mVideo.frontCover);
        shareContent.setLink(mVideo.detail.shareLink);
        shareContent.setTitle(mVideo.title);
        // Without HTML content, the title doubles as the description.
        shareContent.setDescription(mVideo.detail.content != null ? Html.fromHtml(mVideo.detail.content).toString().trim() : mVideo.title);
        if (mShareDialog == null) {
            mShareDialog = new AppShareDialog(getActivity(), shareContent);
        }
        mShareDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_favorite:
                // When offline, a tap only shows a toast; no request or login is started.
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(R.string.no_network);
                } else if (UserPreferenceHelper.needLogin()) {
                    // Started from the fragment so that the result comes back here.
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_LIKE);
                } else {
                    checkFavorite(true);
                }
                break;
            case R.id.btn_share:
                showShare();
                break;
        }
    }

    /**
     * LoginActivity answers 111 after a login: the favourite tap is carried out then.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LIKE && resultCode == 111) {
            checkFavorite(true);
        }
    }
}

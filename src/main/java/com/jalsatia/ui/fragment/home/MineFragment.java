package com.jalsatia.ui.fragment.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.bean.login.UserInfo;
import com.jalsatia.bean.notification.MessageNum;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.LoginActivity;
import com.jalsatia.ui.activity.UserEditActivity;
import com.jalsatia.ui.adapter.mine.MineFragmentAdapter;
import com.jalsatia.ui.customview.indicator.PagerSlidingTabStrip2;
import com.jalsatia.ui.fragment.BaseFragment;
import com.jalsatia.utils.UiUtils;

/**
 * Profile tab: avatar and nickname above a tabbed child ViewPager. Shows a login prompt when no
 * access token is stored.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private MineFragmentAdapter mAdapter;
    private PagerSlidingTabStrip2 mIndicator;
    private ViewPager mViewPager;

    private View mRootView;
    private SimpleDraweeView mImageHead;
    private TextView mTextName;
    private TextView mTextMail;
    private View mBtnSetting;
    private UserInfo mUserInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The profile request starts before any view exists, so its response checks the views for
        // null.
        if (UserPreferenceHelper.getAccessToken() != null) {
            initView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = View.inflate(getActivity(), R.layout.fragment_mine, null);
        onBindView();
        onInitData();
        onRegisterListener();
        return mRootView;
    }


    private void onBindView() {
        mIndicator = (PagerSlidingTabStrip2) mRootView.findViewById(R.id.indicator_mine);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.fragment_view_page);
        mImageHead = (SimpleDraweeView) mRootView.findViewById(R.id.image_head);
        mTextName = (TextView) mRootView.findViewById(R.id.text_name);
        mTextMail = (TextView) mRootView.findViewById(R.id.text_mail);
        mBtnSetting = mRootView.findViewById(R.id.btn_setting);
    }

    private void onInitData() {
        if (mAdapter == null) {
            mAdapter = new MineFragmentAdapter(getChildFragmentManager());
        }
        mViewPager.setAdapter(mAdapter);
        // ViewPager raises limits below 1 to 1, so one page on each side is still kept.
        mViewPager.setOffscreenPageLimit(0);
        mIndicator.setIndicatorColorResource(R.color.yellow_navigation);
        mIndicator.setTextColorResource(R.color.yellow_navigation);
        mIndicator.setIndicatorRadius(UiUtils.dpToPx(4.0F));
        mIndicator.setIndicatorPadding(UiUtils.dpToPx(7.0F));
        mIndicator.setUnderlineHeight(0);
        mIndicator.setTextSize(14);
        mIndicator.setViewPager(mViewPager);
        // Tab 3 carries the unread badge. It starts at 0 until getMessageNum answers.
        mIndicator.setMessageNum(3, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserPreferenceHelper.getAccessToken() != null) {
            // The unread count is refetched on every resume while logged in.
            getMessageNum();
            // The profile is fetched once. After that, stored preference values take priority over
            // mUserInfo.
            if (mUserInfo == null) {
                initView();
            } else {
                if (UserPreferenceHelper.getHeaderAvatar() != null) {
                    mImageHead.setImageURI(Uri.parse(UserPreferenceHelper.getHeaderAvatar()));
                } else if (mUserInfo.avatar != null) {
                    mImageHead.setImageURI(Uri.parse(mUserInfo.avatar));
                }
                // Whether a stored avatar exists also decides whether the stored nickname is
                // shown.
                if (UserPreferenceHelper.getHeaderAvatar() != null) {
                    mTextName.setText(UserPreferenceHelper.getNICKNAME());
                } else {
                    mTextName.setText(mUserInfo.nickname);
                }

            }
        } else {
            // Logged out: default avatar and login prompt text.
            mImageHead.setImageDrawable(getResources().getDrawable(R.drawable.login_avatar));
            mTextName.setText(getResources().getString(R.string.login_now));
        }
    }

    private void initView() {
        UrlBuilder builder = new UrlBuilder(ApiManageHelper.GET_USERS_INFO);
        // Reads the current user's profile with GET, authenticated by the stored access token as a
        // Bearer header.
        HttpRequest<UserInfo> request = new HttpRequest<UserInfo>(builder.builder(), "GET", UserInfo.class, new BaseErrorListener(), new HttpRequest.ResponseListener<UserInfo>() {
            @Override
            public void onResponse(UserInfo o, int pagerCount) {
                if (o != null) {
                    mUserInfo = o;
                    // All three views exist only after onCreateView. A response that comes earlier
                    // still stores mUserInfo and is passed to login.
                    if (mImageHead != null && mTextMail != null && mTextName != null) {
                        if (o.avatar != null) {
                            mImageHead.setImageURI(Uri.parse(o.avatar));
                        }
                        mTextName.setText(o.nickname);
                    }
                    UserPreferenceHelper.login(o);
                }
            }
        });
        request.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()));
        request.executeRequest();
    }

    private void onRegisterListener() {
        mBtnSetting.setOnClickListener(this);
        mImageHead.setOnClickListener(this);
        mTextName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_head:
            case R.id.text_name:
                // Request code 1 matches onActivityResult. When logged in, tapping the avatar or
                // name does nothing.
                if (UserPreferenceHelper.getAccessToken() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.btn_setting:
                if (UserPreferenceHelper.getAccessToken() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    UserEditActivity.invoke(getActivity(), mUserInfo);
                }

                break;
        }
    }

    @Override
    public void onDestroy() {
        mAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 111 for request 1 reloads the profile.
        if (resultCode == 111 && requestCode == 1) {
            initView();
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    public void getMessageNum() {
        UrlBuilder builder = new UrlBuilder(ApiManageHelper.GET_UNREAD_COUNT);
        HttpRequest<MessageNum> request = new HttpRequest<MessageNum>(builder.builder(), "GET", MessageNum.class, new BaseErrorListener(), new HttpRequest.ResponseListener<MessageNum>() {
            @Override
            public void onResponse(MessageNum o, int pagerCount) {
                if (o != null) {
                    mIndicator.setMessageNum(3, o.getUnread_notification_count());
                }
            }
        });
        // The badge request is sent with setShowProgress(false).
        request.setShowProgress(false);
        request.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()));
        request.executeRequest();
    }

    @Override
    public void notifyDataChange() {
        super.notifyDataChange();
    }

    @Override
    public void clearData() {

        super.clearData();
    }
}

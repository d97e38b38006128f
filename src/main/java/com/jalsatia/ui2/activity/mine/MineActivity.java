/*
 * Shows the signed-in user's profile screen: an avatar, a nickname, a blurred copy of the avatar
 * as the header background, and a tabbed pager of list fragments under a header that can slide
 * away. onCreate runs onBindView, onInitData and onRegistAction in that order. onInitData measures
 * the header and the setting button, because onRegistAction passes the resulting tab height to the
 * slide container. It also starts the profile request. Each onResume does one of two things: if
 * UserPreferenceHelper.needLogin() is true it finishes; otherwise it refreshes the list fragments,
 * asks for the unread count and reloads the avatar and nickname from UserPreferenceHelper. The
 * profile response fills mUserInfo, which the click handler hands to UserEditActivity.
 */
package com.jalsatia.ui2.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.bean.login.UserInfo;
import com.jalsatia.bean.notification.MessageNum;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.BaseFragmentActivity;
import com.jalsatia.ui.activity.UserEditActivity;
import com.jalsatia.ui.customview.indicator.PagerSlidingTabStrip2;
import com.jalsatia.ui2.adapter.mine.MineFragmentAdapter2;
import com.jalsatia.ui2.custom.viewgroup.SlideRelativeLayout;
import com.jalsatia.ui2.fragment.base.BaseListTipFragment;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.UiUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MineActivity extends BaseFragmentActivity implements View.OnClickListener {

    private SimpleDraweeView mImageHead;
    private ImageView mBtnSetting;
    private TextView mTextName;
    private PagerSlidingTabStrip2 mIndicator;
    private ViewPager mFragmentViewPage;
    private View mBtnBack;

    private MineFragmentAdapter2 mAdapter;

    /**
     * Starts this screen for a result. onInitData calls setResult(RESULT_OK) during onCreate, so
     * the caller sees RESULT_OK unless a later setResult changes it.
     */
    public static void invoke(Activity context, int code) {
        Intent intent = new Intent(context, MineActivity.class);
        context.startActivityForResult(intent, code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        // The order matters: views must be found after setContentView and before onInitData uses
        // them. onRegistAction must come last because it reads mTabHeight, which onInitData
        // computes.
        onBindView();
        onInitData();
        onRegistAction();
    }

    @Override
    public int getStatusBgColor() {
        // Lets the header show through the status bar area, since the background color returned
        // here is fully transparent.
        return getResources().getColor(android.R.color.transparent);
    }

    public void onBindView() {
        mImageHead = (SimpleDraweeView) findViewById(R.id.image_head);
        mBtnSetting = (ImageView) findViewById(R.id.btn_setting);
        mTextName = (TextView) findViewById(R.id.text_name);
        mIndicator = (PagerSlidingTabStrip2) findViewById(R.id.indicator_mine);
        mFragmentViewPage = (ViewPager) findViewById(R.id.fragment_view_page);
        mBtnBack = findViewById(R.id.image_back);
        // These three views are held in fields declared below this method; field order does not
        // affect this lookup.
        mHeadContainer = findViewById(R.id.head_container);
        mSlideContainer = (SlideRelativeLayout) findViewById(R.id.slide_container);
        mImageHeadBGX = (ImageView) findViewById(R.id.image_head_bg_x);
    }

    private View mHeadContainer;
    private SlideRelativeLayout mSlideContainer;
    private ImageView mImageHeadBGX;

    private int mHeadHeight;
    private int mTabHeight;

    public void onInitData() {
        // measure(0, 0) passes an UNSPECIFIED spec of size 0. The header therefore reports the
        // height it wants before any layout pass has run.
        mHeadContainer.measure(0, 0);
        mHeadHeight = mHeadContainer.getMeasuredHeight();
        mBtnSetting.measure(0, 0);
        // The tab height is 45dp plus the setting button's measured height, and it becomes the
        // slide container's minimum height. For example, if dpToPx(45) is 90 and the button
        // measures 48, mTabHeight is 138.
        mTabHeight = UiUtils.dpToPx(45) + mBtnSetting.getMeasuredHeight();
        // The adapter is created only once and is reused if onInitData runs again.
        if (mAdapter == null) {
            mAdapter = new MineFragmentAdapter2(getSupportFragmentManager(), this);
        }
        mFragmentViewPage.setAdapter(mAdapter);
        // ViewPager treats any limit below 1 as 1, so one page on each side of the current page
        // stays alive.
        mFragmentViewPage.setOffscreenPageLimit(0);
        mIndicator.setIndicatorColorResource(R.color.yellow_navigation);
        mIndicator.setTextColorResource(R.color.yellow_navigation);
        mIndicator.setUnderlineHeight(0);
        mIndicator.setDividerWidth(UiUtils.dpToPx(1));
        // This ARGB color is white with alpha 0x44, which gives faint white dividers.
        mIndicator.setDividerColor(0x44ffffff);
        mIndicator.setDividerPadding(UiUtils.dpToPx(15));
        mIndicator.setIndicatorRadius(UiUtils.dpToPx(6));
        mIndicator.setTextSize(14);
        mIndicator.setViewPager(mFragmentViewPage);

        // The result is set to OK here, so any later close of this screen reports RESULT_OK to the
        // caller of invoke.
        setResult(Activity.RESULT_OK);
        // Shows 0 for the badge until getMessageNum's response calls setMessageNum with the same
        // first argument and the real unread count.
        mIndicator.setMessageNum(3, 0);
        // Starts the profile request; its response fills mUserInfo, the avatar and the name.
        initView();

    }

    public void onRegistAction() {
        mBtnSetting.setOnClickListener(this);
        mImageHead.setOnClickListener(this);
        mTextName.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        // The slide container needs the minimum height, the view it hides, the scrolling pager and
        // the header that slides. These are wired here, after mTabHeight is known.
        mSlideContainer.setMinHeight(mTabHeight).setMissView(findViewById(R.id.miss_container))
                .setScrollView(mFragmentViewPage).setSlideView(mHeadContainer);
    }

    @Override
    public void onClick(View v) {
        // The avatar, the name and the setting button all open the editor with mUserInfo. That
        // value is still null if the profile response has not arrived.
        switch (v.getId()) {
            case R.id.image_head:
            case R.id.text_name:
            case R.id.btn_setting:
                UserEditActivity.invoke(this, mUserInfo);
                break;
            case R.id.image_back:
                finish();
                break;
        }
    }

    private boolean isSet = false;

    @Override
    protected void onPause() {
        // Ends the analytics page before super.onPause, matching the onPageStart in onResume with
        // the same page name.
        MobclickAgent.onPageEnd("MineActivity");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MineActivity");
        MobclickAgent.onEvent(this, "mine_page");
        // When UserPreferenceHelper.needLogin() is true, nothing is loaded and the screen
        // finishes.
        if (!UserPreferenceHelper.needLogin()) {
            if (mAdapter != null) {

                // getFragments can return null, which is why both null and empty are checked
                // before the loop.
                List<Fragment> list = getSupportFragmentManager().getFragments();

                if (list != null && list.size() > 0) {
                    for (Fragment f : list) {
                        // Only fragments of type BaseListTipFragment are refreshed; other
                        // fragments in the manager are left alone.
                        if (f instanceof BaseListTipFragment) {
                            ((BaseListTipFragment) f).refreshList();
                        }
                    }
                }
            }

            // The unread count is requested again on every resume, so the badge reflects changes
            // made on other screens.
            getMessageNum();

            // Copies the stored avatar and nickname into mUserInfo, so the editor receives the
            // values saved by an earlier edit and not the stale server copy.
            if (mUserInfo != null) {
                mUserInfo.avatar = UserPreferenceHelper.getHeaderAvatar();
                mUserInfo.nickname = UserPreferenceHelper.getNICKNAME();
            }

            // With no stored avatar, both the header image and the blurred background keep
            // whatever they showed before.
            if (!TextUtils.isEmpty(UserPreferenceHelper.getHeaderAvatar())) {

                // Decodes the avatar resized to 40dp square. The same request feeds both the blur
                // and the header image.
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(UserPreferenceHelper.getHeaderAvatar()))
                        .setProgressiveRenderingEnabled(true)
                        .setResizeOptions(new ResizeOptions
                                (UiUtils.dpToPx(40), UiUtils.dpToPx(40)))
                        .build();

                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                // Fetches the decoded bitmap separately from the drawee, so a blurred copy can be
                // made from it.
                final DataSource<CloseableReference<CloseableImage>>
                        dataSource = imagePipeline.fetchDecodedImage(imageRequest,
                        JalsaTiaApplication.getInstance());

                // Blurred copy of the avatar becomes the header background
                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                    // Failures are ignored; the background keeps its previous drawable.
                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                    }

                    @Override
                    public void onNewResultImpl(Bitmap bitmap) {
                        // The subscriber runs on UiThreadImmediateExecutorService, so the
                        // ImageView can be updated here directly.
                        if (bitmap != null) {
                            Bitmap currentBitmap = bitmap;
                            Drawable drawable = new BitmapDrawable(ImageUtils.BoxBlurFilter(currentBitmap));
                            mImageHeadBGX.setImageDrawable(drawable);
                        }
                    }
                }, UiThreadImmediateExecutorService.getInstance());

                // Passing the old controller lets Fresco reuse it when the header image is
                // swapped.
                PipelineDraweeController controller = (PipelineDraweeController)
                        Fresco.newDraweeControllerBuilder()
                                .setOldController(mImageHead.getController())
                                .setImageRequest(imageRequest)
                                .build();
                mImageHead.setController(controller);
            }

            // The name comes from preferences, which the profile response refreshes through
            // UserPreferenceHelper.login.
            mTextName.setText(UserPreferenceHelper.getNICKNAME());

        } else {

            // With no logged-in user, the screen closes, keeping the RESULT_OK set in onInitData.
            finish();

        }
    }

    /**
     * Holds the profile from the server. It is null until initView's response arrives, and
     * onResume overwrites its avatar and nickname from preferences.
     */
    private UserInfo mUserInfo;

    /**
     * Requests the current user's profile. On success it shows the avatar, its blurred copy and
     * the nickname, then stores the user through UserPreferenceHelper.login.
     */
    private void initView() {
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_USERS_INFO);
        HttpRequest<UserInfo> request = new HttpRequest<UserInfo>(urlBuilder.builder(), "GET", UserInfo.class, new BaseErrorListener(),
                new HttpRequest.ResponseListener<UserInfo>() {
                    @Override
                    public void onResponse(UserInfo o, int pagerCount) {
                        // A null response leaves mUserInfo and the views unchanged.
                        if (o != null) {
                            mUserInfo = o;
                            if (mImageHead != null && mTextName != null) {
                                // Without an avatar URL, only the nickname is updated.
                                if (o.avatar != null) {

                                    ImageRequest imageRequest = ImageRequestBuilder
                                            .newBuilderWithSource(Uri.parse(o.avatar))
                                            .setProgressiveRenderingEnabled(true)
                                            .setResizeOptions(new ResizeOptions
                                                    (UiUtils.dpToPx(40), UiUtils.dpToPx(40)))
                                            .build();

                                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                                    final DataSource<CloseableReference<CloseableImage>>
                                            dataSource = imagePipeline.fetchDecodedImage(imageRequest,
                                            JalsaTiaApplication.getInstance());

                                    dataSource.subscribe(new BaseBitmapDataSubscriber() {
                                        @Override
                                        public void onFailureImpl(DataSource dataSource) {
                                        }

                                        @Override
                                        public void onNewResultImpl(Bitmap bitmap) {
                                            if (bitmap != null) {
                                                Bitmap currentBitmap = bitmap;
                                                Drawable drawable = new BitmapDrawable(ImageUtils.BoxBlurFilter(currentBitmap));
                                                mImageHeadBGX.setImageDrawable(drawable);
                                            }
                                        }
                                    }, UiThreadImmediateExecutorService.getInstance());

                                    // This reuses the header's existing controller, as in
                                    // onResume, and loads the same 40dp request.
                                    PipelineDraweeController controller = (PipelineDraweeController)
                                            Fresco.newDraweeControllerBuilder()
                                                    .setOldController(mImageHead.getController())
                                                    .setImageRequest(imageRequest)
                                                    .build();
                                    mImageHead.setController(controller);
                                }

                                mTextName.setText(o.nickname);

                            }
                            // Stores the fresh profile so that the next onResume reads current
                            // avatar and nickname values from preferences.
                            UserPreferenceHelper.login(o);
                        }
                    }
                });
        // The request is handed to UserPreferenceHelper.authorization instead of being executed
        // directly here.
        UserPreferenceHelper.authorization(request);
    }

    /**
     * Fetches the unread notification count and shows it on the indicator badge. The first
     * argument is the same 3 that onInitData sets to 0.
     */
    public void getMessageNum() {
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_UNREAD_COUNT);
        HttpRequest<MessageNum> request = new HttpRequest<MessageNum>(urlBuilder.builder(),
                "GET", MessageNum.class, new BaseErrorListener(),
                new HttpRequest.ResponseListener<MessageNum>() {
                    @Override
                    public void onResponse(MessageNum o, int pagerCount) {
                        if (o != null) {
                            mIndicator.setMessageNum(3, o.getUnread_notification_count());
                        }
                    }
                });
        UserPreferenceHelper.authorization(request);
    }
}

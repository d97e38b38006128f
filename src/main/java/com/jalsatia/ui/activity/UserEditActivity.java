/*
 * Runs the account settings screen: it shows the avatar, nickname, app version and cache size, and
 * routes taps to logout, avatar change, profile editing, cache clearing and web pages. Changing
 * the avatar is a chain of steps. A tap on the avatar creates timestamped target files and slides
 * up a selector; the camera or the gallery returns to onActivityResult, which passes the image to
 * the system crop activity. The cropped bitmap is saved to mHeadFile, shown, and uploaded by
 * upDateHead. That method gets an upload token, sends the file to Qiniu storage, and then PUTs the
 * stored key to the user endpoint. mHeadName is kept in the saved instance state so the file paths
 * can be rebuilt if the activity is recreated while the camera is open.
 */
package com.jalsatia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.bean.login.UserInfo;
import com.jalsatia.bean.others.QiNiuToken;
import com.jalsatia.common.DataCleanManager;
import com.jalsatia.common.url.Executable;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UpdateHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.dialog.TipsDialog;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.FileUtils;
import com.jalsatia.utils.ThreadUtils;
import com.jalsatia.utils.ToastUtils;
import com.jalsatia.utils.UiUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each clickable child calls back into the single onClick, which switches on the view id.
 */
public class UserEditActivity extends BaseActivity implements View.OnClickListener {
    private View mBtnEditHead;
    private View mBtnEditName;
    private TextView mBtnEditPsw;
    private TextView mBtnBindWechat;
    private TextView mBtnBindPhone;
    private Button mBtnLogout;
    private ImageView mImageBack;
    private TextView mTextTitle;
    private SimpleDraweeView mImageHead;
    private TextView mTextNickName;

    /**
     * Full-screen overlay for the camera/album selector; tapping it outside the panel dismisses it
     * like the cancel button.
     */
    private RelativeLayout mAvatarContainer;
    /**
     * The panel inside the overlay that slides up on show and down on dismiss.
     */
    private LinearLayout mAnimContainer;

    private View mBtnCamera;
    private View mBtnCancel;
    private View mBtnAlbum;

    private View mBtnPraise;
    private View mBtnSuggestion;
    private View mBtnCooperation;
    private View mBtnServiceTerms;
    private View mBtnPrivacyPolicy;

    private TextView mTextVersion;

    private ImageView mImageLogo;

    private TextView mTextCache;

    /**
     * Passed in by invoke; it may be null, and then the stored avatar is used instead.
     */
    private UserInfo mUserInfo;

    /**
     * Puts the UserInfo into the extra "userinfo", which onCreate reads back with
     * getSerializableExtra.
     */
    public static void invoke(Activity context, UserInfo userInfo) {
        Intent intent = new Intent(context, UserEditActivity.class);
        intent.putExtra("userinfo", userInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);
        mUserInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");
        onBindView();
        onInitData();
        // This must run after onInitData, because onInitData sets mHeadPath and mCachePath and the
        // file objects are built from them. Without it, a camera capture started before the
        // activity was recreated would have no file to crop from.
        if (savedInstanceState != null && savedInstanceState.getString("headName") != null) {
            mHeadName = savedInstanceState.getString("headName");
            mHeadFile = new File(mHeadPath, mHeadName);
            mCacheFile = new File(mCachePath, mHeadName);
        }
        onRegistAction();
    }

    /**
     * Looks up every view once; the back button and title come from inside the included title bar,
     * not from the activity root.
     */
    public void onBindView() {
        View titleBar = findViewById(R.id.title_bar);
        mImageBack = (ImageView) titleBar.findViewById(R.id.image_back);
        mTextTitle = (TextView) titleBar.findViewById(R.id.title);

        mImageHead = (SimpleDraweeView) findViewById(R.id.image_head);
        mTextNickName = (TextView) findViewById(R.id.text_nickname);

        mBtnEditName = findViewById(R.id.btn_edit_name);
        mBtnEditHead = findViewById(R.id.btn_edit_head);
        mBtnEditPsw = (TextView) findViewById(R.id.btn_edit_password);
        mBtnBindPhone = (TextView) findViewById(R.id.btn_bind_phone);
        mBtnBindWechat = (TextView) findViewById(R.id.btn_bind_wechat);
        mBtnLogout = (Button) findViewById(R.id.btn_logout);

        mAnimContainer = (LinearLayout) findViewById(R.id.linear_Anim_container);
        mAvatarContainer = (RelativeLayout) findViewById(R.id.linear_avatar_container);
        mBtnCamera = findViewById(R.id.btn_camera);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnAlbum = findViewById(R.id.btn_album);

        mBtnPraise = findViewById(R.id.btn_praise);
        mBtnSuggestion = findViewById(R.id.btn_suggestion);
        mBtnCooperation = findViewById(R.id.btn_cooperation);
        mBtnServiceTerms = findViewById(R.id.btn_the_terms_of_service);
        mBtnPrivacyPolicy = findViewById(R.id.btn_privacy_policy);
        mTextVersion = (TextView) findViewById(R.id.btn_version);
        mImageLogo = (ImageView) findViewById(R.id.image_logo);
        mTextCache = (TextView) findViewById(R.id.btn_cache);
    }

    /**
     * The avatar comes from the passed UserInfo first and from the stored avatar second; if
     * neither exists the view keeps its layout default.
     */
    public void onInitData() {
        if (mUserInfo != null && mUserInfo.avatar != null) {
            mImageHead.setImageURI(Uri.parse(mUserInfo.avatar));
        } else if (UserPreferenceHelper.getHeaderAvatar() != null) {
            mImageHead.setImageURI(Uri.parse(UserPreferenceHelper.getHeaderAvatar()));
        }
        // The phone-binding row and its divider are hidden once a phone is bound.
        if(UserPreferenceHelper.getBindingPhone()){
            mBtnBindPhone.setVisibility(View.GONE);
            findViewById(R.id.line_bind_phone).setVisibility(View.GONE);
        }
        if(UserPreferenceHelper.getNICKNAME() != null){
            mTextNickName.setText(UserPreferenceHelper.getNICKNAME());
        }

        mTextTitle.setText(getResources().getString(R.string.setting));

        // The camera writes its capture into the external cache path, and the cropped result is
        // written into the app's internal files directory.
        mCachePath = Environment.getExternalStorageDirectory().getPath() + "/jalsatia/head";
        mHeadPath = getFilesDir().getPath() + "/head";

        // The external directory is created up front so the camera output file can be created
        // later; the internal head directory is recreated on each crop.
        FileUtils.mkdirs(mCachePath);

        // The cache size text is read here and read again after clearing, so the label matches
        // what is on disk.
        mTextCache.setText(DataCleanManager.getTotalCacheSize());
        mTextVersion.setText(String.format(getString(R.string.version), AndroidUtils.getVersionName()));
    }

    /**
     * The binding check is repeated here so that returning from the phone-binding screen hides the
     * row without restarting the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The page start here and the page end in onPause bracket each visible period for the
        // analytics agent.
        MobclickAgent.onPageStart("user_setting");
        if(UserPreferenceHelper.getBindingPhone()){
            mBtnBindPhone.setVisibility(View.GONE);
            findViewById(R.id.line_bind_phone).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("user_setting");
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the generated file name is saved; the directories are rebuilt from the context in
        // onInitData.
        outState.putString("headName", mHeadName);
    }

    /**
     * The image_logo case in onClick only fires for views that get this listener here.
     */
    public void onRegistAction() {
        mTextCache.setOnClickListener(this);
        mBtnBindPhone.setOnClickListener(this);
        mBtnBindWechat.setOnClickListener(this);
        mBtnEditHead.setOnClickListener(this);
        mBtnEditName.setOnClickListener(this);
        mBtnEditPsw.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
        mBtnLogout.setOnClickListener(this);
        mBtnCamera.setOnClickListener(this);
        mAvatarContainer.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnAlbum.setOnClickListener(this);

        mBtnPraise.setOnClickListener(this);
        mBtnSuggestion.setOnClickListener(this);
        mBtnCooperation.setOnClickListener(this);
        mBtnServiceTerms.setOnClickListener(this);
        mBtnPrivacyPolicy.setOnClickListener(this);
        mTextVersion.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_logout:
                // Logout and the other server-dependent items stop with a toast when there is no
                // network. Cache clearing, version, privacy and terms skip this check.
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                    break;
                }
                TipsDialog dialog = new TipsDialog(this);
                dialog.setContent("是否确认退出登录");
                dialog.setOnDialogListener(new TipsDialog.DialogListener() {

                    @Override
                    public void onCancelClick() {
                    }

                    @Override
                    public void onOkClick() {
                        startProgress();
                        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.DEL_SESSIONS);

                        UserPreferenceHelper.authorization
                                (new HttpRequest<>(urlBuilder.builder(), "DELETE", Object.class, new BaseErrorListener(){
                                    @Override
                                    public void onErrorRequest(Exception e) {
                                        super.onErrorRequest(e);
                                    }
                                }, new HttpRequest.ResponseListener<Object>() {
                                    @Override
                                    public void onResponse(Object o, int pagerCount) {
                                        if (UserPreferenceHelper.getAccessToken() != null){
                                            UserPreferenceHelper.logout();
                                        }
                                        stopProgress();
                                        finish();
                                    }
                                }).setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
                                    @Override
                                    public void onComplete() {
                                        stopProgress();
                                    }
                                }), true);

                    }
                });

                dialog.show();
                break;
            case R.id.btn_edit_head:
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                    break;
                }
                // New files are made only while the selector is hidden, so a second tap during the
                // slide doesn't change the target files the camera may write to.
                if(mAvatarContainer.getVisibility() != View.VISIBLE) {
                    // A millisecond timestamp makes each name unique; 12345 gives
                    // "12345jalsaTiaHead.jpg" in both the internal and external directories.
                    mHeadName = System.currentTimeMillis() + "jalsaTiaHead.jpg";
                    mHeadFile = new File(mHeadPath, mHeadName);
                    mCacheFile = new File(mCachePath, mHeadName);
                    FileUtils.createFile(mHeadFile);
                    FileUtils.createFile(mCacheFile);

                    mAvatarContainer.setVisibility(View.VISIBLE);
                    // From one full height below to its resting place, relative to the panel
                    // itself, over 200 ms, so the panel slides up into view.
                    Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation
                            .RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                    animation.setDuration(200);
                    mAnimContainer.startAnimation(animation);
                }
                break;
            case R.id.btn_edit_name:
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                    break;
                }
                EditNameActivity.invoke(this);
                break;
            case R.id.btn_bind_phone:
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                    break;
                }
                PhoneBindActivity.invoke(this);
                break;
            case R.id.btn_edit_password:
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                    break;
                }
                EditPswActivity.invokeForResult(this);
                break;
            case R.id.btn_praise:
                try {
                    // A market: URI for this app's own package. With no app to handle it,
                    // startActivity throws and the catch shows a toast.
                    String url = "market://details?id=" + getPackageName();
                    Intent localIntent = new Intent("android.intent.action.VIEW");
                    localIntent.setData(Uri.parse(url));
                    startActivity(localIntent);
                } catch (Exception e) {
                    ToastUtils.showBottomToastAtShortTime("未安装应用市场");
                }
                break;
            case R.id.btn_suggestion:
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                    break;
                }
                ConsultationActivity.invoke(this);
                break;
            case R.id.btn_cooperation:
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                    break;
                }
                ShowWebActivity.invoke(this, ApiManageHelper.HOST + "/static/contact.html", getString(R.string.cooperation));
                break;
            case R.id.btn_cache:
                startProgress();
                // Clearing runs on a background thread. Stopping the progress indicator and
                // reading the new size are posted back to the main thread, because they touch
                // views.
                ThreadUtils.runInBackground(new Executable() {
                    @Override
                    protected void execute() {
                        DataCleanManager.clearAllCache();

                        ThreadUtils.runInMainThread(new Executable() {
                            @Override
                            protected void execute() {
                                stopProgress();
                                mTextCache.setText(DataCleanManager.getTotalCacheSize());
                            }
                        });
                    }
                });

                break;
            case R.id.btn_version:
                UpdateHelper.forceUpdate(this);
                break;
            case R.id.btn_privacy_policy:
                ShowWebActivity.invoke(this, ApiManageHelper.HOST + "/static/privacy.html", getString(R.string.privacy_policy));
                break;
            case R.id.btn_the_terms_of_service:
                ShowWebActivity.invoke(this, ApiManageHelper.HOST + "/static/user_protocol.html", getString(R.string.the_terms_of_service));
                break;
            case R.id.image_logo:
                mTipsDialog.show();
                break;

            // A tap on the dimmed overlay or on cancel both run the animated dismiss.
            case R.id.linear_avatar_container:
            case R.id.btn_cancel:
                dismissHeadSelector();
                break;
            case R.id.btn_camera:
                //照相获取图片
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The capture goes to mCacheFile, so the camera result intent carries no image.
                // onActivityResult then crops from that file instead of from data.
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCacheFile));
                startActivityForResult(intentFromCapture, PHTOO_CAPTURE);
                // Both camera and album hide the selector at once without the slide, because
                // another activity covers the screen.
                mAvatarContainer.setVisibility(View.GONE);
                break;
            case R.id.btn_album:
                // 从相册中去获取
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intentFromGallery, PHTOO_PICKED_WITH_DATA);
                mAvatarContainer.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 111 refreshes the avatar and nickname from preferences whatever the request
        // code was. The request-code switch below still runs afterwards.
        switch (resultCode) {
            case 111:
                if (UserPreferenceHelper.getHeaderAvatar() != null) {
                    mImageHead.setImageURI(Uri.parse(UserPreferenceHelper.getHeaderAvatar()));
                }
                mTextNickName.setText(UserPreferenceHelper.getNICKNAME());
                break;
        }
        // A cancelled camera, gallery or crop leaves everything unchanged; the generated empty
        // files stay on disk.
        if (resultCode == RESULT_CANCELED) {
            return;
        } else {
            switch (requestCode) {
                case PHTOO_PICKED_WITH_DATA:
                    // The gallery returns the chosen image as a content URI in data, which goes
                    // straight to the crop step.
                    Uri uri = data.getData();
                    cropRawPhoto(uri);
                    break;
                case PHTOO_CAPTURE:
                    cropRawPhoto(Uri.fromFile(mCacheFile));
                    break;
                // With return-data set in cropRawPhoto, the cropped bitmap comes back in the
                // extras under "data" rather than as a file.
                case PHOTO_CROP:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Bitmap mBitmap = extras.getParcelable("data");
                            // Deleting and recreating the internal head directory leaves only the
                            // new avatar file there.
                            FileUtils.deleteFileOrDir(mHeadPath);
                            FileUtils.mkdirs(mHeadPath);
                            savePic(mBitmap);
                            mHeadFile.toString();
                            // The stored local path is what upDateHead reads back, so it must be
                            // set before that call.
                            UserPreferenceHelper.setLocalHeader(mHeadFile.toString());
                            mImageHead.setImageURI(Uri.fromFile(mHeadFile));
                            upDateHead();

                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops early if no local path is stored or the path isn't an existing regular file. Otherwise
     * it asks the server for an upload token through the authorization wrapper and uploads the
     * file.
     */
    private void upDateHead() {
        final String headPath = UserPreferenceHelper.getLocalHeader();
        if (headPath != null) {
            final File data = new File(headPath);
            if (!data.isFile() || !data.exists()) {
                return;
            }
            HttpRequest<QiNiuToken> qiNiuTokenHttpRequest = new HttpRequest<>(ApiManageHelper.POST_QINIU, "POST", QiNiuToken.class, new BaseErrorListener(), new HttpRequest.ResponseListener<QiNiuToken>() {
                @Override
                public void onResponse(QiNiuToken result, int pagerCount) {
                    // Without a token the upload is skipped and the avatar only changes on this
                    // device.
                    if (result == null || result.token == null) return;
                    UploadManager uploadManager = new UploadManager(ApiManageHelper.qiniuConfig());
                    // No key is given, so the key the file is stored under is read back from the
                    // upload response's "key" field.
                    String key = null;
                    String token = result.token;
                    uploadManager.put(data, key, token, new UpCompletionHandler() {

                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            String qiniuKey;
                            // A null response or one without "key" ends the chain, and the
                            // server's avatar stays unchanged.
                            if (response == null) {
                                return;
                            }
                            try {
                                qiniuKey = response.getString("key");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                            UrlBuilder headUrlBuilder = new UrlBuilder(ApiManageHelper.PUT_EDIT_USERS);
                            headUrlBuilder.addParams("scenario", "avatar");
                            // The scenario=avatar query and the avatar=key parameter tell the user
                            // endpoint to set the new avatar. Its response carries the avatar URL,
                            // which is then stored locally.
                            new HttpRequest<>(headUrlBuilder.builder(), "PUT", UserInfo.class, new BaseErrorListener(), new HttpRequest.ResponseListener<UserInfo>() {

                                @Override
                                public void onResponse(UserInfo result, int pagerCount) {
                                    UserPreferenceHelper.setHeaderAvatar(result.avatar);
                                }
                            }).addParams("avatar", qiniuKey).addHeader("Authorization",
                                    String.format("Bearer %s", UserPreferenceHelper.getAccessToken())).executeRequest();
                        }

                    }, null);

                }
            });
            UserPreferenceHelper.authorization(qiNiuTokenHttpRequest);
        }
    }

    /**
     * Writes the bitmap to mHeadFile as JPEG at quality 100. If the file can't be opened, nothing
     * is written; otherwise the stream is flushed and closed even when compress throws.
     */
    private void savePic(Bitmap mBitmap) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mHeadFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (null != fos) {
            try {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the system crop activity for a square (1:1) crop. The output is 70 dp per side
     * converted to pixels and comes back under request code PHOTO_CROP.
     */
    public void cropRawPhoto(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", UiUtils.dpToPx(70));
        intent.putExtra("outputY", UiUtils.dpToPx(70));
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_CROP);
    }

    private void dismissHeadSelector() {
        // The panel moves from its own position to one full height below, the reverse of the show
        // animation in onClick.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation
                .RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(200);
        mAnimContainer.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay is hidden only when the slide ends, so it stays visible while the
                // panel moves.
                mAvatarContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Internal file for the cropped avatar; it is also the file that gets uploaded.
     */
    private File mHeadFile;
    /**
     * External file the camera writes its capture into.
     */
    private File mCacheFile;
    private String mHeadPath;
    private String mCachePath;
    private String mHeadName;

    /**
     * Request codes for the camera, gallery and crop intents; onActivityResult switches on them.
     */
    private final int PHTOO_CAPTURE = 4;
    private final int PHTOO_PICKED_WITH_DATA = 3;
    private final int PHOTO_CROP = 5;

    private TipsDialog mTipsDialog;
}

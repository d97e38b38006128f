/*
 * Shows the consultation (question) list for one activity id and lets the user post a new question
 * through an animated input panel. onCreate reads the id and an optional position from the intent,
 * closes when the id is empty, then binds views, builds the adapter and animations, and registers
 * listeners, in that order because each step uses fields set by the one before. Tapping the answer
 * image plays a short slide, after which a circular reveal opens the comment panel and shows the
 * keyboard; the back key, a tap on the container or a sent question run the reverse sequence. The
 * mIsAnimIng flag, shared by all these animation callbacks, blocks a new transition while one is
 * running. Paging, pull-to-refresh and a one-time scroll to a given question are driven by the
 * adapter's data callbacks.
 */
package com.jalsatia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsatia.R;
import com.jalsatia.bean.activities.Consultation;
import com.jalsatia.bean.activities.ConsultationList;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.circularreveal.animation.SupportAnimator;
import com.jalsatia.ui.circularreveal.animation.ViewAnimationUtils;
import com.jalsatia.ui.circularreveal.widget.RevealFrameLayout;
import com.jalsatia.ui2.adapter.OnDataCompleteListener;
import com.jalsatia.ui2.adapter.way.CommentAdapter;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.ToastUtils;
import com.jalsatia.utils.UiUtils;
import com.umeng.analytics.MobclickAgent;

public class ConsultationListActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener {

    private ImageView mImageBack;
    private RecyclerView mListView;
    private String mActivitiesId;
    private LinearLayoutManager mLayoutManager;
    private CommentAdapter mAdapter;
    private RevealFrameLayout mAnimContainer;
    private RelativeLayout mCommentContainer;
    private ImageView mBtnComment;
    private ImageView mImageAnswer;
    private EditText mEditContent;
    private SupportAnimator mContainerAnimatorIn;
    private SupportAnimator mContainerAnimatorOut;
    private TranslateAnimation mAnswerAnimIn;
    private TranslateAnimation mAnswerAnimOut;
    /**
     * Set true when the answer image starts sliding out or the panel starts closing; cleared when
     * the panel finishes opening or is cancelled, or when the answer image finishes sliding back.
     * Every entry point that starts a transition checks it first.
     */
    private boolean mIsAnimIng = false;
    private int pageNum = 1;
    /**
     * True from the moment the scroll listener asks the adapter for more rows until the next data
     * or error callback; it also tells those callbacks that the result was a page append rather
     * than a full load.
     */
    private boolean isLoadingMore;
    /**
     * Optional question identifier from the intent; after the first full load the list scrolls to
     * it once, and it is then set to null.
     */
    private String mPosition = null;
    private InputMethodManager mInputmm;//输入法管理器
    private int mStatusHeight;//导航栏与状态栏的高度之和
    private TextWatcher mTextWatcher;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Starts the screen for a result with request code 0; the id extra is required, since onCreate
     * finishes at once when it is empty.
     */
    public static void invoke(Activity activity, String id) {
        Intent intent = new Intent(activity, ConsultationListActivity.class);
        intent.putExtra("id", id);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Same as the one-argument form, plus a position extra that makes the first loaded page scroll
     * to the matching question.
     */
    public static void invoke(Activity activity, String id, String position) {
        Intent intent = new Intent(activity, ConsultationListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("position", position);
        activity.startActivityForResult(intent, 0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivitiesId = getIntent().getStringExtra("id");
        mPosition = getIntent().getStringExtra("position");
        setContentView(R.layout.activity_consultation_list);

        if (TextUtils.isEmpty(mActivitiesId)) {
            finish();
            return;
        }
        onBindView();
        onInitData();
        onRegistAction();
    }

    public void onBindView() {
        mImageBack = (ImageView) findViewById(R.id.image_back);

        mImageBack = (ImageView) findViewById(R.id.image_back);
        mImageAnswer = (ImageView) findViewById(R.id.image_answer);
        mCommentContainer = (RelativeLayout) findViewById(R.id.comment_container);
        mBtnComment = (ImageView) findViewById(R.id.btn_comment);
        mEditContent = (EditText) findViewById(R.id.edit_content);
        mListView = (RecyclerView) findViewById(R.id.recycler_view);
        mAnimContainer = (RevealFrameLayout) findViewById(R.id.anim_container);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
    }

    @Override
    public int getStatusBgColor() {
        return getResources().getColor(android.R.color.transparent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the open comment panel instead of leaving the screen, but only when no
        // transition is running and the animations from onInitData exist; initAnim runs first so
        // the close animator is built from the current view sizes.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && mAnimContainer.getVisibility() == View.VISIBLE
                && mAnimContainer.getVisibility() == View.VISIBLE
                && mAnswerAnimIn != null && !mIsAnimIng) {
            initAnim();
            mContainerAnimatorOut.start();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Must run before onRegistAction, which hands mAdapter to the refresh layout and registers the
     * adapter's data listener.
     */
    public void onInitData() {
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(mLayoutManager);
        mAdapter = new CommentAdapter(this, mActivitiesId);
        mListView.setAdapter(mAdapter);

        mInputmm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mStatusHeight = UiUtils.getNavigationBarHeight(this)
                + UiUtils.getStatusHeight(this);

        // Slides the answer image 20% of its width left and 20% of its height down over 100 ms;
        // when it ends the panel becomes visible and the reveal-in animator starts, so the two
        // play back to back.
        mAnswerAnimOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.2f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.2f);
        mAnswerAnimOut.setDuration(100);
        mAnswerAnimOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Marks a transition as running and rebuilds the animators, because
                // mContainerAnimatorIn, started in onAnimationEnd, is only created by initAnim.
                mIsAnimIng = true;
                initAnim();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimContainer.setVisibility(View.VISIBLE);
                mImageAnswer.setVisibility(View.GONE);
                mContainerAnimatorIn.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Reverse slide from the offset back to rest, played after the panel has closed; its end
        // clears mIsAnimIng and hides the keyboard, which finishes the close sequence.
        mAnswerAnimIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.2f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, 0.0f);
        mAnswerAnimIn.setDuration(100);
        mAnswerAnimIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimIng = false;
                mInputmm.hideSoftInputFromWindow(mEditContent.getWindowToken(), 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    public void finish() {
        // super.finish runs first, so the detail page is started while this activity is already
        // finishing.
        super.finish();
        // 如果是TASK的根Activity 则打开活动详情页
        if (this.isTaskRoot()) {
            ActivitiesDetailActivity.invoke(this, mActivitiesId);
        }
    }

    /**
     * Registers every listener and shows the progress indicator; the adapter also serves as the
     * swipe refresh listener, and both of its data callbacks stop the progress started here.
     */
    public void onRegistAction() {
        mAnimContainer.addOnLayoutChangeListener(this);
        mImageAnswer.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
        mBtnComment.setOnClickListener(this);
        mAnimContainer.setOnClickListener(this);
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Dims the send button to 60% while the trimmed text is empty; the click handler
                // applies the same emptiness check, so the dimmed button does nothing rather than
                // being disabled.
                if (mEditContent.getText() == null || mEditContent.getText().toString().trim().isEmpty()) {
                    mBtnComment.setAlpha(0.6f);
                } else {
                    mBtnComment.setAlpha(1.0f);
                }
            }
        };
        mEditContent.addTextChangedListener(mTextWatcher);
        mSwipeRefreshLayout.setOnRefreshListener(mAdapter);
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //判断是否是最后一个
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                //lastVisibleItem >= totalItemCount - 4 表示剩下4个item自动加载
                // dy>0 表示向下滑动
                if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                    if (!isLoadingMore) {
                        isLoadingMore = true;
                        mAdapter.onLoadMore();
                    }
                }
            }
        });
        startProgress();
        mAdapter.setOnDataCompleteListener(new OnDataCompleteListener() {
            @Override
            public void onDataComplete() {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // A finished load-more only clears the flag; otherwise this was a full load, so
                // the requested question is scrolled into view with a 10 px offset and mPosition
                // is cleared so later refreshes do not jump again.
                if (isLoadingMore) {
                    isLoadingMore = false;
                } else {
                    if (!TextUtils.isEmpty(mPosition)) {
                        mLayoutManager.scrollToPositionWithOffset(mAdapter.getQuestionPosition(mPosition), 10);
                        mPosition = null;
                    }
                }
                stopProgress();
            }

            @Override
            public void onDataError() {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                if (isLoadingMore) {
                    isLoadingMore = false;
                } else {
                    if (!TextUtils.isEmpty(mPosition)) {
                        mLayoutManager.scrollToPositionWithOffset(mAdapter.getQuestionPosition(mPosition), 10);
                        mPosition = null;
                    }
                }
                stopProgress();
                // When the list is empty the error page is added to frame_error_page; the view is
                // inflated once and reused, and its button triggers a refresh and removes the page
                // again.
                if (mAdapter.getItemCount() == 0) {
                    if (mNetwordErrorView == null) {
                        mNetwordErrorView = View.inflate(ConsultationListActivity.this, R.layout.network_error_page, null);
                    }
                    ViewGroup viewGroup = (ViewGroup) findViewById(R.id.frame_error_page);
                    viewGroup.addView(mNetwordErrorView);
                    mNetwordErrorView.findViewById(R.id.btn_goto).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAdapter.onRefresh();
                            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.frame_error_page);
                            viewGroup.removeView(mNetwordErrorView);
                        }
                    });
                }
            }
        });
    }

    /**
     * Cached error page, created on the first error that leaves the list empty.
     */
    private View mNetwordErrorView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_comment:
                // Sending needs a network connection and non-empty trimmed text; a user who must
                // log in is sent to the login screen with request code 0, and onActivityResult
                // posts the question when it returns result 111.
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                    break;
                }
                if (mEditContent.getText() == null || mEditContent.getText().toString().trim().isEmpty())
                    break;
                if (UserPreferenceHelper.needLogin()) {
                    LoginActivity.invokeForResult(this, 0);
                } else {
                    sentConsultation();
                }
                break;
            // A tap on the area around the panel closes it, under the same conditions as the back
            // key.
            case R.id.anim_container:
                if (mAnimContainer.getVisibility() == View.VISIBLE && mAnswerAnimIn != null && !mIsAnimIng) {
                    initAnim();
                    mContainerAnimatorOut.start();
                }
                break;
            case R.id.image_back:
                finish();
                break;
            // Opening starts with the answer image slide; its listener then reveals the panel.
            case R.id.image_answer:
                if (!mIsAnimIng)
                    mImageAnswer.startAnimation(mAnswerAnimOut);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // Analytics page tracking; onPageEnd here pairs with onPageStart in onResume under the
        // same page name.
        MobclickAgent.onPageEnd("activity_question_list");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("activity_question_list");
    }

    /**
     * Builds a POST carrying the activity id and the trimmed text, then adds a local entry to the
     * adapter at once, stamped with the current time in seconds and the stored avatar and
     * nickname, so the question appears before the server answers; the response listener only
     * shows the success toast.
     */
    private void sentConsultation() {
        UrlBuilder builder = new UrlBuilder(ApiManageHelper.POST_QUESTION);
        HttpRequest<Consultation> question = new HttpRequest<>(builder.builder(), "POST", Consultation.class, new BaseErrorListener(), new HttpRequest.ResponseListener<Consultation>() {
            @Override
            public void onResponse(Consultation response, int is_paged) {
                ToastUtils.showBottomToastAtShortTime(R.string.success_consultation);
            }
        });
        question.addParams("activity_id", mActivitiesId);
        question.addParams("body", mEditContent.getText().toString().trim());
        UserPreferenceHelper.authorization(question);
        ConsultationList consultationList = new ConsultationList();
        consultationList.setBody(mEditContent.getText().toString().trim());
        consultationList.setCreated_at((int) (System.currentTimeMillis() / 1000));
        Consultation.UserDetailEntity userDetailEntity = new Consultation.UserDetailEntity();
        if (UserPreferenceHelper.getHeaderAvatar() != null) {
            userDetailEntity.setAvatar(UserPreferenceHelper.getHeaderAvatar());
        }
        userDetailEntity.setNickname(UserPreferenceHelper.getNICKNAME());
        consultationList.setUserDetail(userDetailEntity);
        mAdapter.addComment(consultationList);
        // Both the request and the local entry read the text before this line clears it, so the
        // order matters.
        mEditContent.setText(null);
        // Closes the panel after sending, under the same guard as the back key.
        if (mAnimContainer.getVisibility() == View.VISIBLE && mAnswerAnimIn != null && !mIsAnimIng) {
            initAnim();
            mContainerAnimatorOut.start();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the login launch from onClick; on result 111 the question is sent
        // using the text still in the edit field.
        if (requestCode == 0) {
            switch (resultCode) {
                case 111:
                    // 已经授权登录过了 直接提问
                    sentConsultation();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Rebuilds both reveal animators from the current sizes; callers run it right before starting
     * either one. The circle is centered at five sixths of the screen width and half the answer
     * image's measured height, and its radius reaches the farther edge: on a 1080 px screen cx is
     * 900, and for a 1080 by 120 px image x = max(900, 180) = 900 and y = max(60, 60) = 60, giving
     * a radius of about 902.
     */
    private void initAnim() {
        // Measuring with unspecified specs yields a measured height even before layout, which cy
        // depends on.
        mImageAnswer.measure(0, 0);
        int cx = (int) (UiUtils.SCREEN_WIDTH_PIXELS * 5 / 6f);
        int cy = mImageAnswer.getMeasuredHeight() / 2;
        int x = Math.max(cx, mImageAnswer.getWidth() - cx);
        int y = Math.max(cy, mImageAnswer.getHeight() - cy);
        float finalRadius = (float) Math.hypot(x, y);
        mContainerAnimatorIn = ViewAnimationUtils.createCircularReveal(mCommentContainer, cx, cy, 0, finalRadius);
        mContainerAnimatorIn.setInterpolator(new AccelerateDecelerateInterpolator());
        mContainerAnimatorIn.setDuration(300);
        mContainerAnimatorIn.addListener(new SupportAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                // Focuses the edit field, shows the keyboard and clears mIsAnimIng, which ends the
                // open sequence started by the answer image click.
                mContainerAnimatorIn.setupStartValues();
                mEditContent.requestFocus();
                mInputmm.showSoftInput(mEditContent, 0);
                mIsAnimIng = false;
            }

            @Override
            public void onAnimationCancel() {
                mIsAnimIng = false;
            }

            @Override
            public void onAnimationRepeat() {

            }
        });

        mContainerAnimatorOut = ViewAnimationUtils.createCircularReveal(mCommentContainer, cx, cy, finalRadius, 0);
        mContainerAnimatorOut.setInterpolator(new AccelerateDecelerateInterpolator());
        mContainerAnimatorOut.setDuration(300);
        mContainerAnimatorOut.addListener(new SupportAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart() {
                // The close sequence sets the flag here and clears it only when the answer image's
                // slide-in ends.
                mIsAnimIng = true;
            }

            @Override
            public void onAnimationEnd() {
                // Hides the panel, then slides the answer image back in.
                mAnimContainer.setVisibility(View.GONE);
                mImageAnswer.setVisibility(View.VISIBLE);
                mImageAnswer.startAnimation(mAnswerAnimIn);
            }

            @Override
            public void onAnimationCancel() {

            }

            @Override
            public void onAnimationRepeat() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Guarded because onCreate can finish before onBindView when the id is empty, which leaves
        // the views null.
        if (mAnimContainer != null) {
            mAnimContainer.removeOnLayoutChangeListener(this);
            mEditContent.removeTextChangedListener(mTextWatcher);
            mAnimContainer.removeView(mEditContent);
        }
        super.onDestroy();
    }


    /**
     * 布局改变回调,键盘监听
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        /**
         * 判断偏移量,键盘弹出
         */
        Rect rect = new Rect();
        mAnimContainer.getWindowVisibleDisplayFrame(rect);
        int screenHeight = mAnimContainer.getRootView().getHeight();
        int offsetHeight = screenHeight - (rect.bottom - rect.top);
        // The keyboard height is estimated as root height minus visible frame height. When it
        // exceeds mStatusHeight plus 20 px while the panel sits at the bottom, the bottom margin
        // lifts the panel above the keyboard; when the keyboard is gone and the panel is raised,
        // the same formula sets a margin of at most 20 px. Example: a 1920 px root, a 1000 px
        // visible frame and an mStatusHeight of 200 give an offset of 920 and a 720 px margin.
        if (mCommentContainer.getBottom() >= screenHeight - mStatusHeight - 20 && offsetHeight > mStatusHeight + 20) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mCommentContainer.getLayoutParams();
            params.setMargins(0, 0, 0, offsetHeight - mStatusHeight);
            mCommentContainer.setLayoutParams(params);
        } else if (mCommentContainer.getBottom() < screenHeight - mStatusHeight - 20 && offsetHeight <= mStatusHeight + 20) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mCommentContainer.getLayoutParams();
            params.setMargins(0, 0, 0, offsetHeight - mStatusHeight);
            mCommentContainer.setLayoutParams(params);
        }
    }
}

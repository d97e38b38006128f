/*
 * Shows one event's detail page. It reads an event id from the launching intent, then loads the
 * event record and its top questions in parallel, and fills the header, banner, tips, tickets,
 * schedule and question list from the two replies. A loading indicator started in onInitData is
 * closed once both requests report completion, counted in mCompleteCount. The banner autoplays
 * through MyHandler, which re-posts itself every 5 s until a touch, onPause or onDestroy removes
 * message 0. Following the event first reads the user's favorite list and then sends a POST or a
 * DELETE, and the question panel opens and closes through a slide on image_open chained to a
 * circular reveal on the consultation container.
 */
package com.jalsatia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.bean.activities.ActivitiesDetailBean;
import com.jalsatia.bean.activities.Consultation;
import com.jalsatia.bean.activities.TicketList;
import com.jalsatia.bean.jsbean.ShareContent;
import com.jalsatia.bean.login.UserInfo;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.adapter.BaseBannerAdapter;
import com.jalsatia.ui.adapter.activities.ActivitiesBannerAdapter;
import com.jalsatia.ui.adapter.activities.ActivitiesCommentAdapter;
import com.jalsatia.ui.circularreveal.animation.SupportAnimator;
import com.jalsatia.ui.circularreveal.animation.ViewAnimationUtils;
import com.jalsatia.ui.customview.HtmlImageGetter;
import com.jalsatia.ui.customview.ListViewInScrollView;
import com.jalsatia.ui.customview.ObservableScrollView;
import com.jalsatia.ui.customview.line.DottedLine;
import com.jalsatia.ui.dialog.SelectDialog;
import com.jalsatia.ui2.custom.view.LineSpaceTextView;
import com.jalsatia.ui2.dialog.AppShareDialog;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.Constants;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.MapUtils;
import com.jalsatia.utils.MathUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.ToastUtils;
import com.jalsatia.utils.UiUtils;
import com.sloop.fonts.FontsManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for every tappable view registered in onRegistAction, and as the
 * layout listener of mAnimContainer, which onLayoutChange uses to lift the question panel above
 * the soft keyboard.
 */
public class ActivitiesDetailActivity extends BaseActivity implements View.OnClickListener,View.OnLayoutChangeListener{
    /**
     * Event id taken from the "id" extra and used in every URL and in the analytics map. The
     * favorite checks compare it with Integer.parseInt, so it is expected to be a decimal integer
     * string.
     */
    private String mActivitiesId;
    private ImageView mBtnShareTb;
    private View mImageBackTb;
    private TextView mTextAuth;
    private TextView mTextTitle;
    private TextView mTextTime;
    private TextView mTextLocation;
    private TextView mTextPhone;
    private View mBtnPhone;
    private TextView mTextSchedule;
    private TextView mTextTitleTb;
    private TextView mTexetPriceRange;
    private SimpleDraweeView mImageHead;
    private ViewPager mBannerViewPager;
    private ListViewInScrollView mScheduleListView;
    private View mBtnMoreInfo;
    private ObservableScrollView mScrollView;
    private View mTitleBarContainer;
    private AppShareDialog mShareDialog;
    private View mImageOpen;
    private View mGetTickets;
    private View mScheduleContainer;
    private TextView mTextAction;
    /**
     * Null until requestChannel's reply arrives, so the click handlers test it before they use it.
     */
    private ActivitiesDetailBean mActivitiesDetail;
    private DottedLine mGapLine;
    private LinearLayout mDotContainer;
    private RadioButton mBtnLikeTb;
    private ListViewInScrollView mCommentListView;
    private View mBtnMoreComment;
    private ActivitiesCommentAdapter mCommentAdapter;
    /**
     * Questions shown on this page. requestConsultation fills it, and sentConsultation adds local
     * copies at index 0 while it holds fewer than three items.
     */
    private List<Consultation> mCommentList;
    private View mCommentContainer;
    private View mNoCommentContainer;
    private EditText mEditContent;
    private View mBtnConsultation;
    /**
     * Overlay that holds the question panel; VISIBLE means the panel is open, and the close paths
     * check this before they animate.
     */
    private View mAnimContainer;
    private TranslateAnimation mAnswerAnimIn;
    private TranslateAnimation mAnswerAnimOut;
    private SupportAnimator mContainerAnimatorIn;
    private SupportAnimator mContainerAnimatorOut;
    private TextWatcher mTextWatcher;
    private InputMethodManager mInputmm;
    private View mConsultationContainer;
    private View mHeadContainer;
    /**
     * Autoplay handler. A message with what 0 moves the banner forward one page.
     */
    private Handler handler;
    private View mUpShadow;
    private View mTitleBarBg;
    /**
     * Flat list of the tickets from every date group in the reply, used only to work out the price
     * range.
     */
    private List<TicketList.Tickets> mTicketsList = new ArrayList<>();
    private List<ImageView> mDotList = new ArrayList<>();
    /**
     * Index of the highlighted dot, which is always the pager position modulo mBannerCount.
     */
    private int mCurrentPosition = 0;
    private LinearLayout mTipsContainer;
    /**
     * True when neither onResume nor the detail reply has queued an autoplay message. It is set
     * false after one is queued and back to true in onPause, so the two paths never start a second
     * loop.
     */
    private boolean isEmpty = true;
    /**
     * Number of real banner images, read from BaseBannerAdapter.getRealCount. It starts at 1 so
     * the modulo in onPageSelected has a nonzero divisor before any adapter exists.
     */
    private int mBannerCount = 1;
    /**
     * Status bar plus navigation bar height in pixels. onLayoutChange treats a hidden area no
     * larger than this plus 20 px as a closed keyboard.
     */
    private int mStatusHeight;
    /**
     * True while a step of the open or close animation chain runs. Clicks and back presses that
     * would start another chain are ignored while it is set.
     */
    private boolean mIsAnimIng = false;
    /**
     * Last follow state confirmed by the server. Every error handler resets the follow button to
     * this value.
     */
    private  boolean mIsFavorite;
    private SelectDialog mDialog;
    /**
     * Blocks a second follow toggle while one is in flight. It is cleared on any error, or when
     * the final POST or DELETE succeeds.
     */
    private boolean isOperation = false;
    /**
     * Analytics payload holding activity_id, sent with each MobclickAgent event logged here.
     */
    private HashMap<String,String> countMap;
    private TextView mMoneyLogo;

    private Drawable mCurDotColor;
    private Drawable mDotColor;
    /**
     * Number of initial requests that have finished. When it reaches REQUEST_COUNT (2: the detail
     * and the questions) the progress indicator stops, whichever request ends last.
     */
    private int mCompleteCount = 0;
    private int REQUEST_COUNT = 2;
    private final static CharSequence JALSATIA_WECHAT = "demo_wechat_id";

    /**
     * Opens the detail page for an event id. onCreate finishes at once if the id is empty.
     */
    public static void invoke(Context context, String id) {
        Intent intent = new Intent(context, ActivitiesDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * Works like the two-argument form, but when isNext is true onCreate also opens the question
     * list on top and passes position through to it.
     */
    public static void invoke(Context context, String id,String position,boolean isNext) {
        Intent intent = new Intent(context, ActivitiesDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("position",position);
        intent.putExtra("is_next",isNext);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_detail);
        mActivitiesId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(mActivitiesId)) {
            finish();
        } else {
            // The question list is started before the views are bound, so it appears above this
            // page while this page still loads underneath it.
            if (getIntent().getBooleanExtra("is_next",false)){
                ConsultationListActivity.invoke(this,mActivitiesId,getIntent().getStringExtra("position"));
            }
            // Binding has to come first, because onInitData and onRegistAction both use the view
            // fields it sets.
            onBindView();
            onInitData();
            onRegistAction();
        }

    }

    public void onBindView() {
        mBtnShareTb = (ImageView) findViewById(R.id.btn_share_tb);
        mImageBackTb = findViewById(R.id.image_back_title_tb);
        mTextAuth = (TextView) findViewById(R.id.text_auth);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextTime = (TextView) findViewById(R.id.text_time);
        mTextLocation = (TextView) findViewById(R.id.text_location);
        mTextPhone = (TextView) findViewById(R.id.text_phone);
        mBtnPhone = findViewById(R.id.btn_phone);
        mTextSchedule = (TextView) findViewById(R.id.text_content);
        mTextTitleTb = (TextView) findViewById(R.id.text_title_tb);
        mTexetPriceRange = (TextView) findViewById(R.id.text_price_range);
        mImageHead = (SimpleDraweeView) findViewById(R.id.image_head);
        mBannerViewPager = (ViewPager) findViewById(R.id.banner_view_page);
        mScheduleListView = (ListViewInScrollView) findViewById(R.id.list_view_schedule);
        mBtnMoreInfo = findViewById(R.id.btn_more_info_container);
        mScrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
        mTitleBarContainer = findViewById(R.id.title_bar_container);
        mImageOpen = findViewById(R.id.image_open);
        mGetTickets = findViewById(R.id.btn_get_tickets);
        mScheduleContainer = findViewById(R.id.list_view_container);
        mGapLine = (DottedLine) findViewById(R.id.dot_line);
        mDotContainer = (LinearLayout) findViewById(R.id.linear_container);
        mMoneyLogo = (TextView) findViewById(R.id.text_money_logo);
        mTextAction = (TextView) findViewById(R.id.text_action_for_it);
        mCommentListView = (ListViewInScrollView) findViewById(R.id.comment_list_view);
        mCommentContainer = findViewById(R.id.comment_container);
        mNoCommentContainer = findViewById(R.id.no_comment_container);
        mBtnMoreComment = findViewById(R.id.btn_more_comment);
        mBtnLikeTb = (RadioButton) findViewById(R.id.btn_like_tb);
        mBtnConsultation = findViewById(R.id.btn_consultation);
        mConsultationContainer = findViewById(R.id.consultation_container);
        mEditContent = (EditText) findViewById(R.id.edit_content);
        mAnimContainer = findViewById(R.id.anim_container);
        mHeadContainer = findViewById(R.id.relative_head);
        mUpShadow = findViewById(R.id.shadow_up);
        mTitleBarBg = findViewById(R.id.title_bar_back_ground_tran);
        mTipsContainer = (LinearLayout) findViewById(R.id.tips_container);

    }

    public void onInitData() {
        if (Constants.FONTS_TYPE_DIN != null) {
            FontsManager.changeFonts(mTexetPriceRange, Constants.FONTS_TYPE_DIN);
        }

        // This indicator is stopped by whichever request's onComplete brings mCompleteCount up to
        // REQUEST_COUNT.
        startProgress();
        // The handler has to exist before requestChannel runs, because its reply may queue the
        // first autoplay message.
        handler = new MyHandler(mBannerViewPager);
        requestChannel();
        requestConsultation();
        mGapLine.setOrientation(1);
        mScheduleListView.setFocusable(false);
        mCommentListView.setFocusable(false);
        // Measures the header with an unspecified size before layout, so the banner pager can be
        // given exactly the header's natural height.
        mHeadContainer.measure(0, 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBannerViewPager.getLayoutParams();
        params.height = mHeadContainer.getMeasuredHeight();
        mBannerViewPager.setLayoutParams(params);
        // Stored for onLayoutChange, which compares the hidden screen area against this sum.
        mStatusHeight = UiUtils.getStatusHeight(this) + UiUtils.getNavigationBarHeight(this);

        // One drawable marks the selected dot and the other marks the rest; initBannerDot and
        // onPageSelected swap between them.
        mCurDotColor = getResources().getDrawable(R.drawable.dot_white);
        mDotColor = getResources().getDrawable(R.drawable.dot_white_5);

        countMap = new HashMap<>();
        countMap.put("activity_id",mActivitiesId);
        mDialog = new SelectDialog(this);
        mInputmm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opening slide of the open button: it moves 20% of its own width to the left and 20% of
        // its own height down, over 100 ms.
        mAnswerAnimOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.2f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.2f);
        mAnswerAnimOut.setDuration(100);
        mAnswerAnimOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Marks the chain busy and rebuilds the reveal animators, so that
                // mContainerAnimatorIn exists when onAnimationEnd starts it.
                mIsAnimIng = true;
                initAnim();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Shows the overlay, hides the button and grows the question panel with the
                // circular reveal.
                mAnimContainer.setVisibility(View.VISIBLE);
                mImageOpen.setVisibility(View.GONE);
                mContainerAnimatorIn.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Reverse slide that returns the open button to its resting place after the panel has
        // closed.
        mAnswerAnimIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.2f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.2f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mAnswerAnimIn.setDuration(100);
        mAnswerAnimIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Last step of the close chain: it releases the busy flag and hides the keyboard.
                mIsAnimIng = false;
                mInputmm.hideSoftInputFromWindow(mEditContent.getWindowToken(), 0);
            }


            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Fetches the hot questions for this event and shows either the list or the empty placeholder.
     * A null or empty reply shows the placeholder. The adapter is created only when none exists
     * yet.
     */
    private void requestConsultation() {
        UrlBuilder urlBuilder = new UrlBuilder(String.format(ApiManageHelper.GET_QUESTIONS_HOT, mActivitiesId));
        Type type = new TypeToken<List<Consultation>>() {
        }.getType();
        HttpRequest<List<Consultation>> request = new HttpRequest<List<Consultation>>(urlBuilder.builder(), "GET", type, new BaseErrorListener(), new HttpRequest.ResponseListener<List<Consultation>>() {
            @Override
            public void onResponse(List<Consultation> response, int pagerCount) {
                mCommentList = response;
                if (mCommentList == null || mCommentList.size() == 0) {
                    mCommentContainer.setVisibility(View.GONE);
                    mNoCommentContainer.setVisibility(View.VISIBLE);
                } else {
                    mCommentContainer.setVisibility(View.VISIBLE);
                    mNoCommentContainer.setVisibility(View.GONE);
                    if (mCommentAdapter == null) {
                        mCommentAdapter = new ActivitiesCommentAdapter(ActivitiesDetailActivity.this, mCommentList);
                    }
                    mCommentListView.setAdapter(mCommentAdapter);
                }
            }
        });
        request.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
            @Override
            public void onComplete() {
                mCompleteCount++;
                // Shares the counter with requestChannel's listener; see mCompleteCount.
                if (mCompleteCount>=REQUEST_COUNT){
                    stopProgress();
                }
            }
        }).setShowProgress(false).executeRequest();
    }

    @Override
    public int getStatusBgColor() {
        return getResources().getColor(android.R.color.transparent);
    }

    /**
     * Loads the event record and fills the page from it. Each part of the reply is checked before
     * use (avatar, tickets, h5, schedule), so a missing part leaves its views as laid out.
     */
    private void requestChannel() {
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_ACTIVITIES + "/" + mActivitiesId);
        HttpRequest<ActivitiesDetailBean> request = new HttpRequest<ActivitiesDetailBean>(urlBuilder.builder(), "GET", ActivitiesDetailBean.class, new BaseErrorListener(), new HttpRequest.ResponseListener<ActivitiesDetailBean>() {
            @Override
            public void onResponse(ActivitiesDetailBean response, int pagerCount) {
                if (response != null) {
                    mActivitiesDetail = response;
                    if (response.avatar != null) {
                        Uri uri = Uri.parse(response.avatar);
                        // The avatar is requested at an eighth of the screen width by a sixteenth
                        // of the screen height, for example 135 x 120 px on a 1080 x 1920 screen.
                        int width = UiUtils.SCREEN_WIDTH_PIXELS / 8;
                        int height = UiUtils.SCREEN_HEIGHT_PIXELS / 16;
                        mImageHead.setController(ImageUtils.getDraweeController(uri, width, height, mImageHead));
                    }
                    mTextAuth.setText(response.name);
                    mTextTitleTb.setText(response.title);
                    mTextTitle.setText(response.title);
                    mTextLocation.setText(response.location);
                    mTextPhone.setText(response.contact);
                    // The ticket dialog gets the grouped list, while mTicketsList below gets the
                    // flattened one.
                    mDialog.setTicketList(mActivitiesDetail.ticketList);
                    mBannerViewPager.setAdapter(new ActivitiesBannerAdapter(ActivitiesDetailActivity.this, response.avatarGallery));
                    initTips(response.tipContents);
                    // Has to run after setAdapter, because initBannerDot reads the real image
                    // count from the adapter.
                    initBannerDot();
                    // Autoplay starts only with two or more images, and only if onResume has not
                    // already queued it.
                    if (response.avatarGallery != null && response.avatarGallery.size() > 1 && isEmpty) {
                        handler.sendEmptyMessageDelayed(0, 5000);
                        isEmpty = false;
                    }
                    // When isApply is 1 the action label changes, and the ticket button then does
                    // nothing unless an h5 link exists.
                    if (mActivitiesDetail.isApply == 1) {
                        mTextAction.setText(R.string.need_phone);
                    }
                    if (response.ticketList != null && response.ticketList.size() > 0) {
                        int i = 0;
                        // Each date group adds its tickets and one start time. The times are
                        // strings decoded with Long.decode, which accepts decimal, 0x hex and
                        // leading-zero octal forms.
                        long[] timeList = new long[response.ticketList.size()];
                        for (TicketList list : response.ticketList) {
                            mTicketsList.addAll(list.tickets);
                            timeList[i++] = Long.decode(list.time);
                        }
                        // 如果日期选择时间不为空的话，日期直接给后台返回的数据
                        if (mActivitiesDetail.dateLimitedForLongtime != null && !mActivitiesDetail.dateLimitedForLongtime.trim().isEmpty()) {
                            mTextTime.setText(mActivitiesDetail.dateLimitedForLongtime);
                        } else {
                            // The times are in seconds and are multiplied by 1000 for formatDate.
                            // A different min and max give two month-day strings joined by ~, and
                            // equal values give a single month-day.
                            if (MathUtils.min(timeList) != MathUtils.max(timeList)) {
                                mTextTime.setText(String.format("%s~%s", DateUtils.formatDate(MathUtils.min(timeList) * 1000, "MM月dd日"), DateUtils.formatDate(MathUtils.max(timeList) * 1000, "MM月dd日")));
                            } else {
                                mTextTime.setText(DateUtils.formatDate(MathUtils.min(timeList) * 1000, "MM月dd日"));
                            }
                        }
                        int j = 0;
                        // Prices arrive as decimal strings, are cut to int and are divided by 100
                        // for display. For example "1500" and "3000.0" give 1500 and 3000, shown
                        // as formatPrice(15.0)~formatPrice(30.0).
                        int[] priceList = new int[mTicketsList.size()];
                        for (TicketList.Tickets tickets : mTicketsList) {
                            priceList[j++] = (int) Double.parseDouble(tickets.price);
                        }
                        if (MathUtils.min(priceList) != MathUtils.max(priceList)) {
                            mTexetPriceRange.setText(String.format("%s~%s", MathUtils.formatPrice(Double.valueOf(MathUtils.min(priceList) / 100.00)), MathUtils.formatPrice(Double.valueOf(MathUtils.max(priceList) / 100.00))));
                        } else {
                            mTexetPriceRange.setText(String.format("%s", MathUtils.formatPrice(Double.valueOf(MathUtils.min(priceList) / 100.00))));
                            // When every ticket costs 0, the currency sign is hidden as well, so
                            // only the formatted zero is shown.
                            if (MathUtils.max(priceList) == 0) {
                                mMoneyLogo.setVisibility(View.GONE);
                            }
                        }
                    }
                    // The h5 label replaces the need_phone label set above.
                    if (response.h5 != null) {
                        mTextAction.setText(response.h5.enrolledWord);
                    }

                    // Any count other than one, including an empty list, uses the list view.
                    // Exactly one item is shown as plain text taken from its title. A null list
                    // leaves both views as they were laid out.
                    if (response.scheduleContents != null && response.scheduleContents.size() != 1) {
                        mScheduleContainer.setVisibility(View.VISIBLE);
                        mTextSchedule.setVisibility(View.GONE);
                        ScheduleAdapter scheduleAdapter = new ScheduleAdapter();
                        scheduleAdapter.setList(response.scheduleContents);
                        mScheduleListView.setAdapter(scheduleAdapter);
                    } else if (response.scheduleContents != null) {
                        mScheduleContainer.setVisibility(View.GONE);
                        mTextSchedule.setVisibility(View.VISIBLE);
                        mTextSchedule.setText(response.scheduleContents.get(0).title);
                    }
                }
            }
        });
        request.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
            @Override
            public void onComplete() {
                mCompleteCount++;
                if (mCompleteCount>=REQUEST_COUNT){
                    stopProgress();
                }
            }
        }).executeRequest();
    }

    /**
     * Adds, for each tip in order, a yellow title pill and an HTML body view to mTipsContainer.
     * Null or empty input adds nothing. Existing children are not removed, so a second call
     * appends.
     */
    private void initTips(List<ActivitiesDetailBean.TipContents> tipContents) {
        if (tipContents != null && !tipContents.isEmpty()) {
            for (ActivitiesDetailBean.TipContents data : tipContents) {
                TextView tv = new TextView(this);
                tv.setText(data.title);
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv.setBackgroundResource(R.drawable.rounded_yellow_tips_bg);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(29));

                // The negative left margin of 14.5 dp pulls the pill to the left, and the 28 dp
                // left padding keeps its text clear of that overhang.
                params.setMargins(-UiUtils.dpToPx(14.5f), 0, 0, 0);
                tv.setLayoutParams(params);
                tv.setPadding(UiUtils.dpToPx(28), 0, UiUtils.dpToPx(17),0);
                mTipsContainer.addView(tv);

                LineSpaceTextView tvC = new LineSpaceTextView(this);
                // HtmlImageGetter supplies the images that the tip HTML refers to, drawn into tvC.
                tvC.setText(Html.fromHtml(data.content, new HtmlImageGetter(this, tvC), null));
                tvC.setTextColor(getResources().getColor(R.color.gray_5));
                tvC.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // Adds 9 dp of extra space between lines, with a multiplier of 1.0.
                tvC.setLineSpacing(UiUtils.dpToPx(9), 1.0f);
                LinearLayout.LayoutParams paramsC = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsC.setMargins(UiUtils.dpToPx(12), UiUtils.dpToPx(10), UiUtils.dpToPx(12), UiUtils.dpToPx(10));
                tvC.setLayoutParams(paramsC);
                mTipsContainer.addView(tvC);
            }

        }

    }

    @Override
    protected void onDestroy() {
        // mAnimContainer is null when onCreate finished early on a missing id, because binding
        // never ran in that case.
        if (mAnimContainer != null) {
            mAnimContainer.removeOnLayoutChangeListener(this);
            mEditContent.removeTextChangedListener(mTextWatcher);
        }
        if (handler != null) {
            // Dropping the queued message stops MyHandler from moving the pager after the activity
            // is gone.
            handler.removeMessages(0);
        }
        super.onDestroy();
    }

    /**
     * Wires the clicks, the question text watcher, the banner page and touch listeners, the ticket
     * dialog callback and the scroll fade. It needs onInitData to have created mDialog and handler
     * first.
     */
    public void onRegistAction() {
        mImageBackTb.setOnClickListener(this);
        mBtnShareTb.setOnClickListener(this);
        mTextLocation.setOnClickListener(this);
        mBtnPhone.setOnClickListener(this);
        mBtnMoreInfo.setOnClickListener(this);
        mImageOpen.setOnClickListener(this);
        mGetTickets.setOnClickListener(this);
        mBtnMoreComment.setOnClickListener(this);
        mBtnLikeTb.setOnClickListener(this);
        mBtnConsultation.setOnClickListener(this);
        mAnimContainer.setOnClickListener(this);
        mAnimContainer.addOnLayoutChangeListener(this);
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button looks enabled (alpha 1.0) only for non-blank text and uses 0.6
                // otherwise; the click handler separately ignores blank text.
                if (mEditContent.getText() != null && !mEditContent.getText().toString().trim().isEmpty()) {
                    mBtnConsultation.setAlpha(1.0f);
                } else {
                    mBtnConsultation.setAlpha(0.6f);
                }
            }
        };
        mEditContent.addTextChangedListener(mTextWatcher);
        mBannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions run far past the image count, because initBannerDot starts at
                // mBannerCount * 10000, so they are reduced modulo the real count. For example,
                // with 3 images, position 30004 lights dot 1 and dims the dot lit before.
                mDotList.get(mCurrentPosition).setImageDrawable(mDotColor);
                mDotList.get(position % mBannerCount).setImageDrawable(mCurDotColor);
                mCurrentPosition = (position) % mBannerCount;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A finger down cancels autoplay. Lifting it or a cancel queues the next advance 5 s
        // later, but only when there is more than one image.
        mBannerViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.removeMessages(0);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (mActivitiesDetail != null && mActivitiesDetail.avatarGallery != null && mActivitiesDetail.avatarGallery.size() > 1) {
                            handler.sendEmptyMessageDelayed(0, 5000);
                        }
                        break;
                    default:
                        break;

                }
                // Returning false lets the pager still handle the swipe itself.
                return false;
            }
        });
        mDialog.setOnDialogListener(new SelectDialog.DialogListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick(TicketList.Tickets tickets) {
                // When login is needed, request 11 returns to onActivityResult, which reopens the
                // dialog rather than going on with this ticket.
                if (UserPreferenceHelper.needLogin()) {
                    LoginActivity.invokeForResult(ActivitiesDetailActivity.this, 11);
                } else {
                    if (tickets != null) {
                        // The order page receives the chosen ticket and the event's payment types.
                        OrderDetailsActivity.invoke(ActivitiesDetailActivity.this, tickets, (ArrayList) mActivitiesDetail.paymentType);
                    }
                }
            }
        });
        mScrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                int[] sLocation = new int[2];
                int formatHeight = UiUtils.dpToPx(56);
                mImageHead.getLocationInWindow(sLocation);
                if (sLocation[1] < formatHeight) {
                    mTitleBarContainer.setVisibility(View.VISIBLE);
                    mUpShadow.setVisibility(View.VISIBLE);
                    mTitleBarBg.setVisibility(View.GONE);
                } else {
                    mTitleBarContainer.setVisibility(View.GONE);
                    mUpShadow.setVisibility(View.GONE);
                    mTitleBarBg.setVisibility(View.VISIBLE);
                }
                float alpha = (formatHeight - sLocation[1]) / (float) formatHeight;
                if (alpha > 1) {
                    alpha = 1;
                } else if (alpha < 0) {
                    alpha = 0;
                }
                mTitleBarContainer.setAlpha(alpha);
                mUpShadow.setAlpha(alpha);
            }
        });
    }

    /**
     * Rebuilds one dot per real banner image and highlights the dot for the current page. With
     * more than one image the pager jumps to mBannerCount * 10000, a multiple of the count, so the
     * first dot stays lit: 4 images start at item 40000, and 40000 % 4 = 0. With zero images the
     * container stays empty and mDotList keeps its old entries.
     */
    private void initBannerDot() {
        PagerAdapter adapter = mBannerViewPager.getAdapter();
        if (adapter instanceof BaseBannerAdapter) {
            mBannerCount = ((BaseBannerAdapter) adapter).getRealCount();
        }
        mDotContainer.removeAllViews();
        if (mBannerCount > 0) {
            mDotList.clear();
            for (int position = 0; position < mBannerCount; position++) {
                ImageView image = new ImageView(this);
                image.setImageDrawable(mDotColor);
                image.setPadding(UiUtils.dpToPx(2), 0, UiUtils.dpToPx(2), 0);
                mDotContainer.addView(image);
                mDotList.add(image);
                mDotContainer.requestLayout();
            }
            mCurrentPosition = mBannerViewPager.getCurrentItem() % mBannerCount;
            mDotList.get(mCurrentPosition).setImageDrawable(mCurDotColor);
            if (mBannerCount > 1) {
                mBannerViewPager.setCurrentItem(mBannerCount * 10000);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_location:
                if (mActivitiesDetail != null) {
                    // Opens a map search for the location text from the reply.
                    MapUtils.openMap(this,mActivitiesDetail.location);
                }
                break;
            case R.id.btn_phone:
                // Dials whatever the phone TextView shows, which is the contact field from the
                // reply.
                String phoneNO = mTextPhone.getText().toString();
                callCustomer(phoneNO);
                break;
            case R.id.btn_more_info_container:
                if (!TextUtils.isEmpty(mActivitiesId)){
                }
                // A detail page URL opens in the web view. Without one, the native more-info page
                // receives the whole detail record.
                if (mActivitiesDetail != null && mActivitiesDetail.detailPageUrl != null) {
                    ShowWebActivity.invoke(this, mActivitiesDetail.detailPageUrl, mActivitiesDetail.title);
                } else if (mActivitiesDetail != null) {
                    ActivitiesMoreInfoActivity.invoke(this, mActivitiesDetail);
                }
                break;
            case R.id.btn_more_comment:
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                    return;
                }
                ConsultationListActivity.invoke(this, mActivitiesId);
                break;
            case R.id.image_back_title_tb:
                finish();
                break;
            case R.id.btn_share_tb:
                if (mActivitiesDetail != null) {
                    shareActivities();
                }
                break;
            case R.id.btn_like_tb:
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                    return;
                }
                // Request code 13 means that after login onActivityResult calls favorite()
                // directly, without the early button flip below.
                if (UserPreferenceHelper.needLogin()) {
                    LoginActivity.invokeForResult(this, 13);
                } else {
                    // The button flips and the toast shows before the server answers. Error
                    // handlers put the button back to mIsFavorite.
                    mBtnLikeTb.setChecked(mIsFavorite ? false : true);
                    ToastUtils.showBottomToastAtLongTime(mIsFavorite ? "取消关注" : "已关注");
                    favorite();
                }
                break;
            case R.id.btn_get_tickets:
                if (mActivitiesDetail != null) {
                    if (!AndroidUtils.isNetworkConnected()) {
                        ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                        return;
                    }
                    if (!TextUtils.isEmpty(mActivitiesId)){
                        MobclickAgent.onEvent(this,"activity_tickets_click",countMap);
                    }
                    // Without an h5 link, the native ticket dialog opens at full screen width
                    // unless isApply is 1. With an h5 link, the user logs in first (request 12)
                    // and then the enrolment page opens.
                    if (mActivitiesDetail.h5 == null) {
                        if (mActivitiesDetail.isApply != 1) {
                            mDialog.show();
                            WindowManager m = getWindowManager();
                            // Forces the dialog window to the full screen width.
                            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
                            lp.width = UiUtils.SCREEN_WIDTH_PIXELS;
                            mDialog.getWindow().setAttributes(lp);
                        }
                    } else {
                        if (UserPreferenceHelper.needLogin()) {
                            LoginActivity.invokeForResult(this, 12);
                        } else {
                            ShowWebActivity.invoke(this, mActivitiesDetail.h5.enrolledLink, mActivitiesDetail.title);
                        }
                    }
                }
                break;
            case R.id.anim_container:
                // Tapping the overlay closes the panel, unless the animation chain is already
                // running.
                if (mAnimContainer.getVisibility() == View.VISIBLE && mAnswerAnimIn != null && !mIsAnimIng) {
                    initAnim();
                    mContainerAnimatorOut.start();
                }
                break;
            case R.id.btn_consultation:
                if (mEditContent.getText() == null || mEditContent.getText().toString().trim().isEmpty()) {
                    return;
                }
                if (UserPreferenceHelper.needLogin()) {
                    // Request code 0 has no case in onActivityResult, so after login the user has
                    // to tap send again.
                    LoginActivity.invokeForResult(this, 0);
                } else {
                    sentConsultation();
                }
                break;
            case R.id.image_open:
                if (!mIsAnimIng && mAnswerAnimOut != null) {
                    // Opening starts with the slide, and the slide's listener chains the reveal.
                    mImageOpen.startAnimation(mAnswerAnimOut);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        if (!TextUtils.isEmpty(mActivitiesId)){
            MobclickAgent.onEvent(this,"activity_read",countMap);
        }
        super.onResume();
        if (mActivitiesDetail != null && mActivitiesDetail.avatarGallery != null && mActivitiesDetail.avatarGallery.size() > 1 && isEmpty) {
            handler.sendEmptyMessageDelayed(0, 5000);
            isEmpty = false;
        }
        checkFavorite();
        MobclickAgent.onPageStart("activity_detail");
    }

    @Override
    public void finish() {
        super.finish();
        if (isTaskRoot()){
            HomeActivity.invoke(this,false,3);
        }
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("activity_detail");
        super.onPause();
        handler.removeMessages(0);
        isEmpty = true;
    }

    /**
     * Empty text shows the no-phone toast. Otherwise the dialer opens prefilled; ACTION_DIAL
     * places no call itself.
     */
    private void callCustomer(String phoneNO) {
        if (phoneNO == null || phoneNO.isEmpty()) {
            ToastUtils.showBottomToastAtShortTime(R.string.no_phone);
        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + phoneNO));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * The dialog is built with this content on the first share only, and later shares reuse it.
     * The description falls back to the title when shareContent is null.
     */
    private void shareActivities() {
        if (mActivitiesDetail != null) {
            ShareContent shareContent = new ShareContent();
            shareContent.setAvatar(mActivitiesDetail.headimg);
            shareContent.setLink(mActivitiesDetail.shareLink);
            shareContent.setTitle(mActivitiesDetail.title);
            shareContent.setDescription(mActivitiesDetail.shareContent != null ? mActivitiesDetail.shareContent : mActivitiesDetail.title);
            if (mShareDialog == null) {
                mShareDialog = new AppShareDialog(this, shareContent);
            }
            mShareDialog.show();
            if (!TextUtils.isEmpty(mActivitiesId)){
                MobclickAgent.onEvent(this,"activity_share",countMap);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 111) {
            switch (requestCode) {
                case 13:
                    favorite();
                    break;
                case 11:
                    mDialog.show();
                    WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
                    lp.width = UiUtils.SCREEN_WIDTH_PIXELS;
                    mDialog.getWindow().setAttributes(lp);
                    break;
                case 12:
                    ShowWebActivity.invoke(this, mActivitiesDetail.h5.guideLink, mActivitiesDetail.title);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 切换活动关注状态
     */
    private void favorite() {
        // Reads the user's favorite list first, so the toggle acts on the server's state rather
        // than the button's: a listed event gets a DELETE and an unlisted one a POST. isOperation
        // stays set across both requests and is cleared only by an error or by the second
        // request's success.
        if (mActivitiesId != null && !UserPreferenceHelper.needLogin()&&!isOperation) {
            isOperation = true;
            UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_USERS_INFO);
            urlBuilder.addParams("expand", "favorite_activity");
            HttpRequest<UserInfo> userInfoRequest = new HttpRequest<UserInfo>(urlBuilder.builder(), "GET", UserInfo.class, new BaseErrorListener() {
                @Override
                public void onErrorRequest(Exception error) {
                    // On failure the button returns to the last confirmed state, which undoes the
                    // early flip made in onClick.
                    super.onErrorRequest(error);
                    isOperation = false;
                    mBtnLikeTb.setChecked(mIsFavorite);
                }
            }, new HttpRequest.ResponseListener<UserInfo>() {
                @Override
                public void onResponse(UserInfo response, int pagerCount) {
                    // Scans the whole list, and any id equal to this event marks it followed. A
                    // null or empty list means not followed.
                    if (response != null && response.favoriteActivity != null && response.favoriteActivity.size() > 0) {
                            mIsFavorite = false;
                            for (int id: response.favoriteActivity){
                                // mActivitiesId must parse with Integer.parseInt; a non-numeric id
                                // throws NumberFormatException here.
                                if (id == Integer.parseInt(mActivitiesId)) {
                                    mIsFavorite = true;
                                }
                            }
                    }else{
                        mIsFavorite = false;
                    }
                    if (mIsFavorite) {
                        creatUnfavoriteRequest();
                    }else{
                        createFavoriteRequest();
                    }
                }
            });
            UserPreferenceHelper.authorization(userInfoRequest);
        }
    }

    /**
     * 查询是否关注
     */
    private void checkFavorite() {
        // Only syncs the button with the server list and sends no change. Skipped while logged
        // out.
        if (mActivitiesId != null && !UserPreferenceHelper.needLogin()) {
            UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_USERS_INFO);
            urlBuilder.addParams("expand", "favorite_activity");
            HttpRequest<UserInfo> userInfoRequest = new HttpRequest<UserInfo>(urlBuilder.builder(), "GET", UserInfo.class, new BaseErrorListener(), new HttpRequest.ResponseListener<UserInfo>() {
                @Override
                public void onResponse(UserInfo response, int pagerCount) {
                    if (response != null && response.favoriteActivity != null && response.favoriteActivity.size() > 0) {
                            mIsFavorite = false;
                            for (int id : response.favoriteActivity) {
                                if (id == Integer.parseInt(mActivitiesId)) {
                                    mIsFavorite = true;
                                }
                            }
                    }else{
                        mIsFavorite = false;
                    }
                    mBtnLikeTb.setChecked(mIsFavorite);
                }
            });
            UserPreferenceHelper.authorization(userInfoRequest);
        }
    }

    /**
     * 取消关注活动
     */
    private void creatUnfavoriteRequest() {
        // DELETE on the per-event favorites path, formatted with the event id.
        UrlBuilder unFavoriteUrl = new UrlBuilder(String.format(ApiManageHelper.DEL_ACTIVITIES_FAVORITES, mActivitiesId));
        HttpRequest<Object> mClearFavoriteRequest = new HttpRequest<Object>
                (unFavoriteUrl.builder(), "DELETE", Object.class, new BaseErrorListener() {
                    @Override
                    public void onErrorRequest(Exception error) {
                        super.onErrorRequest(error);
                        isOperation = false;
                        mBtnLikeTb.setChecked(mIsFavorite);
                    }
                }, new HttpRequest.ResponseListener<Object>() {
                    @Override
                    public void onResponse(Object response, int pagerCount) {
                        isOperation = false;
                        mIsFavorite = false;
                        mBtnLikeTb.setChecked(false);
                    }
                });
        UserPreferenceHelper.authorization(mClearFavoriteRequest);
    }

    /**
     * 关注活动
     */
    private void createFavoriteRequest() {
        // POST to the favorites collection, with the event passed as activity_id.
        UrlBuilder favoriteUrl = new UrlBuilder(ApiManageHelper.POST_ACTIVITIES_FAVORITES);
        HttpRequest<Object> mFavoriteRequest = new HttpRequest<Object>
                (favoriteUrl.builder(), "POST", Object.class, new BaseErrorListener() {
                    @Override
                    public void onErrorRequest(Exception error) {
                        super.onErrorRequest(error);
                        isOperation = false;
                        mBtnLikeTb.setChecked(mIsFavorite);
                    }
                }, new HttpRequest.ResponseListener<Object>() {
                    @Override
                    public void onResponse(Object response, int pagerCount) {
                        isOperation = false;
                        mBtnLikeTb.setChecked(true);
                        mIsFavorite = true;
                    }
                });
        mFavoriteRequest.addParams("activity_id", mActivitiesId);
        UserPreferenceHelper.authorization(mFavoriteRequest);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Rect r = new Rect();
        mAnimContainer.getWindowVisibleDisplayFrame(r);
        int screenHeight = mAnimContainer.getRootView()
                .getHeight();
        int offsetHeight = screenHeight - (r.bottom - r.top);
        if (((mConsultationContainer.getBottom() >= screenHeight - mStatusHeight - 20) && (offsetHeight > mStatusHeight + 20)) ||
                ((mConsultationContainer.getBottom() < screenHeight - mStatusHeight - 20) && (offsetHeight <= mStatusHeight + 20))) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mConsultationContainer.getLayoutParams();
            params.setMargins(0, 0, 0, offsetHeight - mStatusHeight);
            mConsultationContainer.setLayoutParams(params);
        }
    }

    private void initAnim() {
        // Builds fresh reveal animators on the consultation container, centred five sixths across
        // the screen and halfway down image_open, with a radius reaching the farther edge of
        // image_open's bounds. For example, with a 1080 px screen and image_open at 1080 x 150, cx
        // is 900, cy 75, dx 900, dy 75, and the radius is about 903.
        mImageOpen.measure(0, 0);
        int cx = (int) (UiUtils.SCREEN_WIDTH_PIXELS * 5.0f / 6.0f);
        int cy = mImageOpen.getMeasuredHeight() / 2;
        int dx = Math.max(cx, mImageOpen.getWidth() - cx);
        int dy = Math.max(cy, mImageOpen.getHeight() - cy);
        float finalRadius = (float) Math.hypot(dx, dy);
        mContainerAnimatorIn = ViewAnimationUtils.createCircularReveal(
                mConsultationContainer, cx, cy, 0, finalRadius);
        mContainerAnimatorIn.setInterpolator(new AccelerateDecelerateInterpolator());
        mContainerAnimatorIn.setDuration(300);
        mContainerAnimatorIn.addListener(new SupportAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                // End of opening: resets the start values, focuses the text field, shows the
                // keyboard and releases the busy flag.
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

        mContainerAnimatorOut = ViewAnimationUtils.createCircularReveal(
                mConsultationContainer, cx, cy, finalRadius, 0);
        mContainerAnimatorOut.setInterpolator(new AccelerateDecelerateInterpolator());
        mContainerAnimatorOut.setDuration(300);
        mContainerAnimatorOut.addListener(new SupportAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart() {
                // The busy flag is set here because closing can start from the overlay, the back
                // key or a send, none of which passes through the slide.
                mIsAnimIng = true;
            }

            @Override
            public void onAnimationEnd() {
                // End of closing: hides the overlay, shows the button again and starts the slide
                // back, whose end releases the busy flag.
                mAnimContainer.setVisibility(View.GONE);
                mImageOpen.setVisibility(View.VISIBLE);
                mImageOpen.startAnimation(mAnswerAnimIn);
            }

            @Override
            public void onAnimationCancel() {
                mIsAnimIng = false;
            }

            @Override
            public void onAnimationRepeat() {

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back while the panel is open closes the panel instead of leaving the page. During the
        // chain, back falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mAnimContainer.getVisibility() == View.VISIBLE
                && mAnimContainer.getVisibility() == View.VISIBLE && mAnswerAnimIn != null && !mIsAnimIng) {
            initAnim();
            mContainerAnimatorOut.start();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Posts the typed question, then clears the field and closes the panel without waiting for the
     * reply. With fewer than three questions held, a local copy goes to the top of the list at
     * once, and a successful reply opens the full list when three or more are held. Example: with
     * one held, the copy makes two and the reply only toasts; with two held, the copy makes three,
     * so the reply also opens the list.
     */
    private void sentConsultation() {
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_QUESTION);
        HttpRequest<Consultation> request = new HttpRequest<Consultation>(urlBuilder.builder(), "POST", Consultation.class, new BaseErrorListener(), new HttpRequest.ResponseListener<Consultation>() {
            @Override
            public void onResponse(Consultation response, int pagerCount) {
                if (mCommentList != null && mCommentList.size() >= 3 && mActivitiesId != null) {
                    ConsultationListActivity.invoke(ActivitiesDetailActivity.this, mActivitiesId);
                }
                ToastUtils.showBottomToastAtShortTime(R.string.success_consultation);
            }
        });
        request.setShowProgress(false);
        request.addParams("activity_id", mActivitiesId);
        request.addParams("body", mEditContent.getText().toString().trim());
        UserPreferenceHelper.authorization(request);
        if (mCommentList == null || mCommentList.size() < 3) {
            Consultation consultation = new Consultation();
            consultation.setAnswer_counts(0);
            consultation.setBody(mEditContent.getText().toString().trim());
            // The creation time is stored in whole seconds, matching the server's created_at
            // field.
            consultation.setCreated_at((int) (System.currentTimeMillis() / 1000));
            Consultation.UserDetailEntity user = new Consultation.UserDetailEntity();
            if (UserPreferenceHelper.getHeaderAvatar() != null) {
                user.setAvatar(UserPreferenceHelper.getHeaderAvatar());
            }
            user.setNickname(UserPreferenceHelper.getNICKNAME());
            consultation.setUserDetail(user);
            if (mCommentList == null) {
                mCommentList = new ArrayList<>();
            }
            mCommentList.add(0, consultation);
            mCommentContainer.setVisibility(View.VISIBLE);
            mNoCommentContainer.setVisibility(View.GONE);
            if (mCommentAdapter == null) {
                mCommentAdapter = new ActivitiesCommentAdapter(this, mCommentList);
                mCommentListView.setAdapter(mCommentAdapter);
            } else {
                mCommentAdapter.setList(mCommentList);
            }
        }
        // The field is cleared only after both the request params and the local copy have read its
        // text.
        mEditContent.setText(null);
        if (mAnimContainer.getVisibility() == View.VISIBLE && mAnswerAnimIn != null && !mIsAnimIng) {
            initAnim();
            mContainerAnimatorOut.start();
        }

    }

    /**
     * Feeds the schedule rows to the schedule list. Only getCount and getView carry data; getItem
     * returns null and getItemId returns 0.
     */
    static class ScheduleAdapter extends BaseAdapter {
        private List<ActivitiesDetailBean.ScheduleContents> mList;

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        public void setList(List<ActivitiesDetailBean.ScheduleContents> list) {
            mList = list;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated with the application context and reuse a ViewHolder kept in the
            // view's tag.
            if (convertView == null) {
                convertView = View.inflate(JalsaTiaApplication.getInstance().getApplicationContext(), R.layout.item_schedule, null);
            }
            ViewHolder viewHolder = ViewHolder.getHolder(convertView);
            viewHolder.textContent.setText(mList.get(position).title);
            if (mList.get(position).label != null) {
                // The label is rendered as HTML, and only when the row has one.
                viewHolder.textLabel.setText(Html.fromHtml(mList.get(position).label));
            }
            return convertView;
        }

        static class ViewHolder {
            TextView textLabel;
            TextView textContent;

            public ViewHolder(View convertView) {
                textLabel = (TextView) convertView.findViewById(R.id.text_label);
                textContent = (TextView) convertView.findViewById(R.id.text_content);
            }

            /**
             * Returns the holder cached in the tag, creating and storing one on first use, so
             * findViewById runs once per row view.
             */
            public static ViewHolder getHolder(View converView) {
                ViewHolder holder = (ViewHolder) converView.getTag();
                if (holder == null) {
                    holder = new ViewHolder(converView);
                    converView.setTag(holder);
                }
                return holder;
            }
        }
    }

    /**
     * Each message 0 moves the pager forward one page and queues the next move 5 s later, so one
     * queued message keeps autoplay running until removeMessages(0) is called.
     */
    static class MyHandler extends Handler {
        ViewPager viewPager;

        MyHandler(ViewPager view) {
            viewPager = view;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    sendEmptyMessageDelayed(0, 5000);
                    break;
            }
        }
    }
}

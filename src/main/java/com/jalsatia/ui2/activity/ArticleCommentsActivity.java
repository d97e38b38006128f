/*
 * Shows the paged comment list for one article and lets the user post a new comment or reply to an
 * existing one. Every fetch goes through requestData, whose mode (3 first load, 2 pull-to-refresh
 * or retry, 1 next page) decides whether paging restarts and which loading indicator
 * stopNetRequest clears afterwards. The scroll listener, the network callbacks and the send path
 * share the comment list, the page counters and the reply target as fields. Posting appends a
 * local copy of the comment at once and reloads the list from page one on success. A layout
 * listener lifts the input bar above the soft keyboard.
 */
package com.jalsatia.ui2.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean2.news.ArticleCommentModel;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.ActivitiesDetailActivity;
import com.jalsatia.ui.activity.BaseActivity;
import com.jalsatia.ui.activity.LoginActivity;
import com.jalsatia.ui2.adapter.ArticleCommentAdapter;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.ToastUtils;
import com.jalsatia.utils.UiUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ArticleCommentsActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener {

    private ImageView mImageBack;
    private TextView mTextTitle;
    private Button mBtnComment;
    private EditText mEditContent;
    /**
     * Id of a comment to scroll to when the first non-empty page arrives; it is cleared after use
     * so later loads keep the user's scroll position.
     */
    private String mPosition = null;
    private RelativeLayout mCommentContainer;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ArticleCommentAdapter mAdapter;
    private RecyclerView mListView;
    private String mArticleId;
    private LinearLayoutManager mLayoutManager;
    private ArrayList<ArticleCommentModel> mList;
    /**
     * Keeps the scroll listener to one next-page request at a time; stopNetRequest and the early
     * return in requestData reset it.
     */
    private boolean isLoadingMore;
    /**
     * Next page number to request; requestData sends it and increments it in one step, so after
     * page 1 is requested it holds 2.
     */
    private int mPage;
    /**
     * Total page count from the last non-empty response, 0 until one arrives; while it is 0 the
     * last-page checks never match.
     */
    private int mPageCount;
    private View mAnimContainer;
    private boolean mIsAnimIng = false;
    private View mTopComment;
    private ArticleCommentModel mReply;
    private View mNetwordErrorView;
    private InputMethodManager mInputmm;
    /**
     * Navigation bar plus status bar height, the baseline that onLayoutChange subtracts to tell
     * whether the keyboard is open.
     */
    private int mStatusHeight;
    private SimpleDraweeView mUserHead;

    /**
     * Starts with startActivityForResult and request code 0; the overload below also passes a
     * comment id that the first loaded page scrolls to.
     */
    public static void invoke(Activity context, String article_id) {
        Intent intent = new Intent(context, ArticleCommentsActivity.class);
        intent.putExtra("id", article_id);
        context.startActivityForResult(intent, 0);
    }

    public static void invoke(Activity context, String article_id, String position) {
        Intent intent = new Intent(context, ArticleCommentsActivity.class);
        intent.putExtra("id", article_id);
        intent.putExtra("position", position);
        context.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArticleId = getIntent().getStringExtra("id");
        mPosition = getIntent().getStringExtra("position");
        setContentView(R.layout.activity_article_comments);
        // Without an article id no request URL can be built, so the screen closes before any view
        // is bound or request is sent.
        if (TextUtils.isEmpty(mArticleId)) {
            finish();
        } else {
            onBindView();
            onInitData();
            onRegistAction();
        }
    }

    public void onBindView() {
        mImageBack = (ImageView) findViewById(R.id.image_back);
        mTextTitle = ((TextView) findViewById(R.id.title));
        mCommentContainer = (RelativeLayout) findViewById(R.id.comment_container);
        mBtnComment = (Button) findViewById(R.id.btn_comment);
        mEditContent = ((EditText) findViewById(R.id.edit_comment));
        mListView = (RecyclerView) findViewById(R.id.recycler_view);
        mAnimContainer = findViewById(R.id.root_container);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mUserHead = (SimpleDraweeView) findViewById(R.id.image_user_head);
        mTopComment = findViewById(R.id.top_comment_bg);
    }

    @Override
    public int getStatusBgColor() {
        return getResources().getColor(android.R.color.transparent);
    }

    public void onInitData() {
        mTextTitle.setText("全部评论");
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(mLayoutManager);
        mAdapter = new ArticleCommentAdapter(this);
        mListView.setAdapter(mAdapter);
        // This full-screen progress is hidden by stopNetRequest when the mode 3 request ends,
        // whether it succeeds or fails.
        startProgress();
        // 3: initial load
        requestData(3);
        mInputmm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Computed once here; each later onLayoutChange compares the hidden part of the screen
        // against this sum.
        mStatusHeight = UiUtils.getNavigationBarHeight(this) + UiUtils.getStatusHeight(ArticleCommentsActivity.this);
        if (UserPreferenceHelper.getHeaderAvatar() != null) {
            mUserHead.setImageURI(Uri.parse(UserPreferenceHelper.getHeaderAvatar()));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // isTaskRoot is true when no other activity of this task lies beneath this one, so the
        // detail screen of the same article is opened rather than the task ending.
        if (isTaskRoot()) {
            // 返回到文章内容页面
            ActivitiesDetailActivity.invoke(this, mArticleId);
        }
    }

    public void onRegistAction() {
        mAnimContainer.addOnLayoutChangeListener(this);
        mImageBack.setOnClickListener(this);
        mBtnComment.setOnClickListener(this);
        mTopComment.setOnClickListener(this);
        mAdapter.setOnClickListener(new ArticleCommentAdapter.OnClickListener() {
            @Override
            public void onClick(int position) {
                if (mList != null && mList.size() >= position) {
                    // Remembered so sentConsultation can strip the @name from the text and send
                    // reply_content_id.
                    mReply = mList.get(position);
                    mEditContent.setText(String.format("@%s ", mReply.user_name));
                    mEditContent.requestFocus();
                    mInputmm.showSoftInput(mEditContent, 0);
                    // Moves the cursor after the inserted "@name " so typing continues from there.
                    mEditContent.setSelection(mEditContent.getText().length());
                }
            }
        });
        mEditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text disables the send button.
                if (mEditContent.getText() != null && !(mEditContent.getText().toString().trim()).isEmpty()) {
                    if (mReply != null) {
                        String commentText = mEditContent.getText().toString();
                        // Deleting the @name the reply started with turns the message back into a
                        // plain comment.
                        if (!(commentText.contains("@" + mReply.user_name))) {
                            mReply = null;
                        }
                    }
                    mBtnComment.setEnabled(true);
                } else {
                    mBtnComment.setEnabled(false);
                }
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 2: pull to refresh
                requestData(2);
            }
        });
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // Loads ahead before the end is reached and only while scrolling down: with 20
                // items, reaching item 16 triggers it because 16 >= 20 - 4.
                if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                    if (!isLoadingMore) {
                        isLoadingMore = true;
                        // 1: load next page
                        requestData(1);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_comment:
                if (!AndroidUtils.isNetworkConnected()) {
                    ToastUtils.showBottomToastAtShortTime(getString(R.string.no_network));
                    break;
                }
                if (UserPreferenceHelper.needLogin()) {
                    LoginActivity.invokeForResult(this, 0);
                } else {
                    sentConsultation();
                }
                break;
            case R.id.top_comment_bg:
                mInputmm.hideSoftInputFromWindow(mEditContent.getWindowToken(), 0);
                break;
        }
    }

    /**
     * Builds the comment URL from the article id and fetches one page; mode 3 is the first load, 2
     * a refresh or retry, 1 the next page.
     */
    public void requestData(final int mode) {
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_ARTICLE_COMMENTS + "/" + mArticleId);
        Type type = new TypeToken<List<ArticleCommentModel>>() {
        }.getType();
        // Modes 3 and 2 restart at page 1 and forget the page count; mode 1 stops early once all
        // pages are loaded, e.g. mPageCount 3 with mPage already 4.
        if (mode != 1) {
            mPage = 1;
            mPageCount = 0;
        } else if (mPageCount > 0 && mPageCount < mPage) {
            isLoadingMore = false;
            return;
        }
        // The page is sent and then advanced, so a failed mode 1 request has to step mPage back.
        urlBuilder.addParams("page", String.valueOf(mPage++));
        HttpRequest<List<ArticleCommentModel>> request = new HttpRequest<List<ArticleCommentModel>>(urlBuilder.builder(), "GET", type, new BaseErrorListener() {
            @Override
            public void onErrorRequest(Exception e) {
                super.onErrorRequest(e);
                if (mode == 1) {
                    // Undoes the advance so the next scroll retries the same page.
                    mPage--;
                }
                stopNetRequest(mode);
                // The error page appears only when nothing is listed yet; a failed refresh or next
                // page leaves the current list on screen.
                if (mAdapter.getItemCount() == 0) {
                    if (mNetwordErrorView == null)
                        mNetwordErrorView = View.inflate(ArticleCommentsActivity.this, R.layout.network_error_page, null);
                    ((ViewGroup) findViewById(R.id.frame_error_page)).addView(mNetwordErrorView);
                    mNetwordErrorView.findViewById(R.id.btn_goto).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry reloads from page one and removes the error page.
                            requestData(2);
                            ((ViewGroup) findViewById(R.id.frame_error_page)).removeView(mNetwordErrorView);
                        }
                    });
                }
            }
        }, new HttpRequest.ResponseListener<List<ArticleCommentModel>>() {
            @Override
            public void onResponse(List<ArticleCommentModel> o, int pagerCount) {
                // A null or empty page leaves the list untouched and only stops the loading
                // indicator.
                if (o != null && o.size() > 0) {
                    mPageCount = pagerCount;
                    // Appends a null entry after the last page: with 3 pages, loading page 3
                    // leaves mPage at 4, and 3 < 4 adds the marker.
                    if (mPageCount > 0 && mPageCount < mPage) {
                        o.add(null);
                    }
                    if (mList == null) {
                        mList = new ArrayList<>();
                    }
                    // Refresh and first load replace the list; a next page is appended.
                    if (mode != 1) {
                        mList.clear();
                    }
                    mList.addAll(o);
                    mAdapter.setList(mList);
                    // Scrolls only once, to the comment id given to invoke; getPosition falls back
                    // to the top if the id is not on this page.
                    if (!TextUtils.isEmpty(mPosition)) {
                        mLayoutManager.scrollToPositionWithOffset(getPosition(mPosition), 10);
                        mPosition = null;
                    }
                }
                stopNetRequest(mode);
            }
        });
        request.executeRequest();
    }

    /**
     * Linear search comparing each id as text, skipping the null end entry; returns 0 when no
     * comment matches.
     */
    private int getPosition(String mPosition) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) != null && String.valueOf(mList.get(i).id).equals(mPosition)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Clears the load-more guard for every mode, then stops the indicator that mode started: the
     * progress for 3, the swipe spinner for 2, nothing for 1.
     */
    private void stopNetRequest(int mode) {
        isLoadingMore = false;
        switch (mode) {
            case 3:
                stopProgress();
                break;
            case 2:
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            case 1:

                break;
        }
    }

    /**
     * Umeng page timing; onPageEnd here pairs with onPageStart in onResume under the same page
     * name.
     */
    protected void onPause() {
        MobclickAgent.onPageEnd("activity_question_list");
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("activity_question_list");
    }

    /**
     * Posts the typed text as a comment, or as a reply when mReply is set, and shows a local copy
     * in the list right away.
     */
    private void sentConsultation() {
        if (mEditContent.getText() == null) {
            ToastUtils.showBottomToastAtLongTime("请填写评论内容");
        } else {
            String content;
            String commentText = mEditContent.getText().toString();
            if (TextUtils.isEmpty(commentText)) {
                ToastUtils.showBottomToastAtLongTime("请填写评论内容");
            } else {
                content = mEditContent.getText().toString();
                if (mReply != null) {
                    // The spaced form is removed first so the trailing space goes with the
                    // mention; the second call catches a mention whose space was deleted.
                    content = content.replace("@" + mReply.user_name + " ", "");
                    content = content.replace("@" + mReply.user_name, "");
                }
                HttpRequest request = new HttpRequest(ApiManageHelper.POST_ARTICLE_COMMENTS, "POST", Object.class,
                        new BaseErrorListener() {
                            @Override
                            public void onErrorRequest(Exception e) {
                                ToastUtils.showBottomToastAtLongTime("发射出错了");
                                mBtnComment.setEnabled(true);
                                mBtnComment.setText("发射");
                            }
                        },
                        new HttpRequest.ResponseListener() {
                            @Override
                            public void onResponse(Object o, int pagerCount) {
                                ToastUtils.showBottomToastAtLongTime("发射成功");
                                mBtnComment.setEnabled(true);
                                mBtnComment.setText("发射");
                                mEditContent.setText(null);
                                mInputmm.hideSoftInputFromWindow(mEditContent.getWindowToken(), 0);
                                // Reloads from page one so the list is rebuilt from the server
                                // after the post.
                                requestData(2);
                                mReply = null;
                            }
                        });
                // reply_content_id is added only for replies, so a plain comment carries just the
                // article id and the content.
                request.addParams("article_id", mArticleId).addParams("content", content);
                if (mReply != null) {
                    request.addParams("reply_content_id", String.valueOf(mReply.id));
                }
                UserPreferenceHelper.authorization(request);
                // The button stays disabled with the sending label until either callback restores
                // it, which blocks a second post of the same text.
                mBtnComment.setEnabled(false);
                mBtnComment.setText("发射中");
                // The local copy carries the user's nickname, avatar and a created_at in seconds;
                // it is only added once a page has loaded, because mList is null before that.
                if (mList != null) {
                    ArticleCommentModel o = new ArticleCommentModel();
                    o.user_name = UserPreferenceHelper.getNICKNAME();
                    o.article_id = mArticleId;
                    o.created_at = System.currentTimeMillis() / 1000;
                    if (mReply != null) {
                        o.reply_content_id = mReply.id;
                        o.replyUser = o.new ReplyUser();
                        o.replyUser.userName = mReply.user_name;
                    }
                    o.avatar = UserPreferenceHelper.getHeaderAvatar();
                    mList.add(o);
                    mAdapter.setList(mList);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one onClick uses to open the login screen; result code 111 sends
        // the comment typed before logging in.
        if (requestCode == 0) {
            switch (resultCode) {
                case 111:
                    sentConsultation();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate closed the screen early without binding views.
        if (mAnimContainer != null) {
            mAnimContainer.removeOnLayoutChangeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Rect r = new Rect();
        mAnimContainer.getWindowVisibleDisplayFrame(r);
        int screenHeight = mAnimContainer.getRootView().getHeight();
        int offsetHeight = screenHeight - (r.bottom - r.top);
        // Acts only on a change of state, with 20 pixels of slack: the keyboard opened while the
        // bar is still at the bottom, or it closed while the bar is still raised.
        if (((mCommentContainer.getBottom() >= screenHeight - mStatusHeight - 20) && (offsetHeight > mStatusHeight + 20)) ||
                ((mCommentContainer.getBottom() < screenHeight - mStatusHeight - 20) && (offsetHeight <= mStatusHeight + 20))) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCommentContainer.getLayoutParams();
            // Raises the bar by the hidden height minus the bars: with a 1920 root, 200 of bars
            // and a 1000 visible frame, the margin is 720; when the keyboard closes, the offset is
            // 200 and the margin is 0.
            params.setMargins(0, 0, 0, offsetHeight - mStatusHeight);
            mCommentContainer.setLayoutParams(params);
            // The overlay above the bar is shown only while the keyboard is open, and a tap on it
            // hides the keyboard through onClick.
            if (offsetHeight <= mStatusHeight + 20) {
                mTopComment.setVisibility(View.GONE);
            } else {
                mTopComment.setVisibility(View.VISIBLE);
                findViewById(R.id.divider_comment).setVisibility(View.GONE);
            }
        }
    }
}

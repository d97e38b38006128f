/*
 * Shows the signed-in user's favorited videos in a pull-to-refresh list that loads more pages on
 * demand, and shows a hint panel with a go-to button when there are none or the user is signed
 * out. onCreateView must run onBindView, onInitData and onRegisterListener in that order, because
 * the later steps use the views the earlier ones find. requestData fetches pages from the
 * favorites endpoint with a bearer token, puts each page into the adapter and keeps a copy in
 * mTVList. notifyDataChange uses that copy to refill the adapter after clearData empties it.
 * Scrolling slides a radio group that belongs to the parent fragment's view out of sight or back
 * into place.
 */
package com.jalsatia.ui.fragment.mine;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.mine.MineVideoList;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.adapter.mine.LikeAdapter;
import com.jalsatia.ui.customview.xlistview.XListView;
import com.jalsatia.ui.fragment.BaseFragment;
import com.jalsatia.utils.UiUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the go-to button and as the XListView listener that turns
 * pull-to-refresh and load-more gestures into requestData calls.
 */
public class LikeTVFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener{

    private XListView mListView;
    private LikeAdapter mTVAdapter;
    private boolean isFirst = true;

    /**
     * mTVList is left untouched by clearData, so notifyDataChange can restore the adapter from it
     * without a new request.
     */
    private List<MineVideoList> mTVList;
    private TextView mTextNoData;
    private TextView mBtnGoto;
    private View mHintContainer;
    private View mTipsContainer;
    private ImageView mImageHint;
    /**
     * pageNum is the last page requested, counted from 1 once a request is built; a failed or
     * empty load more moves it back by one.
     */
    private int pageNum;
    private View mRootView;
    private ValueAnimator mAnimatorIn;
    private ValueAnimator mAnimatorOut;
    /**
     * True only while the user's finger is dragging the list; onScroll ignores every other scroll.
     */
    private boolean mScrollFlag;
    /**
     * First visible item index at the last handled drag, compared against the new index to tell
     * scroll direction.
     */
    private int mLastItem;
    private View mRadioGroup;
    /**
     * How far the radio group slides: its layout height plus 14dp.
     */
    private int mOffsitHeight;
    /**
     * -1 means the radio group's resting Y is not yet known; the first animation frame of either
     * animator records it.
     */
    private float mStartY = -1;
    /**
     * True from the first frame to the last frame of either animator, so scrolling cannot start
     * one slide while another is running.
     */
    private boolean mIsAnimRun;
    private ViewParent parent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // When the ViewPager holding this view is not on page 2, the adapter is emptied; mTVList
        // survives for a later restore.
        if (getView() != null){
            ViewParent parent = getView().getParent();
            if(parent != null && parent instanceof ViewPager){
                if (((ViewPager)parent).getCurrentItem() != 2){
                    clearData();
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (getView() != null){
            ViewParent parent = getView().getParent();
            if(parent != null && parent instanceof ViewPager){
                getParentFragment().getParentFragment().getView().getParent();
                // Refills the adapter from mTVList if clearData emptied it while the page was
                // away.
                notifyDataChange();
            }
        }
        super.onResume();
        // The hint is showing but a token now exists, so the list refreshes; or the list is
        // showing but the token is gone, so the hint replaces it.
        if (mHintContainer.getVisibility() == View.VISIBLE && UserPreferenceHelper.getAccessToken() != null){
            requestData(1);
        }else if (mHintContainer.getVisibility() == View.GONE && UserPreferenceHelper.getAccessToken() == null){
            mHintContainer.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    // mode: 0 = first load, 1 = refresh, 2 = load more
    private void requestData(final int mode) {
        // Without an access token, no request is built and nothing else in this method runs.
        if (UserPreferenceHelper.getAccessToken() != null){
            UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_FAVORITES);
            urlBuilder.addParams("expand", "video,topic");
            // First load and refresh restart from page 1 and re-enable load more, which noMoreData
            // may have turned off earlier.
            if (mode != 2){
                pageNum = 0;
                mListView.clearNoMore();
            }
            urlBuilder.builder();
            // Pre-increment: a first load or refresh resets pageNum to 0, so it asks for page 1,
            // and load more asks for the page after the last one. For example, with pages 1 and 2
            // loaded, pageNum is 2 and load more requests page 3.
            urlBuilder.addParams("page", String.valueOf(++pageNum));
            // The TypeToken keeps the generic ArrayList<MineVideoList> type so the response can be
            // parsed into it.
            Type type = new TypeToken<ArrayList<MineVideoList>>() {}.getType();
            HttpRequest<ArrayList<MineVideoList>> tvRequest = new HttpRequest<>(
                    getActivity(), urlBuilder.builder(), "GET", type, new BaseErrorListener() {
                        @Override
                        public void onErrorRequest(Exception e) {
                            super.onErrorRequest(e);
                            // A failed refresh only stops its spinner; a failed load more also
                            // undoes the page increment, so a retry asks for the same page.
                            if (mode == 1) {
                                mListView.stopRefresh();
                            } else if (mode == 2) {
                                pageNum--;
                                mListView.stopLoadMore();
                            }
                        }
                    },
                    new HttpRequest.ResponseListener<ArrayList<MineVideoList>>() {
                        @Override
                        public void onResponse(ArrayList<MineVideoList> list, int pagerCount) {
                            if (list != null){
                                if (mode == 2){
                                    // Asked past the last page: with pagerCount 3 and pageNum 4,
                                    // load more is turned off, pageNum goes back to 3, and the
                                    // empty page is dropped.
                                    if (pagerCount < pageNum){
                                        mListView.noMoreData();
                                        pageNum = pagerCount;
                                        return;
                                    }
                                }
                                // mTVList holds every page received since the last first load or
                                // refresh, kept apart from the list the adapter holds.
                                if (mode == 2 && mTVList != null){
                                    mTVList.addAll(list);
                                }else {
                                    mTVList = new ArrayList<>(list);
                                }
                                switch (mode){
                                    case 0:
                                        // Both the first-load response and onInitData create the
                                        // adapter if it is missing, so either one may run first.
                                        if (mTVAdapter == null){
                                            mTVAdapter = new LikeAdapter(getActivity());
                                        }
                                        mTVAdapter.setList(list);
                                        break;
                                    case 1:
                                        mListView.stopRefresh();
                                        mTVAdapter.setList(list);
                                        break;
                                    case 2:
                                        mListView.stopLoadMore();
                                        mTVAdapter.addList(list);
                                        break;
                                    default:
                                        break;
                                }
                                // The page just received is the last one, so load more is turned
                                // off; for example, a first load with pagerCount 1 stops at once.
                                if (pageNum == pagerCount){
                                    mListView.noMoreData();
                                }
                                if (mListView != null && mHintContainer != null){
                                    // The hint or the list is shown depending on whether the
                                    // adapter now holds any items.
                                    if (mTVAdapter.getCount() == 0){
                                        mHintContainer.setVisibility(View.VISIBLE);
                                        mListView.setVisibility(View.GONE);
                                    }else {
                                        mHintContainer.setVisibility(View.GONE);
                                        mListView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }else if (mode == 1){
                                mListView.stopRefresh();
                            }else if (mode == 2){
                                pageNum--;
                                mListView.stopLoadMore();
                            }
                        }
                    });
            tvRequest.setShowProgress(false);
            isFirst = false;
            tvRequest.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()));
            // setCache is called for the first load and for load more, but never for a
            // pull-to-refresh.
            if (mode != 1){
                tvRequest.setCache();
            }
            tvRequest.executeRequest();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and returned, so the framework attaches it to
        // the container.
        mRootView = View.inflate(getActivity(), R.layout.fragment_like, null);
        onBindView();
        onInitData();
        onRegisterListener();
        return mRootView;
    }

    private void onBindView() {
        mListView = (XListView)mRootView.findViewById(R.id.list_view);
        mHintContainer = mRootView.findViewById(R.id.relative_nothing_container);
        mBtnGoto = (TextView) mRootView.findViewById(R.id.btn_goto);
        mImageHint = (ImageView) mRootView.findViewById(R.id.image_hint);
        mTextNoData = (TextView) mRootView.findViewById(R.id.text_no_data);
        mTipsContainer = mRootView.findViewById(R.id.tips_container);
        // The radio group lives in the view that holds the parent fragment's view, not in this
        // layout; mRadioGroup stays null if that parent is not a ViewGroup.
        parent = getParentFragment().getView().getParent();
        if (parent instanceof ViewGroup){
            mRadioGroup = ((ViewGroup) parent).findViewById(R.id.radio_group_like);
        }
    }

    private void onInitData() {

        // The first request starts before the adapter exists here; both paths create the adapter
        // if it is missing.
        requestData(0);
        if (mTVAdapter == null){
            mTVAdapter = new LikeAdapter(getActivity());
        }
        int h = UiUtils.getNavigationBarHeight(getActivity());
        // A navigation bar 10 or more pixels tall adds 80dp of bottom padding to the tips
        // container.
        if (h >= 10){
            mTipsContainer.setPadding(0, 0, 0, UiUtils.dpToPx(80));
        }
        mListView.setAdapter(mTVAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mTextNoData.setText(R.string.your_like_tv_list);
        mBtnGoto.setText(R.string.goto_tv);
        mImageHint.setImageDrawable(this.getResources().getDrawable(R.drawable.tv_like));
        if (mTVAdapter.getCount() == 0){
            mHintContainer.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mHintContainer.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        initAnim();
        // The 50dp top padding is the base from which both animators subtract mOffsitHeight times
        // the animated value.
        mListView.setPadding(0, UiUtils.dpToPx(50),0,0);
    }

    private void initAnim() {
        // The list is measured with unspecified specs, but the slide distance is taken from the
        // layout params height, not from the measured size.
        mRadioGroup.measure(0,0);
        mOffsitHeight = mRadioGroup.getLayoutParams().height + UiUtils.dpToPx(14);
        // Runs from 0 to 1, moving the group up by the full offset and shrinking the list's top
        // padding, then hides the group on the last frame.
        mAnimatorOut = ValueAnimator.ofFloat(0f, 1f);
        mAnimatorOut.setDuration(300);
        mAnimatorOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (float) animation.getAnimatedValue();
                if (mStartY == -1){
                    mStartY = mRadioGroup.getY();
                }
                // For example, with mStartY 0, mOffsitHeight 148 and offset 0.5, the group moves
                // to Y -74; if 50dp is 100px, the padding becomes 26.
                mRadioGroup.setY(mStartY - mOffsitHeight * offset);
                mListView.setPadding(0, (int) (UiUtils.dpToPx(50) - mOffsitHeight * offset),0,0);
                if (offset >= 1f){
                    mRadioGroup.setVisibility(View.GONE);
                    mIsAnimRun = false;
                }else if (offset <= 0f){
                    mIsAnimRun = true;
                }
            }
        });
        // Runs from 1 to 0, bringing the group back to mStartY and the padding back to 50dp; the
        // scroll handler makes the group visible before starting it.
        mAnimatorIn = ValueAnimator.ofFloat(1f, 0f);
        mAnimatorIn.setDuration(300);
        mAnimatorIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (float) animation.getAnimatedValue();
                if (mStartY == -1){
                    mStartY = mRadioGroup.getY();
                }
                mRadioGroup.setY(mStartY - mOffsitHeight * (offset));
                mListView.setPadding(0, (int) (UiUtils.dpToPx(50) - mOffsitHeight * offset),0,0);
                if (offset >= 1f){
                    mIsAnimRun = true;
                }else if (offset <= 0f){
                    mIsAnimRun = false;
                }
            }
        });
    }


    private void onRegisterListener() {
        mListView.setXListViewListener(this);
        mBtnGoto.setOnClickListener(this);
        mListView.setOnScrollListener(new XListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only SCROLL_STATE_TOUCH_SCROLL sets the flag; fling and idle clear it, so a list
                // still moving after the finger lifts does not toggle the group.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                    mScrollFlag = true;
                }else {
                    mScrollFlag = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mScrollFlag){
                    // A smaller first visible index means the user is scrolling back toward the
                    // top, so a hidden, idle group slides in; a larger index slides a visible,
                    // idle group out.
                    if (mLastItem > firstVisibleItem && mRadioGroup.getVisibility() == View.GONE && !mIsAnimRun) {
                        //向下滑动
                        //设置可见并回到原始位置
                        mRadioGroup.setVisibility(View.VISIBLE);
                        mAnimatorIn.start();
                    } else if (mLastItem < firstVisibleItem && mRadioGroup.getVisibility() == View.VISIBLE && !mIsAnimRun) {
                        //向上滑动
                        //设置不可见并设置移动的位置
                        mAnimatorOut.start();
                    }else if (mLastItem == firstVisibleItem){
                        //判断是否滑动停止时
                        return;
                    }
                    // The index is recorded only during a drag that changed it, since an unchanged
                    // index returns before this line.
                    mLastItem = firstVisibleItem;
                }
            }
        });
    }
    @Override
    public void onRefresh() {
        requestData(1);
    }

    @Override
    public void onLoadMore() {
        requestData(2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The go-to button switches the ViewPager above the parent fragment to page 2, which
            // onPause also treats as the page where data is kept.
            case R.id.btn_goto:
                ViewParent viewPager = getParentFragment().getParentFragment().getView().getParent();
                if (viewPager instanceof ViewPager){
                    ((ViewPager) viewPager).setCurrentItem(2);
                }
                break;
        }
    }

    @Override
    public void notifyDataChange(){
        super.notifyDataChange();
        // Refills only an empty adapter and passes a new ArrayList, so mTVList stays separate from
        // the list the adapter is given.
        if(mTVAdapter != null && mTVList != null && mTVAdapter.getCount() == 0){
            mTVAdapter.setList(new ArrayList<>(mTVList));
        }
    }

    @Override
    public void clearData(){
        super.clearData();
        if(mTVAdapter!=null){
            // Only the adapter is given null; mTVList and pageNum keep their values for
            // notifyDataChange.
            mTVAdapter.setList(null);
        }
    }


}

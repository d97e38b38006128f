/*
 * Lists the activities the signed-in user has liked, fetched page by page from
 * POST_ACTIVITIES_FAVORITES with expand=activity as a Bearer-authorised GET, in a pull-to-refresh
 * XListView. requestData, called from onInitData, onRefresh, onLoadMore and onResume, keeps
 * pageNum and mList in step with the adapter and switches the empty-state hint on or off. A radio
 * group found in the parent fragment's container slides out of view when the user drags the list
 * forward and back in when dragging backward. Two ValueAnimators drive that slide and shrink or
 * restore the list's 56dp top padding in step. Inside a ViewPager, onPause clears the adapter
 * unless page 2 is current and onResume restores it from mList.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.mine.LikeActivities;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.adapter.mine.LikeActivitiesAdapter;
import com.jalsatia.ui.customview.xlistview.XListView;
import com.jalsatia.ui.fragment.BaseFragment;
import com.jalsatia.utils.UiUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LikeActivitiesFragment extends BaseFragment implements
        View.OnClickListener, XListView.IXListViewListener {

    private View mRootView;

    private XListView mListView;
    private View mHintContainer;
    private TextView mBtnGoto;
    private ImageView mImageHint;
    private TextView mTextNoData;
    private LinearLayout mTipsContainer;
    private LikeActivitiesAdapter mActivitiesAdapter;
    private List<LikeActivities> mList;
    /**
     * Last page requested; starts at 0 because requestData pre-increments before sending.
     */
    private int pageNum = 0;
    private boolean isFirst = true;
    /**
     * Space kept above the list for the radio group, and also the distance the group slides.
     */
    private static final int TOP_PADDING_HEIGHT = UiUtils.dpToPx(56);
    /**
     * How far the radio group moves at full animation; initAnim sets it to TOP_PADDING_HEIGHT.
     */
    private int mOffsitHeight;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    // 监听 ViewPager 切换的状态
    @Override
    public void onPause() {
        if (getView() != null) {
            ViewParent parent = getView().getParent();
            if (parent != null && parent instanceof ViewPager) {
                ViewPager vp = (ViewPager) parent;
                if (vp.getCurrentItem() != 2) {
                    clearData();
                }
            }
        }
        super.onPause();
    }
    
    @Override
    public void onResume() {
        if (getView() != null) {
            ViewParent parent = getView().getParent();
            if (parent != null && parent instanceof ViewPager) {
                notifyDataChange();
            }
        }
        super.onResume();
        // With the hint showing and a token present, a refresh is issued; when the list is shown
        // but the token is gone, the hint replaces it.
        if (mHintContainer.getVisibility() == View.VISIBLE
                && UserPreferenceHelper.getAccessToken() != null) {
            requestData(1);
        } else if (mHintContainer.getVisibility() == View.GONE
                && UserPreferenceHelper.getAccessToken() == null) {
            mHintContainer.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * 从服务器取数据
     * 
     * @param mode 0 获取数据初始化 1下拉刷新 2上拉刷新
     */
    private void requestData(final int mode) {
        // Without an access token nothing is sent and no callback runs.
        if (UserPreferenceHelper.getAccessToken() != null) {
            UrlBuilder ub = new UrlBuilder(ApiManageHelper.POST_ACTIVITIES_FAVORITES);
            ub.addParams("expand", "activity");
            ub.builder();
            if (mode != 2) {//下拉刷新
                // A first load or refresh resets to 0 so that the pre-increment below sends page=1, and it lifts
                // the no-more flag.
                pageNum = 0;
                mListView.clearNoMore();
            }
          
            // Pre-increment: a load-more after page 2 sends page=3 and leaves pageNum at 3.
            ub.addParams("page", String.valueOf(++pageNum));
            Type type = new TypeToken<ArrayList<LikeActivities>>() {
            }.getType();
            HttpRequest<ArrayList<LikeActivities>> likesRequest = new HttpRequest<ArrayList<LikeActivities>>(
                    ub.builder(), "GET", type,
                    new BaseErrorListener() {
                        @Override
                        public void onErrorRequest(Exception e) {
                            super.onErrorRequest(e);
                            if (mode == 1) {
                                mListView.stopRefresh();
                            } else if (mode == 2) {
                                pageNum--;
                                mListView.stopLoadMore();
                            }
                        }
                    },
                    new HttpRequest.ResponseListener<ArrayList<LikeActivities>>() {

                        @Override
                        public void onResponse(ArrayList<LikeActivities> o, int pagerCount) {
                            if (o != null) {
                                // Here pageNum equals the page just sent, so asking for page 4
                                // against a count of 3 is past the end: the list is marked
                                // exhausted and nothing is added.
                                if (mode == 2 && pagerCount < pageNum) {
                                    mListView.noMoreData();
                                    //如果按加载更多加载的数据小于页数，则设置新的页数
                                    pageNum = pagerCount;
                                    return;
                                }
                                // Holds every row loaded so far, so notifyDataChange can
                                // restore all of them.
                                List<LikeActivities> all = new ArrayList<LikeActivities>();
                                if (mode == 2 && mList != null) {
                                    all.addAll(mList);
                                }
                                all.addAll(o);
                                mList = all;
                                // Modes 0 and 1 replace the adapter contents with mList; mode 2
                                // appends only the new batch because the adapter already holds the
                                // earlier rows.
                                switch (mode) {
                                    case 0:
                                        if (mActivitiesAdapter == null) {
                                            mActivitiesAdapter = new LikeActivitiesAdapter(
                                                    getActivity());
                                        }
                                        mActivitiesAdapter.setList(mList);
                                        break;
                                    case 1:
                                        mListView.stopRefresh();
                                        mActivitiesAdapter.setList(mList);
                                        break;
                                    case 2:
                                        mListView.stopLoadMore();
                                        mActivitiesAdapter.addList(o);
                                        break;
                                    default:
                                        break;
                                }

                                //如果请求的页数等于总页数，就显示没有更多
                                if (pageNum == pagerCount) {
                                    mListView.noMoreData();
                                }
                                //防止出现空指针
                                if (mListView != null && mHintContainer!=null) {
                                    if (mActivitiesAdapter.getCount() == 0) {
                                        mHintContainer.setVisibility(View.VISIBLE);
                                        mListView.setVisibility(View.GONE);
                                      }else {
                                          mHintContainer.setVisibility(View.GONE);
                                          mListView.setVisibility(View.VISIBLE);
                                    } 
                                  }
                              } else if (mode == 1) {
                                  mListView.stopRefresh();
                              } else if (mode == 2) {
                                  pageNum--;
                                  mListView.stopLoadMore();
                              }
                          }
                    });
            likesRequest.setShowProgress(false);
            isFirst = false;
            likesRequest.addHeader(
                    "Authorization",
                    String.format("Bearer %s",
                            UserPreferenceHelper.getAccessToken()));
            if (mode != 1) {//下拉刷新直接从服务器请求数据
                // Only first loads and load-more call setCache.
                likesRequest.setCache();
            }
            likesRequest.executeRequest();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = View.inflate(getActivity(), R.layout.fragment_like, null);

        onBindView();
        onInitData();
        onRegisterListener();
        return mRootView;
    }

    private void onBindView() {
        mListView = (XListView) mRootView.findViewById(R.id.list_view);
        mHintContainer = mRootView
                .findViewById(R.id.relative_nothing_container);
        mBtnGoto = (TextView) mRootView.findViewById(R.id.btn_goto);
        mImageHint = (ImageView) mRootView.findViewById(R.id.image_hint);
        mTextNoData = (TextView) mRootView.findViewById(R.id.text_no_data);
        mTipsContainer = (LinearLayout) mRootView.findViewById(R.id.tips_container);
        //在父 Fragment 视图的父容器中查找 radioGroup
        parent = getParentFragment().getView().getParent();
        if(parent instanceof ViewGroup){
        	mRadioGroup = ((ViewGroup)parent).findViewById(R.id.radio_group_like);
        }
    }

    /**
     * 数据初始化
     */
    private void onInitData() {
        // Starts the first load before the adapter exists; the mode 0 response creates the adapter
        // itself if it is still null.
        requestData(0);
        if (mActivitiesAdapter == null) {
            mActivitiesAdapter = new LikeActivitiesAdapter(getActivity());
        }
        // A navigation bar height of 10 or more, as UiUtils reports it, gives the tips container
        // 80dp of bottom padding.
        if (UiUtils.getNavigationBarHeight(getActivity()) >= 10) {
            mTipsContainer.setPadding(0, 0, 0, UiUtils.dpToPx(80));
        }
        mListView.setAdapter(mActivitiesAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);

        mTextNoData.setText(R.string.your_like_activities_list);
        mBtnGoto.setText(R.string.goto_activity);
        mImageHint.setImageDrawable(getResources().getDrawable(
                R.drawable.activity_like));
        
        if (mActivitiesAdapter.getCount() == 0) {
            mHintContainer.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }else {
            mHintContainer.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
       
        // The animators must exist before onRegisterListener installs the scroll listener that
        // starts them.
        initAnim();
        //将listview向下平移56dp
        mListView.setPadding(0, TOP_PADDING_HEIGHT, 0, 0);
    }
    
    private void initAnim(){
        mRadioGroup.measure(0, 0);
        mOffsitHeight = TOP_PADDING_HEIGHT;
        
        // Slide-out runs offset 0 to 1 over 300ms: the group rises by offset × 56dp and the list
        // padding shrinks by the same amount, so at 0.5 the group is 28dp up and the padding is
        // 28dp.
        mAnimatorOut = ValueAnimator.ofFloat(0,1);
        mAnimatorOut.setDuration(300);
        mAnimatorOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (Float) animation.getAnimatedValue();
                // mStartY is taken once, on the first frame of either animator, and both animators
                // offset from it, so repeated slides return to the same resting position.
                if(mStartY == -1){
                    mStartY = mRadioGroup.getY();
                }
                mRadioGroup.setY(mStartY - mOffsitHeight * offset);
                mListView.setPadding(0, (int)(TOP_PADDING_HEIGHT - mOffsitHeight * offset), 0, 0);
                // The first frame sets mIsAnimRun and the last frame hides the group and clears
                // the flag, so the flag is true while the slide is in progress.
                if(offset >= 1.0f){
                    //已移出屏幕，置为不可见
                    mRadioGroup.setVisibility(View.GONE);
                    mIsAnimRun = false;
                }else if(offset <= 0.0f){
                    mIsAnimRun = true;
                }
            }
        });
        
        // Slide-in runs offset 1 back to 0, returning the group to mStartY and the padding to the
        // full 56dp.
        mAnimatorIn = ValueAnimator.ofFloat(1,0);
        mAnimatorIn.setDuration(300);
        mAnimatorIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (Float)animation.getAnimatedValue();
                if(mStartY == -1){
                    mStartY = mRadioGroup.getY();
                }
                mRadioGroup.setY(mStartY - mOffsitHeight * offset);
                mListView.setPadding(0, (int)(TOP_PADDING_HEIGHT - mOffsitHeight * offset), 0, 0);
                // The first frame (offset 1) sets mIsAnimRun and the last frame (offset 0) clears
                // it, so no other slide starts meanwhile.
                if(offset >= 1.0f){
                    mIsAnimRun = true;
                }else if(offset <= 0.0f){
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
                // Only finger-dragged scrolling moves the radio group; onScroll calls during a
                // fling or at rest are ignored.
                mScrollFlag = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL );
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if(mScrollFlag){
                    // For example, the first visible index dropping from 6 to 5 while the group is
                    // hidden and no slide runs shows the group and slides it in; rising from 5 to
                    // 6 while it is visible slides it out.
                    if (mLastItem > firstVisibleItem && mRadioGroup.getVisibility() == View.GONE && !mIsAnimRun) {
                        mRadioGroup.setVisibility(View.VISIBLE);
                        mAnimatorIn.start();
                    } else if (mLastItem < firstVisibleItem && mRadioGroup.getVisibility() == View.VISIBLE && !mIsAnimRun) {
                        mAnimatorOut.start();
                    }else if(mLastItem == firstVisibleItem){
                        return;
                    }
                    mLastItem = firstVisibleItem;
                }
            }
        });
    }
    
    /**
     * First visible index seen on the previous drag scroll, used to tell the scroll direction.
     */
    private int mLastItem;
    /**
     * -1 until an animator records the radio group's resting Y.
     */
    private float mStartY = -1;
    private boolean mScrollFlag;
    /**
     * True while a slide is in progress; onScroll starts no new slide while it is set.
     */
    private boolean mIsAnimRun;
    private ValueAnimator mAnimatorIn;
    private ValueAnimator mAnimatorOut;
    private View mRadioGroup;
    private ViewParent parent;
    
    // 下拉刷新
    @Override

    public void onRefresh() {
        requestData(1);
    }

    // 上拉刷新
    @Override
    public void onLoadMore() {
        requestData(2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_goto:
                // Climbs two fragment levels to the ViewPager that holds them and switches it to
                // page 3.
                ViewParent parent = getParentFragment()
                        .getParentFragment().getView().getParent();
                if (parent instanceof ViewPager) {
                    ((ViewPager) parent).setCurrentItem(3);
                }
                break;

            default:
                break;
        }
    }
    
    @Override
	public void notifyDataChange() {
		super.notifyDataChange();
		// Refills only an empty adapter, so calling this while rows are shown does not duplicate
		// them.
		if (mActivitiesAdapter != null && mList!=null &&mActivitiesAdapter.getCount() == 0) {
			mActivitiesAdapter
				.setList(mList);
		}
	}

	@Override
	public void clearData() {
		super.clearData();
		// Empties the adapter only; mList stays so notifyDataChange can restore the rows.
		if (mActivitiesAdapter != null) {
			mActivitiesAdapter.setList(null);
		}
	}
}

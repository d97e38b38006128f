/*
 * Shows the signed-in user's followed items in a pull-to-refresh XListView, paged from the
 * GET_FOLLOW endpoint with a Bearer access token. onCreateView binds the views, starts the first
 * request and wires the listeners. onRefresh, onLoadMore and onResume all go through requestData,
 * whose mode decides whether the adapter is replaced or appended to. mFollowList keeps every
 * loaded row and pageNum holds the next page to ask for, and both are shared by the response and
 * completion callbacks. Inside a ViewPager, onPause empties the adapter when another page is
 * current and onResume refills it from mFollowList, while an empty adapter or a missing token
 * shows the hint container instead of the list.
 */
package com.jalsatia.ui.fragment.mine;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.mine.FollowList;
import com.jalsatia.bean.mine.FollowListBean;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.ChannelListActivity;
import com.jalsatia.ui.adapter.mine.FavoriteAdapter;
import com.jalsatia.ui.customview.xlistview.XListView;
import com.jalsatia.ui.fragment.BaseFragment;
import com.jalsatia.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends BaseFragment implements
		View.OnClickListener, XListView.IXListViewListener {

	private View mRootView;
	private XListView mListView;
	private View mHintContainer;
	private TextView mBtnGoto;
	private ImageView mImageHint;
	private TextView mTextNoData;
	private LinearLayout mTipsContainer;
	private FavoriteAdapter mFollowAdapter;
	private List<FollowListBean> mFollowList;
	/**
	 * Next page to request; requestData sends this value and then increments it, so after page 1
	 * is sent it holds 2.
	 */
	private int pageNum=1;
	private boolean isFirst = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
	}

	/**
	 * 数据初始化
	 */
	private void onInitData() {
		 // Starts the first load before the adapter exists; the mode 0 response creates the
		 // adapter itself if it is still null.
		 requestData(0);
		if (mFollowAdapter == null) {
			mFollowAdapter = new FavoriteAdapter(getActivity());
		}
		// A navigation bar height of 10 or more, as UiUtils reports it, gives the tips container
		// 80dp of bottom padding.
		if(UiUtils.getNavigationBarHeight(getActivity()) >= 10){
			mTipsContainer.setPadding(0, 0, 0, UiUtils.dpToPx(80));
		}
		mListView.setAdapter(mFollowAdapter);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mBtnGoto.setText(R.string.goto_channle);
		mTextNoData.setText(R.string.your_channel_and_topic);
		mImageHint.setImageDrawable(getResources().getDrawable(
				R.drawable.follow));

		// Chooses between the hint and the list from the adapter's current count; the response
		// callback repeats this check once data arrives.
		if (mFollowAdapter.getCount() == 0) {
			mHintContainer.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}else {
			mHintContainer.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	private void onRegisterListener() {
		mListView.setXListViewListener(this);
		mBtnGoto.setOnClickListener(this);
	}

	// 监听 ViewPager 切换的状态
	@Override
	public void onPause() {
		if (getView() != null) {
			ViewParent parent = getView().getParent();
			if (parent != null && parent instanceof ViewPager) {
				ViewPager vp = (ViewPager) parent;
				// Any page other than 1 drops the adapter's rows. mFollowList is kept so that onResume
				// can put them back through notifyDataChange.
				if (vp.getCurrentItem() != 1) {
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

			ChannelListActivity.invoke(getActivity());

			break;

		default:
			break;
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
			UrlBuilder ub = new UrlBuilder(ApiManageHelper.GET_FOLLOW);
			// Refresh restarts from page 1 and lifts the list's no-more state.
			if(mode == 1){//下拉刷新
				pageNum = 1;
				mListView.clearNoMore();
			}
			// Post-increment: the page sent is the old value, so pageNum 3 sends page=3 and leaves
			// 4.
			ub.addParams("page", String.valueOf(pageNum++));
			new TypeToken<ArrayList<FollowListBean>>() {
			}.getType();
			// One-element array so the anonymous listeners can record whether a usable response
			// arrived; onComplete reads it to undo the page advance.
			final boolean[] received = {false};
			HttpRequest<FollowList> followsRequest = new HttpRequest<FollowList>(
					ub.builder(), "GET", FollowList.class,
					new BaseErrorListener(), new HttpRequest.ResponseListener<FollowList>() {

						@Override
						public void onResponse(FollowList o, int pagerCount) {
							if (o != null && o.models != null) {
								received[0] = true;
								// pageNum - 1 is the page just requested: asking for page 4 when
								// pageCount is 3 leaves pageNum at 5, and 3 < 4, so the list is
								// marked exhausted and nothing is added.
								if(mode == 2 && o.pageCount < pageNum - 1){
									mListView.noMoreData();
									//如果按加载更多加载的数据小于页数，则设置新的页数
									pageNum = pagerCount;
						        	return;
						        }
								// Holds the accumulated rows, so a later restore shows every
								// loaded batch.
								if (mode == 2 && mFollowList != null) {
									List<FollowListBean> all = new ArrayList<FollowListBean>(mFollowList);
									all.addAll(o.models);
									mFollowList = all;
								} else {
									mFollowList = o.models;
								}
								// Modes 0 and 1 replace the adapter contents with the whole list;
								// mode 2 appends only the new batch because the adapter already
								// holds the earlier ones.
								switch (mode) {
								case 0:
									if (mFollowAdapter == null) {
										mFollowAdapter = new FavoriteAdapter(getActivity());
									}
									mFollowAdapter
											.setList(mFollowList);
									break;
								case 1:
									mListView.stopRefresh();
									mFollowAdapter
											.setList(mFollowList);

									break;
								case 2:
									mListView.stopLoadMore();
									mFollowAdapter.addList(o.models);
									break;

								default:
									break;
								}
								
								// 加载的数据加载完了，就弹出没有更多的显示
					            if (pageNum > o.pageCount) {
					                mListView.noMoreData();
					            }
					            
					            if (mFollowAdapter.getCount() == 0) {
					    			mHintContainer.setVisibility(View.VISIBLE);
					    			mListView.setVisibility(View.GONE);
					    		}else {
					    			mHintContainer.setVisibility(View.GONE);
					    			mListView.setVisibility(View.VISIBLE);
					    		}
								
							}
						}
					});
			isFirst = false;
			followsRequest.addHeader(
					"Authorization",
					String.format("Bearer %s",
							UserPreferenceHelper.getAccessToken()));
			followsRequest.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
				@Override
				public void onComplete() {
					// Stops the refresh or load-more indicator whether or not a usable response
					// arrived.
					if (mode == 1) {
						mListView.stopRefresh();
					} else if (mode == 2) {
						mListView.stopLoadMore();
					}
					// A failed first load or load-more steps pageNum back so the same page is
					// asked for again: page 3 sent leaves 4, which falls back to 3.
					if (!received[0] && mode != 1) {
						pageNum--;
					}
				}
			}).executeRequest();
		}
	}

	@Override
	public void notifyDataChange() {
		super.notifyDataChange();
		// Refills only an empty adapter, so calling this while rows are shown does not duplicate
		// them.
		if (mFollowAdapter != null && mFollowList!=null &&mFollowAdapter.getCount() == 0) {
			mFollowAdapter
				.setList(mFollowList);
		}
	}


	@Override
	public void clearData() {
		super.clearData();
		if (mFollowAdapter != null) {
			// Empties the adapter only; mFollowList stays so notifyDataChange can restore the
			// rows.
			mFollowAdapter.setList(null);
		}
	}
}

/*
 * Shows one filtered tab of activities as a pull-to-refresh, load-more list, with an empty-state
 * view whose button moves the enclosing pager to its first page. Every load goes through
 * requestData. Its type code decides how the page counter is reset or advanced, and whether the
 * adapter's list is replaced or extended. The filter comes from the "tab_id" argument, and the
 * location comes from an ActivityFragment2 parent. The first request is sent from onCreate, before
 * any view exists.
 */
package com.jalsatia.ui.fragment.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.jalsatia.R;
import com.jalsatia.bean.activities.ActivitiesList;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.adapter.activities.ActivitiesAdapter;
import com.jalsatia.ui.customview.xlistview.XListView;
import com.jalsatia.ui.fragment.BaseFragment;
import com.jalsatia.ui.fragment.home.ActivityFragment2;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesFragment extends BaseFragment {
	private View mRootView;
	private XListView mListView;
	/**
	 * Holds only the items of the latest successful response, so after a load more it is the
	 * newest page rather than the whole list; onInitView hands it back to the adapter when the
	 * view is rebuilt.
	 */
	private List<ActivitiesList.Activities> mCurList = new ArrayList<ActivitiesList.Activities>();
	private ActivitiesAdapter mAdapter;
	private String mTab;
	private View mNoDataContainer;
	private TextView mBtnGoto;
	/**
	 * Number of the last page requested. It is incremented before each request and decremented
	 * when a load more fails or goes past the server's last page.
	 */
	private int pageCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTab = getArguments().getString("tab_id");
		requestData(0);
	}

	public void notifyDataChange(){
		requestData(0);

	}

	/**
	 * The city changed: the first page again.
	 */
	public void forceNotifyDataChange(){
		requestData(0);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = View.inflate(getActivity(), R.layout.fragment_activities, null);
		onBindView();
		onInitView();
		onRegistListener();
		return mRootView;
	}

	public void onBindView(){
		mListView = (XListView) mRootView.findViewById(R.id.list_view);
		mNoDataContainer = mRootView.findViewById(R.id.relative_nothing_container);
		mBtnGoto = (TextView) mRootView.findViewById(R.id.btn_goto);
	}

	public void onInitView(){
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		if(mAdapter == null){
			mAdapter = new ActivitiesAdapter(getActivity());
		}
		mListView.setAdapter(mAdapter);
		if(mCurList != null){
			mAdapter.setList(mCurList);
		}
		if (mCurList != null && mCurList.size() > 0) {
			mNoDataContainer.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE );
		} else {
			mNoDataContainer.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE );
		}
	}

	public void onRegistListener(){
		mListView.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {
				requestData(1);
			}

			@Override
			public void onLoadMore() {
				requestData(2);
			}

		});
		mBtnGoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page changes only when the fragment's view sits directly in a ViewPager; in
				// any other container the tap does nothing.
				ViewParent pager = getView().getParent();
				if (pager instanceof ViewPager) {
					((ViewPager) pager).setCurrentItem(0);
				}
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	// requestType: 0 = initial load, 1 = pull refresh, 2 = load more
	public void requestData(final int requestType){
		UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_ACTIVITIES);
		urlBuilder.addParams("filter",mTab);
		String spot = "";
		Fragment fragment = getParentFragment();
		// When the parent is not an ActivityFragment2, or its id is null, location is sent as an
		// empty string.
		if (fragment instanceof ActivityFragment2) {
			spot = ((ActivityFragment2) fragment).mCurrentLocationId;
		}
		if(spot != null){
			urlBuilder.addParams("location",spot);
		} else {
			urlBuilder.addParams("location", "");
		}


		urlBuilder.builder();
		switch (requestType){
			// Pull refresh falls through to the initial-load case: it clears the no-more state and
			// resets the counter, so both ask for page 1. Load more keeps the counter and asks for
			// the next page, e.g. 3 after 2.
			case 1:
				mListView.clearNoMore();
			case 0:
				pageCount = 0;
				break;

			default:
		}
		urlBuilder.addParams("page", String.valueOf(++pageCount));
		HttpRequest<ActivitiesList> request = new HttpRequest<ActivitiesList>(getActivity(), urlBuilder.builder(), "GET", ActivitiesList.class,new BaseErrorListener(), new HttpRequest.ResponseListener<ActivitiesList>(){

			@Override
			public void onResponse(ActivitiesList resp , int pagerCount) {
				if(resp != null && resp.list != null){
					if(requestType == 2){
						// With a server pageCount of 3, asking for page 4 stops loading. The list
						// is left as it was, and the local counter steps back to the last page.
						if(resp.pageCount < ActivitiesFragment.this.pageCount) {
							ActivitiesFragment.this.pageCount--;
							mListView.noMoreData();
							return ;
						}
					}
					mCurList = resp.list;

					if(mAdapter == null){
						mAdapter = new ActivitiesAdapter(getActivity());
					}
					// Initial load and refresh replace the adapter's contents; load more appends
					// the new page.
					if(requestType == 0){
						mAdapter.setList(resp.list);
					}else if(requestType == 1){
						mAdapter.setList(resp.list);
						mListView.stopRefresh();
					}else if(requestType == 2){
						mAdapter.addList(resp.list);
						mListView.stopLoadMore();

					}
					// Visibility follows the size of the page just received; an empty page from
					// any request type shows the empty-state view.
					if (mCurList != null && mCurList.size() > 0) {
						mNoDataContainer.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE );
					} else {
						mNoDataContainer.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE );
					}
				} else if(requestType == 1){
					mListView.stopRefresh();
				} else if(requestType == 2){
					// A failed load more steps the counter back, so the next pull asks for the
					// same page again.
					ActivitiesFragment.this.pageCount--;
					mListView.stopLoadMore();
				}
			}
		});

		request.setShowProgress(false);
		// Caching is turned on only for load-more requests.
		if(requestType == 2){
			request.setCache();
		}
		request.executeRequest();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

}

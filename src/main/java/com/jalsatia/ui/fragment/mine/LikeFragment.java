/*
 * Two radio tabs switch a frame between a TV list and an activities list. Each list is a child
 * fragment built once per view creation and swapped in with a replace transaction. Every switch
 * also repaints both buttons from the four drawables in res, so the checked side looks selected.
 */
package com.jalsatia.ui.fragment.mine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalsatia.R;

import java.util.HashMap;

public class LikeFragment extends Fragment implements View.OnClickListener {
	private View mRootView;
	private RadioGroup mRadioGroupLike;
	private FrameLayout mFrameContent;
	private RadioButton mRadioBtnTV;
	private RadioButton mRadioBtnAC;
	private HashMap<Integer, Fragment> mFragmentList;
	private FragmentTransaction transaction;
	private static final Integer TV_FRAGMENT = 0;
	private static final Integer ACTIVITIES_FRAGMENT = 1;
	/**
	 * Indexes 0 and 1 are the left button's unchecked and checked backgrounds; 2 and 3 are the
	 * right button's unchecked and checked ones.
	 */
	private Drawable[] res = new Drawable[4];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = View.inflate(getActivity(), R.layout.fragment_like_2, null);
		onBindView();
		onInitData();
		onRegisterListener();
		return mRootView;
	}

	private void onBindView(){
		mRadioGroupLike = (RadioGroup) mRootView.findViewById(R.id.radio_group_like);
		mFrameContent = (FrameLayout) mRootView.findViewById(R.id.frame_content);
		mRadioBtnTV = (RadioButton) mRootView.findViewById(R.id.radio_tv);
		mRadioBtnAC = (RadioButton) mRootView.findViewById(R.id.radio_activities);
	}

	private void onInitData(){
		res[0] = getResources().getDrawable(R.drawable.rect_left_no_bordor_gray_1a1d2022);
		res[1] = getResources().getDrawable(R.drawable.rect_left_no_bordor_gray_331d2022);
		res[2] = getResources().getDrawable(R.drawable.rect_right_no_bordor_gray_1a1d2022);
		res[3] = getResources().getDrawable(R.drawable.rect_right_no_bordor_gray_331d2022);
		// The tab is checked before onRegisterListener runs, so no change event fires. The TV
		// fragment and the matching backgrounds must therefore be set here by hand.
		mRadioGroupLike.check(R.id.radio_tv);
		FragmentManager fm = getChildFragmentManager();
		mFragmentList = new HashMap<Integer, Fragment>();
		// These two instances are reused on every switch, so replace re-adds an existing fragment
		// rather than creating a new one.
		mFragmentList.put(TV_FRAGMENT, new LikeTVFragment());
		mFragmentList.put(ACTIVITIES_FRAGMENT, new LikeActivitiesFragment());
		transaction = fm.beginTransaction();
		transaction.replace(R.id.frame_content, mFragmentList.get(TV_FRAGMENT)).commit();
		mRadioBtnTV.setBackgroundDrawable(res[1]);
		mRadioBtnAC.setBackgroundDrawable(res[2]);
	}

	private void onRegisterListener(){
		mRadioGroupLike.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checking TV gives res[1] and res[2]; checking activities gives res[0] and
				// res[3]. Exactly one button shows a checked background at a time.
				switch (checkedId){
					case R.id.radio_tv:
						mRadioBtnTV.setBackgroundDrawable(res[1]);
						mRadioBtnAC.setBackgroundDrawable(res[2]);
						getChildFragmentManager().beginTransaction().replace(R.id.frame_content, mFragmentList.get(TV_FRAGMENT)).commit();
						break;
					case R.id.radio_activities:
						mRadioBtnTV.setBackgroundDrawable(res[0]);
						mRadioBtnAC.setBackgroundDrawable(res[3]);
						getChildFragmentManager().beginTransaction().replace(R.id.frame_content, mFragmentList.get(ACTIVITIES_FRAGMENT)).commit();
						break;

				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){

		}
	}
}

/*
 * Pull-to-refresh header whose visible height the caller drives through setVisiableHeight. That
 * height, divided by the inflated content's natural height, is passed to the MatchTextView as
 * progress. setState switches the view's light animation between finished (state 2) and running
 * (any other new state).
 */
package com.jalsatia.ui.customview.xlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jalsatia.R;
import com.jalsatia.ui.customview.matchview.MatchTextView;

public class XListViewHeader extends LinearLayout {

	private LinearLayout mContainer;
	private int mState = 0;
	private float mHeight;
	private float mProgressValue = 0f;
	private MatchTextView mMatchView;


	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {

		// The container starts at height 0, so the header is hidden until a height is set.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// Measured once before being attached. The natural height found here is the denominator
		// for progress.
		mContainer.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mHeight = mContainer.getMeasuredHeight();
		addView(mContainer, lp);
		// Anchors the content to the bottom, so it is revealed from the bottom as the height
		// grows.
		setGravity(android.view.Gravity.BOTTOM);

		mMatchView = (MatchTextView) findViewById(R.id.match_view);
		mMatchView.setText(getResources().getString(R.string.xlistview_refresh_icon));

		

	}

	/**
	 * A repeated state is ignored. State 2 finishes the light animation, and any other changed
	 * state starts it.
	 */
	public void setState(int state) {
		if (state == mState)
			return;

		if (state == 2) {
			mMatchView.lightFinish();

		} else {
			mMatchView.beginLight();
		}

		mState = state;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void setVisiableHeight(int height) {
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		// Progress example: a natural height of 120 and a height of 60 give 0.5. Pulling past 120
		// gives values above 1.
		mProgressValue = height * 1.0f / mHeight;
		mMatchView.setProgress(mProgressValue);
		 mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		return mContainer.getLayoutParams().height;
	}
}

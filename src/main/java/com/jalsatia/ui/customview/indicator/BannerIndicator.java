/*
 * Shows a row of dots and a title for a ViewPager, highlighting the dot of the current page.
 * setViewPager needs the pager to have an adapter already. It builds the dots from the adapter's
 * count, rebuilds them whenever the adapter reports a data change, and moves the highlight on each
 * page selection. For a BaseBannerAdapter the real count is used, and pager positions are folded
 * onto the dots with modulo.
 */
package com.jalsatia.ui.customview.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsatia.R;
import com.jalsatia.ui.adapter.BaseBannerAdapter;
import com.jalsatia.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerIndicator extends RelativeLayout {

    private LinearLayout mContainer;
    private Context mContext;
    private ViewPager mViewPager;
    private Drawable mCurDotColor;
    private Drawable mDotColor;
    private List<ImageView> mDotList = new ArrayList<>();
    private View mRootView;
    /**
     * mCurrentPosition holds a dot index reduced modulo count; count is the number of dots built
     * by initData.
     */
    private int mCurrentPosition = 0, count = 0;
    private TextView mTitle;

    public BannerIndicator(Context context) {
        super(context);
        init(context);
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        mContext = context;
        mRootView = View.inflate(mContext, R.layout.banner_indicator, null);
        mContainer = (LinearLayout) mRootView.findViewById(R.id.linear_container);
        mTitle = (TextView)mRootView.findViewById(R.id.text_title);
        // The first drawable marks the selected dot; the second marks all the others.
        mCurDotColor = getResources().getDrawable(R.drawable.dot_white);
        mDotColor = getResources().getDrawable(R.drawable.dot_white_5);
        addView(mRootView);
    }

    public void setViewPager(ViewPager viewpager) {
        mViewPager = viewpager;
        initData();
        mViewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                initData();
                super.onChanged();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The previous dot is reset before the new one is lit; with 3 real items, pager
                // position 7 lights dot 7 % 3 = 1.
                mDotList.get(mCurrentPosition).setImageDrawable(mDotColor);
                mDotList.get(position%count).setImageDrawable(mCurDotColor);

                // The title uses the raw pager position, not the folded dot index.
                mTitle.setText(mViewPager.getAdapter().getPageTitle(position));
                mCurrentPosition = position%count;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData(){
        PagerAdapter adapter = mViewPager.getAdapter();
        if(adapter instanceof BaseBannerAdapter){
            count = ((BaseBannerAdapter) adapter).getRealCount();
        }else{
            count = mViewPager.getAdapter().getCount();
        }
        // Old dots are removed before the zero check, so an empty adapter leaves an empty row.
        mContainer.removeAllViews();
        if(count==0) return;
        mDotList.clear();
        for (int i=0;i<count;i++){
            ImageView image = new ImageView(mContext);
            image.setImageDrawable(mDotColor);
            // Each dot gets 2 dp of padding, converted to pixels, on its left and right sides.
            int pad = UiUtils.dpToPx(2.0F);
            image.setPadding(pad,0,pad,0);
            mContainer.addView(image);
            mDotList.add(image);
            mContainer.requestLayout();
        }
        // The initial highlight and title follow the pager's current item, folded into the dot
        // range.
        mCurrentPosition = mViewPager.getCurrentItem()%count;
        mDotList.get(mCurrentPosition).setImageDrawable(mCurDotColor);
        mTitle.setText(mViewPager.getAdapter().getPageTitle(mCurrentPosition));
    }

}

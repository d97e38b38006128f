/*
 * Runs an advertising banner: a ViewPager backed by ADBannerAdapter, with a row of dots below it,
 * one per page, where the current page's dot uses the highlighted drawable. A Handler message with
 * what 0 moves to the next page every 5000 ms, wrapping after the last page, and posts itself
 * again, so once started it repeats until stopAD, a touch-down or a detach removes it. initData
 * rebuilds the dots at construction, on adapter data changes, and when a selected index falls
 * outside the dot list; otherwise onPageSelected just swaps two dot drawables. The first attach
 * does not start the timer, so startAD must be called for the first run.
 */
package com.jalsatia.ui2.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalsatia.R;
import com.jalsatia.bean2.home.SelectDateNum;
import com.jalsatia.ui2.adapter.home.ADBannerAdapter;
import com.jalsatia.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ADView extends RelativeLayout {

    private Context context;
    private ADBannerAdapter adaptor;
    /**
     * Index of the highlighted dot, and the base from which each timer tick computes the next
     * page.
     */
    private int mCurrentPosition;
    private Drawable mCurDotColor;
    private Drawable mDotColor;
    private ViewPager mBannerViewPage;
    private List<ImageView> mDotList = new ArrayList<>();
    private LinearLayout mLinearContainer;
    private DataSetObserver dataSetObserver;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Message 0 is the auto-advance tick; because it posts itself again, one posted message keeps
     * the banner moving until something removes it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mBannerViewPage != null && adaptor.getCount() > 0) {
                        // Wraps past the last page: with 3 pages and mCurrentPosition 2, (2 + 1) %
                        // 3 is 0, the first page. mCurrentPosition itself changes only when
                        // onPageSelected fires.
                        int position = (mCurrentPosition + 1) % adaptor.getCount();
                        mBannerViewPage.setCurrentItem(position);
                        // The exposure callback runs when a tick lands on index 1; pages reached
                        // by swiping do not trigger it here.
                        if(position == 1){
                            adaptor.onADExposure();
                        }
                    }
                    // Posted again even when there is no pager or no page, so the tick keeps
                    // polling until it is removed.
                    handler.sendEmptyMessageDelayed(0, 5000);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * True until the first attach, which must not start the timer; later attaches resume it.
     */
    private boolean isFirst = true;

    public ADView(Context context) {
        super(context);
        init(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch-down pauses auto-advance, and a touch-up or cancel restarts it with a full 5000 ms delay.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(handler != null && handler.hasMessages(0)){
                    handler.removeMessages(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(handler != null){
                    handler.sendEmptyMessageDelayed(0, 5000);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Order matters: the pager and dot container must be found and the adapter set before
     * initData, which reads both and the page count.
     */
    public void init(Context context) {
        this.context = context;
        View.inflate(context, R.layout.ad_view, this);
        mBannerViewPage = (ViewPager) findViewById(R.id.banner_view_page);
        mLinearContainer = (LinearLayout) findViewById(R.id.linear_container);
        mCurDotColor = getResources().getDrawable(R.drawable.dot_white);
        mDotColor = getResources().getDrawable(R.drawable.dot_white_5);
        adaptor = new ADBannerAdapter(context);
        mBannerViewPage.setAdapter(adaptor);
        initData();
        // Registered only in onAttachedToWindow, so data changes rebuild the dots only while the
        // view is attached.
        dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                initData();
                super.onChanged();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        };
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // When both the old and the new index fit the dot list, only those two dots swap
                // drawables. Otherwise the page count has changed, and initData rebuilds the whole
                // row and takes the position from the pager.
                if(mDotList != null && mDotList.size() > mCurrentPosition && mDotList.size() > position){
                    mDotList.get(mCurrentPosition).setImageDrawable(mDotColor);
                    mDotList.get(position).setImageDrawable(mCurDotColor);
                    mCurrentPosition = position;
                }else{
                    initData();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        // 设置页面监听器
        mBannerViewPage.addOnPageChangeListener(pageChangeListener);
    }

    public void stopAD(){
        if(handler.hasMessages(0)){
            handler.removeMessages(0);
        }
    }

    public void startAD(){
        if(adaptor.getCount() == 1){
            adaptor.setPageNum();
        }
        // Posting only when none is queued keeps a single tick chain; two chains would advance the
        // banner twice per 5000 ms.
        if(!handler.hasMessages(0)){
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes what onAttachedToWindow adds and drops the pending tick, so a detached banner
        // neither advances nor gets adapter change callbacks.
        if (mBannerViewPage != null && pageChangeListener != null) {
            mBannerViewPage.removeOnPageChangeListener(pageChangeListener);
        }
        if (adaptor != null && dataSetObserver != null) {
            adaptor.unregisterDataSetObserver(dataSetObserver);
        }
        if(handler != null && handler.hasMessages(0)){
            handler.removeMessages(0);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mBannerViewPage != null && pageChangeListener != null) {
            mBannerViewPage.addOnPageChangeListener(pageChangeListener);
        }
        if (adaptor != null && dataSetObserver != null) {
            adaptor.registerDataSetObserver(dataSetObserver);
        }
        // On a later attach the tick is restarted if none is pending, resuming the rotation that
        // detaching stopped.
        if(handler != null && !handler.hasMessages(0)){
            if(!isFirst){
                handler.sendEmptyMessageDelayed(0, 5000);
            }

        }
        isFirst = false;
    }

    /**
     * Rebuilds one dot per page and highlights the pager's current item, which also resets
     * mCurrentPosition. The container is emptied before the zero-count check, so an empty adapter
     * shows no dots.
     */
    private void initData(){
        if (adaptor != null) {
            // 获取页面的总个数
            int count = adaptor.getCount();
            mCurrentPosition = mBannerViewPage.getCurrentItem();
            mLinearContainer.removeAllViews();
            if (count == 0) {
                // 总页面数为0 直接返回
                return;
            }
            mDotList.clear();
            // 给页面的总个数添加上小灰点
            for (int i = 0; i < count; i++) {
                // 得到ImageView
                ImageView iv = new ImageView(context);
                // 设置图片资源
                iv.setImageDrawable(i == mCurrentPosition ? mCurDotColor : mDotColor);
                // 设置四周边距
                iv.setPadding(UiUtils.dpToPx(2.0F), 0, UiUtils.dpToPx(2.0F), 0);
                // 添加到LinearLayout中
                mLinearContainer.addView(iv);
                // 给存放每个页面的页码的List集合添加对应的数据
                mDotList.add(iv);
                mLinearContainer.requestLayout();
            }
        }
    }

    /**
     * The dots follow the new data only if the adapter then notifies its observers while the view
     * is attached.
     */
    public void setData(SelectDateNum data) {
        if(adaptor != null){
            adaptor.setData(data);
        }
    }
}

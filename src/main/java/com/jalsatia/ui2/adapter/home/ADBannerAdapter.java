/*
 * Pager adapter for the home banner. Page 0 is a header card built from the SelectDateNum passed
 * to setData, and every later page is an ad. An ad page shows the matching in-house entry from
 * mADList when one exists, and otherwise loads one ad from the iFlytek native ad SDK through
 * loadAd. setData must run first so that content and mADList are set. setPageNum then sizes the
 * pager. A failed SDK load cuts the pager back to the header page. onADExposure reports an
 * impression for the ad and image saved by the last successful SDK load.
 */
package com.jalsatia.ui2.adapter.home;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.bean2.IDareXADBean;
import com.jalsatia.bean2.home.SelectDateNum;
import com.jalsatia.common.url.Executable;
import com.jalsatia.ui2.activity.main.MainActivity;
import com.jalsatia.utils.Constants;
import com.jalsatia.utils.ThreadUtils;
import com.jalsatia.utils.UiUtils;
import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.IFLYNativeListener;
import com.iflytek.voiceads.NativeADDataRef;
import com.sloop.fonts.FontsManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Description: 首页 Banner Ad 广告
 */
public class ADBannerAdapter extends PagerAdapter {
    /**
     * Starts at 1, so only the header page exists until setPageNum or an ad failure changes it.
     */
    private int pageNum = 1;
    /**
     * Set from the last exposure report, so that once a report succeeds onADExposure does nothing
     * more.
     */
    private boolean adExposure = false;
    private final Context context;
    private SelectDateNum content;
    private List<IDareXADBean.ContentBean> mADList;
    private NativeADDataRef ad;
    private IFLYNativeAd nativeAd;
    private SimpleDraweeView adview;
    /**
     * Cleared by onAdFailed, after which setPageNum no longer changes the page count.
     */
    private boolean hasAD = true;

    public ADBannerAdapter(Context context) {
        this.context = context;
    }

    /**
     * ad曝光的回调
     */
    public void onADExposure() {
        if (!adExposure) {
            ThreadUtils.runInBackground(new Executable() {
                @Override
                protected void execute() {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Tries up to six reports and stops at the first that returns true. The call
                    // below reports once more and stores that result, so adExposure reflects only
                    // this final call.
                    for (int i = 0; i < 6; i++) {
                        if (ad.onExposured(adview)) {
                            break;
                        }
                    }
                    adExposure = ad.onExposured(adview);
                }
            });
        }
    }

    public void setPageNum() {
        if (hasAD) {
            // The header page takes one slot. With three in-house ads, size is 3 and pageNum is 4.
            // With a null or empty list, pageNum is 2: the header plus one SDK ad page.
            int size = (mADList != null && !mADList.isEmpty()) ? mADList.size() : 1;
            pageNum = size + 1;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return pageNum;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view;
        // When content is null, page 0 takes the ad branch instead of the header branch.
        if (position == 0 && content != null) {

            view = View.inflate(context, R.layout.item_image_tips, null);
            SimpleDraweeView imageContent = (SimpleDraweeView) view.findViewById(R.id.image_content);
            TextView textContent = (TextView) view.findViewById(R.id.text_content);
            TextView textDate = (TextView) view.findViewById(R.id.text_date);
            ImageView imageIconX = (ImageView) view.findViewById(R.id.image_icon_x);
            TextView textDesc = (TextView) view.findViewById(R.id.text_desc);
            ImageView imageRight = (ImageView) view.findViewById(R.id.image_icon_right);
            if (Constants.FONTS_TYPE_WENYUE != null)
                FontsManager.changeFonts(textContent, Constants.FONTS_TYPE_WENYUE);
            if (Constants.FONTS_TYPE_FZYOUH != null)
                FontsManager.changeFonts(textDesc, Constants.FONTS_TYPE_FZYOUH);
            textContent.setText(content.title);
            // The date and count show only when both are positive. time is in seconds and is
            // multiplied by 1000 to get milliseconds for Date. The "dd MMMM" English pattern,
            // upper-cased, gives text like "05 MARCH".
            if (content.time > 0 && content.num > 0) {
                if (Constants.FONTS_TYPE_CENTURY != null)
                    FontsManager.changeFonts(textDate, Constants.FONTS_TYPE_CENTURY);
                Date date = new Date(content.time * 1000);
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM", Locale.ENGLISH);
                textDate.setText(sdf.format(date).toUpperCase());
                textDesc.setText(String.format("今日瞎选 %d 篇", content.num));
                textDesc.setAlpha(1.0f);
            }
            // A description overwrites the count text set above. It also swaps both quote icons to
            // the gray ones, shows the right icon and adds 10dp of right padding to the left icon.
            if (content.desc != null) {
                textDesc.setText(content.desc);
                imageRight.setImageDrawable(context.getResources().getDrawable(R.drawable.right_q_gray));
                imageIconX.setImageDrawable(context.getResources().getDrawable(R.drawable.left_q_gray));
                imageRight.setVisibility(View.VISIBLE);
                imageIconX.setPadding(0, 0, UiUtils.dpToPx(10), 0);
            }
            if (content.uri != null) {
                imageContent.setImageURI(content.uri);
            }
        }
        // 虚拟广告
        else {

            view = View.inflate(context, R.layout.item_flow_ad, null);
            // Page p shows entry p-1, because page 0 is the header. With three entries, page 3
            // uses index 2. A missing or null entry falls back to an SDK ad.
            if (mADList != null && !mADList.isEmpty() && mADList.size() >= position && mADList.get(position - 1) != null) {
                IDareXADBean.ContentBean data = mADList.get(position - 1);
                SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image);
                TextView text = (TextView) view.findViewById(R.id.text_ad_name);
                if (context instanceof MainActivity) {
                    ((MainActivity) context).initADView(data, image, text);
                }
            } else {
                loadAd(position, view);
            }
        }


        // The inflated view is both added to the container and returned as the page key, which
        // isViewFromObject compares by identity.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return view;
    }

    /**
     * Builds an SDK ad into an item_flow_ad view. The ad label loses its background tint and
     * icons, and the listener fills the image when the ad arrives. Nothing is requested while
     * content is null.
     */
    public void loadAd(int position, View view){
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image);
        TextView text = (TextView) view.findViewById(R.id.text_ad_name);
        text.setBackgroundColor(context.getResources().getColor(R.color.black_5));
        text.setCompoundDrawables(null, null, null, null);
        IFLYNativeListener nativeListener = new IFLYNativeListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                // Only the first returned ad is used. It and its image are stored in fields for
                // onADExposure, so the most recently loaded page is the one reported.
                image.setImageURI(Uri.parse(list.get(0).getImage()));
                ad = list.get(0);
                adview = image;
                if (list.get(0) != null && list.get(0).getAdSourceMark() != null)
                    text.setText(list.get(0).getAdSourceMark() + "广告");
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        list.get(0).onClicked(v);
                    }
                });
                // Records the touch-down and touch-up coordinates on the SDK ad object. Returning
                // false lets the click listener still fire.
                image.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                nativeAd.setParameter("ACTION_DOWN_X", "" + event.getX());
                                nativeAd.setParameter("ACTION_DOWN_Y", "" + event.getY());
                                break;
                            case MotionEvent.ACTION_UP:
                                nativeAd.setParameter("ACTION_UP_X", "" + event.getX());
                                nativeAd.setParameter("ACTION_UP_Y", "" + event.getY());
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
            }

            @Override
            public void onAdFailed(AdError adError) {
                // Any load failure drops the pager to the header page only.
                hasAD = false;
                pageNum = 1;
                notifyDataSetChanged();
            }
        };
        if (content == null) {
            return;
        }
        // content.type picks a key by modulo. With three keys, type 5 uses index 2.
        nativeAd = new IFLYNativeAd(context, Constants.XUNFEI_AD_KEY_BANNER[content.type%(Constants.XUNFEI_AD_KEY_BANNER.length)], nativeListener);
        nativeAd.loadAd(1);
    }

    /**
     * A null argument is ignored. The title keyword picks the in-house ad slot, and the first
     * match wins in the order checked. With no match, mADList keeps its previous value. The page
     * count is not refreshed here; setPageNum does that.
     */
    public void setData(SelectDateNum data) {
        if (data != null){
            this.content = data;
            if (content.title.contains("瞎选")){
                mADList = MainActivity.initIDearXAD("Select_banner");
            }else if (content.title.contains("玩童")){
                mADList = MainActivity.initIDearXAD("Guy_banner");
            }else if (content.title.contains("玩具")){
                mADList = MainActivity.initIDearXAD("Toy_banner");
            }else if (content.title.contains("玩法")){
                mADList = MainActivity.initIDearXAD("Play_banner");
            }
        }
    }
}

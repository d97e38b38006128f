/*
 * Drives a looping banner pager for HomeBanner items. getCount reports Integer.MAX_VALUE whenever
 * there is at least one banner, and each position is folded back with position % getRealCount().
 * setList keeps the caller's list itself, or null, and refreshes. instantiateItem inflates a page,
 * loads the mobile image at five sixths of the screen width and adds the page, while destroyItem
 * removes it.
 */
package com.jalsatia.ui.adapter.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.bean.home.HomeBanner;
import com.jalsatia.ui.adapter.BaseBannerAdapter;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeBannerAdapter extends BaseBannerAdapter {

    /**
     * Null until setList receives a list, and set back to null when setList receives null.
     * getRealCount treats null as 0.
     */
    List<HomeBanner> mList;


    public HomeBannerAdapter(Context context) {

    }

    @Override
    public int getCount() {
        // effectively endless paging when there is at least one banner
        return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page title is the banner's description. For example, position 10 with 4 banners
        // reads banner 2.
        return mList.get(position % getRealCount()).description;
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
        View containerView = View.inflate(JalsaTiaApplication.getInstance().getApplicationContext(), R.layout.home_banner_item, null);
        SimpleDraweeView imageBackGround = (SimpleDraweeView) containerView.findViewById(R.id.image_back_ground);
        HomeBanner data = mList.get(position % getRealCount());
        // A null entry or a missing image leaves the page blank, but the page is still added, so
        // the pager has a view for that position.
        if (data != null && data.imgMobileUrl != null) {
            // For example, a 1080-pixel width requests a 900-pixel image.
            int width = UiUtils.SCREEN_WIDTH_PIXELS * 5 / 6;
            int height = UiUtils.SCREEN_HEIGHT_PIXELS / 4;
            imageBackGround.setImageURI(ImageUtils.getQiniuResizeUri(data.imgMobileUrl, width));
        }
        container.addView(containerView);
        return containerView;
    }

    public void setList(ArrayList<HomeBanner> resp) {
        if (resp != null) {
            mList = resp;
            // Reports the banner count through the listener field declared below, which does
            // nothing with it.
            picNumChangerListener.onPicNumChanger(mList.size());
            notifyDataSetChanged();
        } else {
            mList = null;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getRealCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Private listener that ignores the count; nothing in this class replaces it.
     */
    private HomeBannerAdapter.PicNumChangerListener picNumChangerListener = new HomeBannerAdapter.PicNumChangerListener() {
        @Override
        public void onPicNumChanger(int num) {
        }
    };

    public interface PicNumChangerListener {
        void onPicNumChanger(int num);
    }

}

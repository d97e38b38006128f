/*
 * Drives a looping banner pager. setList copies the given banners into mList, reports the new
 * count to picNumChangerListener and refreshes. Every page position is mapped back into the list
 * with position % getRealCount(). instantiateItem inflates one page, loads its cover at three
 * quarters of the screen width and adds it to the container, and destroyItem removes that same
 * view again.
 */
package com.jalsatia.ui.adapter.curiosities;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.bean.curiosities.Banner;
import com.jalsatia.ui.adapter.BaseBannerAdapter;
import com.jalsatia.ui.customview.matchview.util.Utils;
import com.jalsatia.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends BaseBannerAdapter {

    /**
     * Owned list: setList clears it and refills it, so it never holds the caller's list itself,
     * and later changes to that list do not reach the pager.
     */
    List<Banner> mList = new ArrayList<Banner>();

    public BannerAdapter(Context context) {

    }

    @Override
    public int getCount() {
        // effectively endless paging when there is at least one banner
        return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo folds any of the huge page positions onto a real banner. For example,
        // position 7 with 3 banners gives banner 1.
        return mList.get(position % getRealCount()).title;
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
        View containerView = View.inflate(JalsaTiaApplication.getInstance().getApplicationContext(), R.layout.banner_item, null);
        SimpleDraweeView imageBackGround = (SimpleDraweeView) containerView.findViewById(R.id.image_back_ground);
        // getCount is 0 when the list is empty, so the pager requests no pages and this modulo
        // does not divide by zero.
        Banner data = mList.get(position % getRealCount());
        Uri uri = Uri.parse(data.cover);
        // For example, a 1080-pixel screen width requests an 810-pixel image.
        int width = Utils.SCREEN_WIDTH_PIXELS * 3 / 4;
        int height = Utils.SCREEN_HEIGHT_PIXELS / 4;
        imageBackGround.setImageURI(ImageUtils.getQiniuResizeUri(data.cover, width));
        container.addView(containerView);
        return containerView;
    }

    public void setList(ArrayList<Banner> resp) {
        // A null response is ignored and the current banners stay. An empty list clears them, and
        // getCount drops to 0.
        if (resp != null) {
            mList.clear();
            mList.addAll(resp);
            picNumChangerListener.onPicNumChanger(mList.size());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getRealCount() {
        return mList.size();
    }

}

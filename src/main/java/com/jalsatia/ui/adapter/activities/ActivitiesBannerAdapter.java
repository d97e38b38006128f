/*
 * Pages through an activity's gallery images in a banner. With more than one image it reports an
 * effectively endless page count and wraps positions back onto the list. Each page shows a sharp
 * image sized to the screen width over a blurred copy built from a smaller image URL.
 */
package com.jalsatia.ui.adapter.activities;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.bean.activities.ActivitiesDetailBean;
import com.jalsatia.ui.adapter.BaseBannerAdapter;
import com.jalsatia.ui2.custom.imageview.FlipDraweeView;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesBannerAdapter extends BaseBannerAdapter {

    List<ActivitiesDetailBean.AvatarGallery> mList = new ArrayList<>();

    private Context mContext;

    public interface PicNumChangerListener {

    }

    private ActivitiesBannerAdapter.PicNumChangerListener picNumChangerListener = new ActivitiesBannerAdapter.PicNumChangerListener() {

    };

    public ActivitiesBannerAdapter(Context context, List<ActivitiesDetailBean.AvatarGallery> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // Zero or one image gives that exact count, so a single picture does not scroll; more
        // gives Integer.MAX_VALUE, and instantiateItem maps positions back with modulo, e.g. 3
        // images and position 7 show index 1.
        return mList.size() <= 1 ? mList.size() : Integer.MAX_VALUE;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View containerView = View.inflate(JalsaTiaApplication.getInstance().getApplicationContext(), R.layout.banner_item, null);
        SimpleDraweeView image = (SimpleDraweeView) containerView.findViewById(R.id.image_back_ground);
        FlipDraweeView imageBlur = (FlipDraweeView) containerView.findViewById(R.id.image_blur);
        final ActivitiesDetailBean.AvatarGallery data = mList.get(position % getRealCount());

        int widthPixels = UiUtils.SCREEN_WIDTH_PIXELS;
        int heightPixels = UiUtils.SCREEN_HEIGHT_PIXELS / 4;

        image.setImageURI(ImageUtils.getQiniuResizeUri(data.url, widthPixels));
        int blurRadius = 50;
        int sigma = 25;
        // The blur source is resized to a third of the screen width before the blur parameters are
        // applied to its URL.
        String blurUrl = ImageUtils.getQiniuBlurUrl(ImageUtils.getQiniuResizeUrl(data.url, widthPixels / 3), blurRadius, sigma);
        imageBlur.setImageURI(Uri.parse(blurUrl));
        // Focus point (0, 1) is the left edge and bottom of the image.
        imageBlur.getHierarchy().setActualImageFocusPoint(new PointF(0.0f, 1.0f));
        container.addView(containerView);

        return containerView;
    }


    @Override
    public int getRealCount() {
        return mList.size();
    }

}

/*
 * Abstract pager adapter base that gives subclasses a do-nothing picture-count listener by default
 * and requires each subclass to report its real item count.
 */
package com.jalsatia.ui.adapter;

import android.support.v4.view.PagerAdapter;

public abstract class BaseBannerAdapter extends PagerAdapter {


    protected PicNumChangerListener picNumChangerListener = new PicNumChangerListener() {
        @Override
        public void onPicNumChanger(int num) {

        }
    };

    public interface PicNumChangerListener {
        public void onPicNumChanger(int num);
    }

    public abstract int getRealCount();

}

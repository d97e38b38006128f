/*
 * Supplies the four tabs of a pager. For each position it builds a fresh BaseListTipFragment whose
 * arguments carry the adapter class, tip string and tip drawable stored at that index. The tab
 * title is read from the same index. The list fragment later turns the "class_name" argument into
 * its adapter.
 */
package com.jalsatia.ui2.adapter.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalsatia.R;
import com.jalsatia.ui2.fragment.base.BaseListTipFragment;

/**
 * The personal page's tabs: follows, favourite videos, favourite events and messages (the unread
 * badge goes on position 3). Each is a BaseListTipFragment over the adapter class of its position.
 */
public class MineFragmentAdapter2 extends FragmentPagerAdapter {

    /**
     * The four arrays are parallel and indexed by position, while getCount follows ADAPTERS alone,
     * so a new tab needs an entry in every array or getItem and getPageTitle run out of bounds.
     */
    private static final Class[] ADAPTERS = {FollowAdapter2.class, FavoriteVideoAdapter2.class,
            FavoriteActivitiesAdapter2.class, MessageAdapter2.class};
    private static final int[] TITLES = {R.string.tab_follow, R.string.tab_like_tv,
            R.string.tab_like_activities, R.string.tab_message};
    private static final int[] TIP_TEXTS = {R.string.your_channel_and_topic, R.string.your_like_tv_list,
            R.string.your_like_activities_list, R.string.your_message};
    private static final int[] TIP_IMAGES = {R.drawable.follow, R.drawable.tv_like,
            R.drawable.activity_like, R.drawable.notification};

    private final Context mContext;

    public MineFragmentAdapter2(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(TITLES[position]);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new BaseListTipFragment();
        Bundle bundle = new Bundle();
        // BaseListFragment.createAdapter reads this key and calls the class's constructor that
        // takes an Activity, so each class listed here must have one.
        bundle.putSerializable("class_name", ADAPTERS[position]);
        bundle.putInt("tip_text", TIP_TEXTS[position]);
        bundle.putInt("tip_image", TIP_IMAGES[position]);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return ADAPTERS.length;
    }
}

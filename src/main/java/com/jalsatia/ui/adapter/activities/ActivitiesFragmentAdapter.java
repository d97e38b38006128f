/*
 * Supplies one ActivitiesFragment per tab type to a ViewPager; each is created with its tab id in
 * its arguments and cached by position. The selected position is kept in current, and current with
 * its two neighbours forms the active window. setCurrent refreshes fragments in that window and
 * clears the others, while setList and setLocationId force a refresh of the window after notifying
 * the pager. Fragments are matched by their tab_id argument against ids from the list, not by
 * position.
 */
package com.jalsatia.ui.adapter.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.jalsatia.bean.activities.TypeList;
import com.jalsatia.ui.fragment.activities.ActivitiesFragment;
import com.jalsatia.utils.TextUtils;

import java.util.HashMap;
import java.util.List;

public class ActivitiesFragmentAdapter extends FragmentPagerAdapter {

    private List<TypeList> mList;
    private boolean isChanged = false;

    private FragmentManager mFm;

    /**
     * Fragments cached by this adapter instance, cleared when the list is replaced.
     * They are keyed only by position.
     */
    private HashMap<Integer, ActivitiesFragment> mFragmentMap = new HashMap<>();
    private String mLocationId;

    /**
     * Index of the selected tab; getItem, dataChanged and setCurrent use the window from current -
     * 1 to current + 1.
     */
    private int current = 0;

    public ActivitiesFragmentAdapter(FragmentManager fm) {
        super(fm);
        mFm = fm;
    }

    public void setList(List<TypeList> list) {
        mList = list;
        mFragmentMap.clear();
        isChanged = true;
        notifyDataSetChanged();
        dataChanged();
    }

    public void setLocationId(String locationId) {

        // Fires whenever no id is stored yet, including for a null argument, and otherwise only
        // when the new id differs.
        if (mLocationId == null || !mLocationId.equals(locationId)) {
            mLocationId = locationId;
            isChanged = true;
            notifyDataSetChanged();
            dataChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        super.destroyItem(container, position, object);
    }

    public void dataChanged() {
        List<Fragment> fs = mFm.getFragments();

        // Skipped while no fragments are attached, no list is set, or current lies past the end of
        // the list.
        if (fs != null && mList != null && current < mList.size()) {

            String currentId = mList.get(current).id;
            String leftId = null;
            String rightId = null;

            if (current - 1 >= 0) {
                leftId = mList.get(current - 1).id;
            }

            if (current + 1 < mList.size()) {
                rightId = mList.get(current + 1).id;
            }

            for (Fragment f : fs) {

                if (f instanceof ActivitiesFragment) {

                    String id = f.getArguments().getString("tab_id");

                    // && binds tighter than ||, so each id is compared only when that neighbour
                    // exists and its id is non-empty.
                    if (!TextUtils.isEmpty(currentId) && id.equals(currentId) ||
                            !TextUtils.isEmpty(leftId) && id.equals(leftId) ||
                            !TextUtils.isEmpty(rightId) && id.equals(rightId)) {

                        ((ActivitiesFragment) f).forceNotifyDataChange();
                    }
                }
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mList.get(position).label;
    }

    @Override
    public Fragment getItem(int position) {

    /*
    * 通过检测复用的id 判断是否对复用的fragment数据进行加载
    * */
        ActivitiesFragment fragment = mFragmentMap.get(position);

        // On a cache miss a new fragment gets its tab id, plus is_current when the position is
        // within one of current; e.g. current 2 flags positions 1, 2 and 3.
        if (fragment == null) {
            fragment = new ActivitiesFragment();
            Bundle bundle = new Bundle();

            bundle.putString("tab_id", mList.get(position).id);

            if (position <= (current + 1) && position >= (current - 1)) {
                bundle.putBoolean("is_current", true);
            }

            fragment.setArguments(bundle);
        }

        // Stores the fragment, cached or new, under its position until setList clears the map.
        mFragmentMap.put(position, fragment);

        return fragment;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public void setCurrent(final int position) {

        current = position;
        List<Fragment> fs = mFm.getFragments();
        if (fs != null) {

            // position must be a valid index into mList here.
            String currentId = mList.get(current).id;
            String leftId = null;
            String rightId = null;

            if (current - 1 >= 0) {
                leftId = mList.get(current - 1).id;
            }

            if (current + 1 < mList.size()) {
                rightId = mList.get(current + 1).id;
            }

            // Fragments in the window reload through notifyDataChange; every other
            // ActivitiesFragment drops its data through clearData.
            for (Fragment f : fs) {

                if (f instanceof ActivitiesFragment) {

                    String id = f.getArguments().getString("tab_id");

                    if (!TextUtils.isEmpty(currentId) && id.equals(currentId) ||
                            !TextUtils.isEmpty(leftId) && id.equals(leftId) ||
                            !TextUtils.isEmpty(rightId) && id.equals(rightId)) {

                        ((ActivitiesFragment) f).notifyDataChange();
                    } else {
                        ((ActivitiesFragment) f).clearData();
                    }

                }
            }
        }


    }

}

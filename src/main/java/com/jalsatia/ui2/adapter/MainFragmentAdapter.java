/*
 * Feeds the main screen's indicator pager four tabs, each made of an icon view and a fragment.
 * Pages 0 and 3 are dedicated fragments, while pages 1 and 2 reuse BaseListFragment, which its
 * arguments tell which list adapter class to build. setCurrent walks the fragments the
 * FragmentManager currently holds and asks selected ones to refresh through notifyDataChange.
 */
package com.jalsatia.ui2.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.ui.customview.indicator.IndicatorViewPager;
import com.jalsatia.ui.fragment.BaseFragment;
import com.jalsatia.ui2.adapter.person.PersonAdapter;
import com.jalsatia.ui2.adapter.toys.ToysAdapter;
import com.jalsatia.ui2.fragment.base.BaseListFragment;
import com.jalsatia.ui2.fragment.home.HomeFragment2;
import com.jalsatia.ui2.fragment.way.WayFragment;

import java.util.List;

public class MainFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

    private LayoutInflater mInflater;
    /**
     * One icon per tab, in page order; its length is the tab count that getCount reports.
     */
    private int[] mTabIcon = {R.drawable.navigation_home_select, R.drawable.navigation_home_person, R.drawable.navigation_home_toy, R.drawable.navigation_home_way};

    private final FragmentManager mFm;

    public MainFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        mFm = fragmentManager;
        // Inflates with the application context instead of an activity.
        mInflater = LayoutInflater.from(JalsaTiaApplication.getInstance());
    }

    @Override
    public int getCount() {
        return mTabIcon == null ? 0 : mTabIcon.length;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.container_home_tab, container, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        image.setImageDrawable(JalsaTiaApplication.getInstance().getResources().getDrawable(mTabIcon[position]));
        convertView.setAlpha(0.6f);
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        // Positions outside 0 to 3 match no case and return null.
        Fragment fragment = null;
        Class adapter = null;
        switch (position) {
            case 0:
                fragment = new HomeFragment2();
                break;
            case 1:
                adapter = PersonAdapter.class;
                break;
            case 2:
                adapter = ToysAdapter.class;
                break;
            case 3:
                fragment = new WayFragment();
                break;
        }
        // List pages share BaseListFragment, which builds the given adapter class
        if (adapter != null) {
            fragment = new BaseListFragment();
            Bundle bundle = new Bundle();
            // The adapter class travels as a Serializable argument under "class_name", which
            // BaseListFragment reads back.
            bundle.putSerializable("class_name", adapter);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public void setCurrent(int current) {
        // Only fragments the manager has already added are visited, and a null list is skipped.
        List<Fragment> fragments = mFm.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    switch (current) {
                        // Case 0 refreshes nothing; case 1 refreshes the WayFragment, and cases 2
                        // and 3 refresh every BaseListFragment, since the instanceof test cannot
                        // tell the person list from the toys list.
                        case 0:
                            if (fragment instanceof HomeFragment2) {

                            }
                            break;
                        case 1:
                            if (fragment instanceof WayFragment) {
                                ((BaseFragment) fragment).notifyDataChange();
                            }
                            break;
                        case 2:
                            if (fragment instanceof BaseListFragment) {
                                ((BaseFragment) fragment).notifyDataChange();
                            }
                            break;
                        case 3:
                            if (fragment instanceof BaseListFragment) {
                                ((BaseFragment) fragment).notifyDataChange();
                            }
                            break;
                    }
                }
            }
        }
    }
}

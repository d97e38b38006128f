/*
 * Supplies the five pages of the home screen to an indicator view pager, pairing each position
 * with one fragment type and one tab icon. Tab views are built from the drawable ids passed to
 * setTabList, so that array needs an entry for every position the pager draws before tabs are
 * shown. setCurrent looks through the fragments the fragment manager already holds and calls
 * notifyDataChange on the one whose type matches the given position. It uses the same
 * position-to-type mapping as getFragmentForPage.
 */
package com.jalsatia.ui.adapter.home;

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
import com.jalsatia.ui.fragment.home.ActivityFragment2;
import com.jalsatia.ui.fragment.home.CuriositiesFragment;
import com.jalsatia.ui.fragment.home.HomeFragment;
import com.jalsatia.ui.fragment.home.MineFragment;
import com.jalsatia.ui.fragment.home.TVFragment;

import java.util.List;

public class HomeFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    private LayoutInflater mInflater;
    private int[] mTabIcon;
    private final FragmentManager mFm;
    public HomeFragmentAdapter(FragmentManager fm) {
        super(fm);
        mFm=fm;
        // The inflater is built from the application instance, so tab views do not depend on any
        // activity context.
        mInflater = LayoutInflater.from(JalsaTiaApplication.getInstance());
    }

    public void setTabList(int[] list){
        mTabIcon=list;
    }

    @Override
    public int getCount() {
        // Fixed at five to match the cases 0 to 4 in getFragmentForPage and setCurrent; changing
        // the page count means changing all three together.
        return 5;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        // A recycled tab view is reused as is, and only a missing one is inflated; the icon is set
        // again either way.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.container_home_tab, container, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        // mTabIcon holds drawable resource ids indexed by tab position, so setTabList must have
        // been called first with an entry for positions 0 to 4.
        image.setImageDrawable(JalsaTiaApplication.getInstance().getResources().getDrawable(mTabIcon[position]));
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        // Any position outside 0 to 4 falls to default and returns null.
        Fragment item = null;
        switch (position) {
            case 0:
                item = new HomeFragment();
                break;
            case 1:
                item = new CuriositiesFragment();
                break;
            case 2:
                item = new TVFragment();
                break;
            case 3:
                item = new ActivityFragment2();
                break;
            case 4:
                item = new MineFragment();
                break;
            default:
                break;
        }
        return item;
    }

    public void setCurrent(int position) {
       // getFragments can give null before any fragment has been added, and then there is nothing
       // to notify.
       List<Fragment> fs= mFm.getFragments();
        if(fs==null) return;
        // Every matching fragment is notified, so if the manager holds two instances of the same
        // type, both get notifyDataChange.
        for (Fragment f:fs){
            if(f instanceof BaseFragment){
                switch (position){
                    case 0:
                        if(f instanceof HomeFragment){
                            ((BaseFragment) f).notifyDataChange();
                        }
                        break;
                    case 1:
                        if(f instanceof CuriositiesFragment){
                            ((BaseFragment) f).notifyDataChange();
                        }
                        break;
                    case 2:
                        if(f instanceof TVFragment){
                            ((BaseFragment) f).notifyDataChange();
                        }
                        break;
                    case 3:
                        if(f instanceof ActivityFragment2){
                            ((BaseFragment) f).notifyDataChange();
                        }
                        break;
                    case 4:
                        if(f instanceof MineFragment){
                            ((BaseFragment) f).notifyDataChange();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

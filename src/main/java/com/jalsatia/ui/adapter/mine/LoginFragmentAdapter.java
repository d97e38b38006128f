/*
 * Supplies the two pages of the login pager: position 0 is a new LoginFragment titled 登录, and
 * position 1 is a new RegisterFragment titled 注册.
 */
package com.jalsatia.ui.adapter.mine;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalsatia.ui.fragment.mine.LoginFragment;
import com.jalsatia.ui.fragment.mine.RegisterFragment;

public class LoginFragmentAdapter extends FragmentPagerAdapter {
    public LoginFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
         return  position==0?"登录":"注册";

    }

    @Override
    public Fragment getItem(int position) {
            Fragment item = null;
            switch (position){
                case 0:
                    item = new LoginFragment();
                    break;
                case 1:
                    item = new RegisterFragment();
                    break;

            }
            return item;
    }

    @Override
    public int getCount() {
        // getItem builds fragments only for 0 and 1, so the count must stay at 2 to keep every
        // requested position covered.
        return 2;
    }
}

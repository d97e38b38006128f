/*
 * Supplies a four-page pager. getItem builds a new fragment for each index from 0 to 3, and
 * getPageTitle returns the tab label for the same index, so the two switches must stay in the same
 * order. getCount fixes the page count at 4, which keeps the pager from asking for an index the
 * switches do not cover.
 */
package com.jalsatia.ui.adapter.mine;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalsatia.ui.fragment.mine.FavoriteFragment;
import com.jalsatia.ui.fragment.mine.LikeFragment;
import com.jalsatia.ui.fragment.mine.MessageFragment;
import com.jalsatia.ui.fragment.mine.TicketFragment;

public class MineFragmentAdapter extends FragmentPagerAdapter {

    public MineFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * 进行刷新
     */
    @Override
    public void notifyDataSetChanged() {
        // Only delegates to the superclass, after which the pager reads getCount and the titles
        // again.
        super.notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Starts from the index-0 label so that an index outside 0..3 still gets a non-null title.
        String title = "票卷";

        switch (position) {
            case 0:
                title = "票卷";
                break;
            case 1:
                title = "关注";
                break;
            case 2:
                title = "喜欢";
                break;
            case 3:
                title = "消息";
                break;
        }

        return title;
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for an index outside 0..3. FragmentPagerAdapter calls this only when the
        // FragmentManager does not already hold a fragment for that position, so each page is
        // usually built once.
        Fragment item = null;

        switch (position) {
            case 0:
                item = new TicketFragment();
                break;
            case 1:
                item = new FavoriteFragment();
                break;
            case 2:
                item = new LikeFragment();
                break;
            case 3:
                item = new MessageFragment();
                break;
        }

        return item;
    }

    @Override
    public int getCount() {
        return 4;
    }
}

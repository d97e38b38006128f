package com.jalsatia.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * A page of a pager: told when it is shown and when it is left.
 */
public class BaseFragment extends Fragment {
    /**
     * The page is shown: fill or refresh it.
     */
    public void notifyDataChange() {
    }

    /**
     * The page is left: drop its contents.
     */
    public void clearData() {
    }
}

/*
 * Reuses the paged list page of BaseListFragment but builds HomeAdapter2 directly instead of
 * reading a class from the arguments. It casts to that type for listener setup and next-page
 * loads.
 */
package com.jalsatia.ui2.fragment.home;

import android.support.v7.widget.RecyclerView;

import com.jalsatia.ui2.adapter.home.HomeAdapter2;
import com.jalsatia.ui2.fragment.base.BaseListFragment;

/**
 * Home tab: the daily picks of HomeAdapter2, which loads its pages itself.
 */
public class HomeFragment2 extends BaseListFragment {

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new HomeAdapter2(getActivity());
    }

    @Override
    protected void setOnDataCompleteListener() {
        ((HomeAdapter2) mAdapter).setOnDataCompleteListener(this);
    }

    @Override
    protected void onLoadMore() {
        ((HomeAdapter2) mAdapter).onLoadMore();
    }
}

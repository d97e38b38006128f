package com.jalsatia.ui2.fragment.way;

import android.support.v7.widget.RecyclerView;

import com.jalsatia.ui2.adapter.way.WayListAdapter;
import com.jalsatia.ui2.fragment.base.BaseListFragment;

/**
 * One category page of the way tab: the events of the "tab_id" filter in the "location_id" city.
 */
public class WayListFragment extends BaseListFragment {

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new WayListAdapter(getActivity(), getArguments().getString("tab_id"), getArguments().getString("location_id"));
    }

    @Override
    protected void setOnDataCompleteListener() {
        ((WayListAdapter) mAdapter).setOnDataCompleteListener(this);
    }

    @Override
    protected void onLoadMore() {
        ((WayListAdapter) mAdapter).onLoadMore();
    }

    /**
     * Reloads the page for another city.
     */
    public void forceNotifyDataChange(String locationId) {
        // Kept in the arguments too, for an adapter not built yet.
        getArguments().putString("location_id", locationId);
        if (mAdapter != null) {
            mRefreshLayout.setRefreshing(true);
            ((WayListAdapter) mAdapter).setLocationId(locationId);
        }
    }
}

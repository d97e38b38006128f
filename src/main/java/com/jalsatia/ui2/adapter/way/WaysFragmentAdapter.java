/*
 * Supplies the pages of a tabbed pager whose tab list is fetched over HTTP as soon as the adapter
 * is built. Until a response arrives mList is null and getCount reports 0, so the pager shows no
 * tabs. A response replaces the list, refreshes the pager and tells the optional listener; a
 * failure only tells the listener. Each page is a new WayListFragment given its tab id and, when
 * set, the current location id. setLocationId pushes a changed location into list fragments the
 * manager already holds.
 */
package com.jalsatia.ui2.adapter.way;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalsatia.bean.activities.TypeList;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.SettingPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui2.adapter.OnDataCompleteListener;
import com.jalsatia.ui2.fragment.way.WayListFragment;
import com.jalsatia.utils.TextUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WaysFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept so setLocationId can reach fragments that already exist; pages made later read
     * mLocationId in getItem instead.
     */
    private FragmentManager mFm;
    private List<TypeList> mList;
    private OnDataCompleteListener onDataCompleteListener;
    /**
     * Seeded from the stored user location before the request is sent, so the first pages built
     * from the response already carry it.
     */
    private String mLocationId;

    public WaysFragmentAdapter(FragmentManager fm) {
        super(fm);
        this.mFm = fm;
        initData();
    }

    private void initData() {
        mLocationId = SettingPreferenceHelper.getUserLocation();
        UrlBuilder urlBuilders = new UrlBuilder(ApiManageHelper.GET_ACTIVITY_FILTERS);
        Type type = new TypeToken<ArrayList<TypeList>>() {
        }.getType();
        HttpRequest<ArrayList<TypeList>> requestTag = new HttpRequest<ArrayList<TypeList>>(urlBuilders.builder(), "GET", type, new BaseErrorListener(){
            @Override
            public void onErrorRequest(Exception e) {
                super.onErrorRequest(e);
                // The listener field is read when the callback runs, so a result that arrives
                // before setOnDataCompleteListener is called is not reported, on this error path
                // or on the response path.
                if(null != onDataCompleteListener){
                    onDataCompleteListener.onDataError();
                }
            }
        }, new HttpRequest.ResponseListener<ArrayList<TypeList>>() {
            @Override
            public void onResponse(ArrayList<TypeList> response,  int pagerCount) {
                // The response replaces the whole tab list, and notifyDataSetChanged must follow
                // so the pager asks getCount again and builds the new tabs.
                mList = response;
                notifyDataSetChanged();
                if(null != onDataCompleteListener){
                    onDataCompleteListener.onDataComplete();
                }
            }
        });
        requestTag.setCache().executeRequest();
    }
    public void setOnDataCompleteListener(OnDataCompleteListener onDataCompleteListener) {
        this.onDataCompleteListener = onDataCompleteListener;
    }

    public void setLocationId(String locationId) {
        // A null current value always takes the new one, and an equal value is ignored so the list
        // pages are not reloaded for nothing; passing null while a value is held also counts as a
        // change.
        if(mLocationId == null || !mLocationId.equals(locationId)){
            mLocationId = locationId;
            // mLocationId is already updated, so pages created later by getItem pick up the new id
            // too; the null check covers a manager that reports no fragment list.
            List<Fragment> fragments =  mFm.getFragments();
            if(null != fragments){
                for (Fragment fragment: fragments) {
                    if (fragment instanceof WayListFragment) {
                        ((WayListFragment) fragment).forceNotifyDataChange(locationId);
                    }
                }
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The pager asks only for positions below getCount, which is 0 while mList is null.
        return mList.get(position).label;
    }

    @Override
    public Fragment getItem(int position) {
        WayListFragment wayListFragment = new WayListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tab_id", mList.get(position).id);
        // An empty or null location leaves the location_id key out of the arguments.
        if(!TextUtils.isEmpty(mLocationId)){
            bundle.putString("location_id", mLocationId);
        }
        wayListFragment.setArguments(bundle);
        return wayListFragment;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

}

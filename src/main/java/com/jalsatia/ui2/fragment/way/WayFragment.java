/*
 * Shows a tabbed pager of child pages for the current city, with a location label that opens a
 * city picker. onCreateView inflates the layout, binds views, builds the adapter and tab strip,
 * restores the saved city into mCurrentLocationId, and then wires the listeners. The city can
 * change through the picker's result in onActivityResult, through a located city accepted in the
 * getLocation dialog, or through a located city that matches the saved one. Each of these routes
 * goes through setCurrentLocation, which passes the id to the adapter and resizes the label.
 * onDestroy writes the current city back to settings.
 */
package com.jalsatia.ui2.fragment.way;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.jalsatia.R;
import com.jalsatia.helper.SettingPreferenceHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.ui.customview.indicator.PagerSlidingTabStrip2;
import com.jalsatia.ui.dialog.TipsDialog;
import com.jalsatia.ui.fragment.BaseFragment;
import com.jalsatia.ui2.activity.way.LocationActivity;
import com.jalsatia.ui2.adapter.OnDataCompleteListener;
import com.jalsatia.ui2.adapter.way.WaysFragmentAdapter;
import com.jalsatia.utils.MapUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.UiUtils;

public class WayFragment extends BaseFragment implements View.OnClickListener {

    private ViewPager mViewPager;

    private TextView mTextLocation;

    private WaysFragmentAdapter mFragmentAdapter;

    private View mRootView;

    private View mNetwordErrorView;

    private PagerSlidingTabStrip2 mIndicator;

    /**
     * City id shared by the label, the adapter and onDestroy. Null or empty means no city, and the
     * label then shows the default text.
     */
    private String mCurrentLocationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent and returned unchanged. onDataError adds the error
        // page to it only if the root is a ViewGroup.
        mRootView = View.inflate(getActivity(), R.layout.fragment_way, null);
        onBindView();
        // Must run before onRegistListener, which sets a listener on the adapter created here.
        onInitData();
        onRegistListener();
        return mRootView;
    }

    private void onBindView() {
        mViewPager = (ViewPager) mRootView.findViewById(R.id.view_page);
        mTextLocation = (TextView) mRootView.findViewById(R.id.text_location);
        mIndicator = (PagerSlidingTabStrip2) mRootView.findViewById(R.id.indicator);
    }

    private void onInitData() {
        // Uses the child fragment manager so that this fragment, not the activity, owns the
        // pager's pages.
        mFragmentAdapter = new WaysFragmentAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mFragmentAdapter);
        mIndicator.setIndicatorColorResource(R.color.white);
        mIndicator.setTextColorResource(R.color.white);
        mIndicator.setIndicatorRadius(UiUtils.dpToPx(4f));
        mIndicator.setUnderlineHeight(0);
        mIndicator.setTextSize(13);
        mIndicator.setTopPadding(0);
        // Attached after styling, so the strip builds its tabs from the pager's adapter with these
        // settings applied.
        mIndicator.setViewPager(mViewPager);
        //设置当前的位置
        mCurrentLocationId = SettingPreferenceHelper.getUserLocation();
        // Only the label text is restored here. The adapter gets the id, and the label gets its
        // size, only through setCurrentLocation.
        mTextLocation.setText(TextUtils.isEmpty(mCurrentLocationId) ? "全国" : mCurrentLocationId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches getLocationCity. Location is fetched if any one permission was
        // granted, so coarse granted with fine denied still goes ahead.
        boolean isSuccess = false;
        if (requestCode == 1) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    isSuccess = true;
                    break;
                }
            }
        }
        if (isSuccess) {
            getLocation();
        }
    }


    private void getLocation() {
        MapUtils.initLocation(new MapUtils.LocationCallBack() {
            @Override
            public void onLocationFinish(BDLocation bdLocation) {
                // This city name, with the suffix character removed below, becomes the id compared
                // against the saved and current city.
                String locationId = bdLocation.getCity();
                if (!TextUtils.isEmpty(locationId)) {
                    UserPreferenceHelper.setLatitude((float) bdLocation.getLatitude());
                    UserPreferenceHelper.setLongitude((float) bdLocation.getLongitude());
                    locationId = locationId.replace("市", "");

                    // This holds for any stored latitude except exactly -1, so the checks below
                    // are skipped only in that case.
                    if (UserPreferenceHelper.getLatitude() > -1 || UserPreferenceHelper.getLatitude() < -1) {
                        // If the flag is unset, no prompt appears. If it is set and no city is
                        // saved, the prompt is skipped when the located city equals the current
                        // id. If a saved city matches, it is applied silently. Every other case
                        // falls through to the dialog.
                        if (!SettingPreferenceHelper.isSetUserLocation()) {
                            return;
                        } else {
                            if (TextUtils.isEmpty(SettingPreferenceHelper.getUserLocation())) {
                                if (locationId.equals(mCurrentLocationId) || locationId.equals(SettingPreferenceHelper.getUserLocation())) {
                                    return;
                                }
                            } else {
                                if (locationId.equals(SettingPreferenceHelper.getUserLocation())) {
                                    mCurrentLocationId = locationId;
                                    setCurrentLocation();
                                    return;
                                }
                            }
                        }
                    }
                    // Assigned only when the user accepts the switch, so onDestroy persists this
                    // city only then.
                    final String locatedId = locationId;
                    // Cancel clears the flag, so later fixes return early above. OK sets the flag
                    // and applies the located city.
                    TipsDialog dialog = new TipsDialog(getActivity());
                    dialog.setContent(String.format("已为您定位到%s,是否切换到%s?", locatedId, locatedId));
                    dialog.setOnDialogListener(new TipsDialog.DialogListener() {
                        @Override
                        public void onCancelClick() {
                            SettingPreferenceHelper.setIsSetUserLocation(false);
                        }

                        @Override
                        public void onOkClick() {
                            SettingPreferenceHelper.setIsSetUserLocation(true);
                            mCurrentLocationId = locatedId;
                            setCurrentLocation();
                        }
                    });
                    dialog.show();

                }
            }
        });
    }

    public void getLocationCity() {
        // The request is skipped only when both coarse and fine are already granted. The answer
        // comes back to onRequestPermissionsResult with code 1.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            getLocation();
        }
    }

    private void onRegistListener() {
        mFragmentAdapter.setOnDataCompleteListener(new OnDataCompleteListener() {
            @Override
            public void onDataComplete() {
                mIndicator.notifyDataSetChanged();
            }

            @Override
            public void onDataError() {
                // The error page appears only when no tabs have loaded. It is inflated once and
                // reused, and its button removes it from the root again.
                if (mFragmentAdapter.getCount() == 0 && mRootView instanceof ViewGroup) {
                    if (mNetwordErrorView == null) {
                        mNetwordErrorView = View.inflate(getActivity(), R.layout.network_error_page, null);
                    }
                    ((ViewGroup) mRootView).addView(mNetwordErrorView);
                    mNetwordErrorView.findViewById(R.id.btn_goto).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ViewGroup) mRootView).removeView(mNetwordErrorView);
                        }
                    });
                }
            }
        });
        mTextLocation.setOnClickListener(this);
    }


    @Override
    public void onDestroy() {
        // Saved so the next onInitData restores the same location.
        SettingPreferenceHelper.setUserLocation(mCurrentLocationId);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.text_location:
                // Passes the label text, which may be the default text, to the picker.
                // onActivityResult accepts any result that carries data, whatever its request
                // code.
                LocationActivity.invokeForResult(getActivity(),
                        104, mTextLocation.getText().toString());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // If the extra is absent, the id becomes null and the label falls back to the default
            // text.
            mCurrentLocationId = data.getStringExtra("current_id");
            setCurrentLocation();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing before the adapter exists. An id longer than 3 characters gets 9sp with 20dp
     * top padding, exactly 3 gets 10sp with 19dp, and 1–2 get 12sp with 18dp; for example, a
     * 4-character name takes 9sp. An empty id keeps the previous size and padding.
     */
    private void setCurrentLocation() {
        if (mFragmentAdapter != null) {
            mFragmentAdapter.setLocationId(mCurrentLocationId);
            if (!TextUtils.isEmpty(mCurrentLocationId)) {
                if (mCurrentLocationId.length()>3) {
                    mTextLocation.setPadding(UiUtils.dpToPx(10f), UiUtils.dpToPx(20f), UiUtils.dpToPx(10f), 0);
                    mTextLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
                } else if(mCurrentLocationId.length()>2){
                    mTextLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                    mTextLocation.setPadding(UiUtils.dpToPx(10f), UiUtils.dpToPx(19f), UiUtils.dpToPx(10f), 0);
                }else{
                    mTextLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                    mTextLocation.setPadding(UiUtils.dpToPx(10f), UiUtils.dpToPx(18f), UiUtils.dpToPx(10f), 0);
                }
            }
            mTextLocation.setText(TextUtils.isEmpty(mCurrentLocationId) ? "全国" : mCurrentLocationId);
        }
    }
}

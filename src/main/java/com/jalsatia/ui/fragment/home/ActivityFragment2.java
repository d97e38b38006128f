/*
 * Shows a pager of activity lists for a chosen city, with a drop-down window for picking that
 * city. onCreate starts two GET requests: one loads the city list and the other loads the tag list
 * for the pager, and both feed the same ActivitiesFragmentAdapter. When the city list arrives, a
 * Baidu LocationClient is started. Its first fix saves longitude and latitude to user preferences,
 * matches the reported city against the list titles, selects that city on the main thread, and
 * then stops the client. selectLocation updates the header label, the row tick, the title text and
 * the adapter's location id, and closes the window, which onClick opens and closes with fade and
 * arrow-rotation animations.
 */
package com.jalsatia.ui.fragment.home;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.bean.activities.Location;
import com.jalsatia.bean.activities.TypeList;
import com.jalsatia.common.url.Executable;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.adapter.activities.ActivitiesFragmentAdapter;
import com.jalsatia.ui.customview.indicator.PagerSlidingTabStrip2;
import com.jalsatia.ui.fragment.BaseFragment;
import com.jalsatia.utils.ThreadUtils;
import com.jalsatia.utils.UiUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ActivityFragment2 extends BaseFragment implements View.OnClickListener {
    private ViewPager mViewPager;
    private TextView mTextLocation;
    private PagerSlidingTabStrip2 mIndicator;
    private ActivitiesFragmentAdapter mFragmentAdapter;

    /**
     * Filled by the city response and null until then, which getCount, the location listener and
     * the header click all check.
     */
    private List<Location> mLocationList;
    /**
     * Tag list from requestTag, handed to the pager adapter before the tab strip is refreshed.
     */
    private List<TypeList> mTagList;

    private View mRootView;
    private View mBtnLocation;

    private Resources mRes;
    /**
     * Tick icon, drawn at the right of the selected row and of the header label when the header's
     * city is the selected one.
     */
    private Drawable drawable;
    /**
     * Yellow pin for the header label when its city is selected; loWhiteDrawable is used when it
     * is not.
     */
    private Drawable loDrawable;
    private Drawable loWhiteDrawable;
    private View mArrowWindow;
    private AlphaAnimation mWindowAnimIn;
    private AlphaAnimation mWindowAnimOut;
    private RotateAnimation animOpen;
    private RotateAnimation animClose;
    private ListView mLocationListVeiw;
    private LocationAdapter mLocationAdapter;
    private View mLocationHeadView;
    private View mLocationContainer;
    private TextView mTextSelectLocation;
    /**
     * Server id of the selected city, set by the first city response and by selectLocation; each
     * row compares its own id against it to decide whether it gets the tick.
     */
    public String mCurrentLocationId;
    /**
     * Index of the selected city in mLocationList; it starts at 0, so the first response selects
     * the first entry.
     */
    private int mCurrentLocation;
    /**
     * Created the first time the city list arrives, not in onCreate.
     */
    public LocationClient mLocationClient = null;
    /**
     * Index of the city matched from the device fix; it stays 0 until a match is found, and
     * tapping the header label selects it.
     */
    private int mSuggestLoctionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests start here, before onCreateView has built any views.
        requestLocation();
        requestTag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = View.inflate(getActivity(), R.layout.fragment_activity2, null);
        // The order matters: onInitData and onRegistListener both use the views that onBindView
        // finds.
        onBindView();
        onInitData();
        onRegistListener();
        return mRootView;
    }

    private void onBindView() {
        mViewPager = (ViewPager) mRootView.findViewById(R.id.view_page);
        mTextLocation = (TextView) mRootView.findViewById(R.id.text_location);
        mIndicator = (PagerSlidingTabStrip2) mRootView.findViewById(R.id.indicator);
        mLocationListVeiw = (ListView) mRootView.findViewById(R.id.list_view);
        // Inflated on its own and added as the list header in onInitData; its label shows the city
        // suggested by location detection.
        mLocationHeadView = View.inflate(getActivity(), R.layout.head_loaction, null);
        mLocationContainer = mRootView.findViewById(R.id.location_window);
        mBtnLocation = mRootView.findViewById(R.id.btn_location);
        mArrowWindow = mRootView.findViewById(R.id.image_arrow_window);
        mTextSelectLocation = (TextView) mLocationHeadView.findViewById(R.id.text_select_location);
    }

    private void onInitData() {
        mRes = JalsaTiaApplication.getInstance().getResources();
        loDrawable = mRes.getDrawable(R.drawable.position_yellow);
        // setCompoundDrawables draws a drawable only within bounds already set on it, so the icons
        // are given their intrinsic size here before any use.
        loDrawable.setBounds(0, 0, loDrawable.getIntrinsicWidth(), loDrawable.getIntrinsicHeight());
        loWhiteDrawable = mRes.getDrawable(R.drawable.position_white);
        loWhiteDrawable.setBounds(0, 0, loDrawable.getIntrinsicWidth(), loDrawable.getIntrinsicHeight());
        drawable = mRes.getDrawable(R.drawable.tick);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        // Fade-in needs no end handling, because onClick makes the window visible as soon as this
        // animation starts.
        mWindowAnimIn = new AlphaAnimation(0.0f, 1.0f);
        mWindowAnimIn.setDuration(100);

        // Turns the arrow -180 degrees around its centre in 100 ms; setFillAfter holds it there
        // while the window is open, and animClose turns it back to 0.
        animOpen = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animOpen.setFillAfter(true);
        animOpen.setDuration(100);
        animClose = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animClose.setDuration(100);

        mWindowAnimIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        // Fade-out leaves the window visible until the animation ends, and only then sets it to
        // GONE, so the window fades instead of vanishing at once.
        mWindowAnimOut = new AlphaAnimation(1.0f, 0.0f);
        mWindowAnimOut.setDuration(100);
        mWindowAnimOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLocationContainer.setVisibility(View.GONE);
            }
        });
        // Keeps an adapter that already exists, for example when onCreateView runs again.
        if (mLocationAdapter == null) {
            mLocationAdapter = new LocationAdapter();
        }
        // The header goes in before setAdapter. ListView then wraps the adapter, so getView still
        // receives data positions that do not count the header.
        mLocationListVeiw.addHeaderView(mLocationHeadView);
        mLocationListVeiw.setAdapter(mLocationAdapter);
        if (mFragmentAdapter == null) {
            mFragmentAdapter = new ActivitiesFragmentAdapter(getChildFragmentManager());
        }
        mViewPager.setAdapter(mFragmentAdapter);
        // Keeps up to six pages on each side of the current one alive, so switching between tabs
        // does not rebuild their fragments.
        mViewPager.setOffscreenPageLimit(6);
        mIndicator.setIndicatorColorResource(R.color.yellow_navigation);
        mIndicator.setTextColorResource(R.color.yellow_navigation);
        mIndicator.setIndicatorRadius(UiUtils.dpToPx(3.5f));
        mIndicator.setIndicatorPadding(UiUtils.dpToPx(5.0f));
        mIndicator.setUnderlineHeight(0);
        mIndicator.setTextSize(13);
        mIndicator.setTopPadding(0);
        mIndicator.setViewPager(mViewPager);
    }

    private void initLocationClient() {
        mLocationClient = new LocationClient(JalsaTiaApplication.getInstance());
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // city can be null when the fix has no address, and the match below is then
                // skipped; the coordinates are saved in every case.
                final String city = bdLocation.getCity();
                UserPreferenceHelper.setLongitude((float) bdLocation.getLongitude());
                UserPreferenceHelper.setLatitude((float) bdLocation.getLatitude());
                ThreadUtils.runInMainThread(new Executable() {

                    @Override
                    protected void execute() {
                        if (mLocationList != null && city != null) {
                            for (Location location : mLocationList) {
                                // Matches by substring in list order, and the first hit wins: a
                                // reported "Shanghai City" matches the title "Shanghai".
                                if (city.contains(location.title)) {
                                    mTextSelectLocation.setText(location.title);
                                    mSuggestLoctionId = mLocationList.indexOf(location);
                                    break;
                                }
                            }
                            // When the header shows the first entry's title, index 0 is used and
                            // the header is styled as selected. If no title matched, the header
                            // text and mSuggestLoctionId keep their earlier values, 0 at the
                            // start.
                            if (mTextSelectLocation.getText() != null && mTextSelectLocation.getText().toString().equals(mLocationList.get(0).title)) {
                                mSuggestLoctionId = 0;
                                mTextSelectLocation.setCompoundDrawables(loDrawable, null, drawable, null);
                                mTextSelectLocation.setTextColor(mRes.getColor(R.color.yellow_navigation));
                            }
                            // Switches the pager to the detected city without any tap from the
                            // user.
                            selectLocation(mSuggestLoctionId);
                        }
                    }
                });
                // Stopped once the first result is handled, so the 1000 ms scan span in
                // initLocation gives one detection for each start.
                mLocationClient.stop();
            }
        });
        // Options must be in place before start(), which requestLocation calls right after this
        // method returns.
        initLocation();
    }

    private void onRegistListener() {
        mBtnLocation.setOnClickListener(this);
        mLocationContainer.setOnClickListener(this);
        mTextSelectLocation.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                if (mFragmentAdapter != null) {
                    // Keeps the adapter's current index in step with the page the user swipes or
                    // taps to.
                    mFragmentAdapter.setCurrent(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void requestLocation() {
        UrlBuilder builder = new UrlBuilder(ApiManageHelper.GET_LOCATIONS);
        Type type = new TypeToken<ArrayList<Location>>() {
        }.getType();
        HttpRequest<ArrayList<Location>> requestLocation = new HttpRequest<ArrayList<Location>>(builder.builder(), "GET", type, new BaseErrorListener(), new HttpRequest.ResponseListener<ArrayList<Location>>() {

            @Override
            public void onResponse(ArrayList<Location> response, int size) {
                // A null response is ignored and the earlier list is kept.
                if (response != null) {
                    mLocationList = response;
                    if (mLocationClient == null) {
                        initLocationClient();
                    }
                    // start is called on every non-null response, so each arriving list runs
                    // location detection again.
                    mLocationClient.start();
                    // Uses the stored index, 0 until a city is selected, to pick the id passed to
                    // the pager adapter.
                    mCurrentLocationId = mLocationList.get(mCurrentLocation).id;
                    mFragmentAdapter.setLocationId(mCurrentLocationId);
                    // The adapter normally exists already from onInitData; otherwise it is created
                    // and attached here.
                    if (mLocationAdapter == null) {
                        mLocationAdapter = new LocationAdapter();
                        mLocationListVeiw.setAdapter(mLocationAdapter);
                    } else {
                        mLocationAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // No progress indicator for this request; requestTag keeps the default.
        requestLocation.setShowProgress(false);
        requestLocation.setCache().executeRequest();
    }

    private void requestTag() {
        UrlBuilder builder = new UrlBuilder(ApiManageHelper.GET_ACTIVITY_FILTERS);
        Type type = new TypeToken<ArrayList<TypeList>>() {
        }.getType();
        HttpRequest<ArrayList<TypeList>> requestTag = new HttpRequest<ArrayList<TypeList>>(builder.builder(), "GET", type, new BaseErrorListener(), new HttpRequest.ResponseListener<ArrayList<TypeList>>() {

            @Override
            public void onResponse(ArrayList<TypeList> response, int size) {
                if (response != null) {
                    mTagList = response;
                    // Whichever of this handler and onInitData runs first creates the adapter. The
                    // other reuses it, so tags and location id end up on one instance.
                    if (mFragmentAdapter == null) {
                        mFragmentAdapter = new ActivitiesFragmentAdapter(getChildFragmentManager());
                    }
                    mFragmentAdapter.setList(mTagList);
                    // The tab strip rebuilds its tabs from the adapter's new list.
                    mIndicator.notifyDataSetChanged();
                }
            }
        });
        requestTag.setCache().executeRequest();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_location:
                // The button toggles the window. Opening fades it in and turns the arrow, and
                // closing fades it out and turns the arrow back, while the fade-out listener hides
                // the window.
                if (mLocationContainer.getVisibility() == View.VISIBLE) {
                    mLocationContainer.startAnimation(mWindowAnimOut);
                    mArrowWindow.startAnimation(animClose);
                } else {
                    mLocationContainer.startAnimation(mWindowAnimIn);
                    mArrowWindow.startAnimation(animOpen);
                    // Made visible right after the fade-in starts, so the window takes part in
                    // layout while the animation plays.
                    mLocationContainer.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.location_window:
                // A tap on the window container outside a row closes it. Rows handle their own
                // clicks in getView.
                mLocationContainer.startAnimation(mWindowAnimOut);
                mArrowWindow.startAnimation(animClose);
                break;
            case R.id.text_select_location:
                // The suggested index has meaning only once the list has loaded.
                if (mLocationList != null) {
                    selectLocation(mSuggestLoctionId);
                }
                break;
        }
    }

    private void selectLocation(int position) {
        mCurrentLocation = position;
        // position indexes mLocationList directly. Row clicks pass the getView position, which
        // does not count the list header.
        mCurrentLocationId = mLocationList.get(position).id;
        // The header is yellow with a tick only when the chosen city is the one it suggests. If
        // the header shows "B", picking "B" makes it yellow with a tick, and picking "A" gives a
        // white pin and no tick.
        if (mTextSelectLocation.getText() != null && mTextSelectLocation.getText().toString().equals(mLocationList.get(position).title)) {
            mTextSelectLocation.setCompoundDrawables(loDrawable, null, drawable, null);
            mTextSelectLocation.setTextColor(mRes.getColor(R.color.yellow_navigation));
        } else {
            mTextSelectLocation.setCompoundDrawables(loWhiteDrawable, null, null, null);
            mTextSelectLocation.setTextColor(mRes.getColor(R.color.white));
        }
        mTextLocation.setText(mLocationList.get(position).title);
        // Runs on every selection, including the automatic one after a fix; the fade-out end
        // listener then sets the window to GONE.
        mLocationContainer.startAnimation(mWindowAnimOut);
        mArrowWindow.startAnimation(animClose);
        mFragmentAdapter.setLocationId(mCurrentLocationId);
        // Redraws the rows so the tick moves to the new city.
        mLocationAdapter.notifyDataSetChanged();
    }

    /**
     * Lists city names from mLocationList as TextViews built in code; rows are styled from the
     * fragment's selected id.
     */
    class LocationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mLocationList == null ? 0 : mLocationList.size();
        }

        @Override
        public Object getItem(int position) {
            // Nothing in this fragment reads getItem or getItemId, because clicks are bound to
            // each row view in getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView text;
            // A new row gets its fixed styling once; a recycled row keeps it, and only its text,
            // colour and tick change below.
            if (convertView == null) {
                convertView = new TextView(getActivity());
                text = (TextView) convertView;
                text.setBackgroundDrawable(mRes.getDrawable(R.drawable.btn_gray_28343d_selector));
                text.setPadding(UiUtils.dpToPx(14), 0, UiUtils.dpToPx(14), 0);
                text.setSingleLine();
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            } else {
                text = (TextView) convertView;
            }
            text.setText(mLocationList.get(position).title);
            // Compares ids, not positions, so the tick follows the selected city's id, which
            // selectLocation and the city response both set.
            if (mCurrentLocationId.equals(mLocationList.get(position).id)) {
                text.setCompoundDrawables(null, null, drawable, null);
                text.setTextColor(mRes.getColor(R.color.yellow_navigation));
            } else {
                text.setCompoundDrawables(null, null, null, null);
                text.setTextColor(mRes.getColor(R.color.white));
            }
            // Every row is given full width and a fixed 40 dp height, on each bind.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(40));
            text.setLayoutParams(params);
            // A new listener on each bind captures this row's position, replacing the one from the
            // view's earlier use, so a recycled row never selects an old index.
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLocation(position);
                }
            });
            return convertView;
        }
    }

    private void initLocation() {
        // The listener reads getCity, which is filled only because this option set asks for
        // address information.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        int span = 1000;
        option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//可选，默认false，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        mLocationClient.setLocOption(option);
    }
}

/*
 * Shows a paged list of activities with a scrollable tab strip, a sliding dot under the checked
 * tab, and a pop-up picker for choosing a location. onCreate starts two HTTP requests, one for
 * locations and one for tags, and onCreateView then inflates and wires the views that their
 * responses later fill. The tag response feeds the pager adapter and builds one radio button per
 * tag. The location response stores the list and starts the location client, whose first fix
 * matches the device's city against location titles and selects a suggestion. Tabs and pages stay
 * in sync through radio IDs of page index plus 4444, and the dot is moved by hand with
 * View.layout.
 */
package com.jalsatia.ui.fragment.home;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.jalsatia.utils.MathUtils;
import com.jalsatia.utils.ThreadUtils;
import com.jalsatia.utils.UiUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the location button, the dimmed pop-up container and the
 * suggested-location header; onClick tells them apart by view ID.
 */
public class ActivityFragment extends Fragment implements OnClickListener {

    private View mRootView;
    private ViewPager mViewPager;
    private ActivitiesFragmentAdapter mFragmentAdapter;
    private RadioGroup mRadioGroup;
    private View mSelectDot;
    private View mWindowView;
    private ListView mLocationListVeiw;
    private TextView mTextLocation;
    private View mLocationHeadView;
    private LocationAdapter mLocationAdapter;
    private View mLocationContainer;
    private View mBtnLocation;
    private View mArrowWindow;
    private HorizontalScrollView mRadioScrollVeiw;
    private TextView mTextSelectLocation;

    private AlphaAnimation mWindowAnimIn;
    private AlphaAnimation mWindowAnimOut;
    private Resources mRes;
    /**
     * Page index whose radio button starts checked when initRadioGroup builds the tabs; it is
     * refreshed from the pager on each loop pass.
     */
    private int mCurrentPage = 0;
    private List<Location> mLocationList;

    private List<TypeList> mTagList;
    /**
     * drawable is the tick shown beside the selected location, loDrawable is the yellow pin and
     * loWhiteDrawable the white pin; all three get their bounds in onInitData because
     * setCompoundDrawables draws nothing without bounds.
     */
    private Drawable drawable, loDrawable, loWhiteDrawable;
    /**
     * The dot's resting bounds, captured from the laid-out view the first time a tab or page
     * changes; a left of 0 is treated as not captured yet, and every move adds a shift to these.
     */
    private int mDotLeft, mDotRight, mDotTop, mDotBottom;
    private RotateAnimation mAnimOpen;
    private RotateAnimation mAnimClose;
    private int mScreenWidth;
    /**
     * mSuggestLoctionId is the list index matched from the device's city, and mCurrentLocation is
     * the index now selected; both start at 0, so the first location response takes the ID of the
     * first entry.
     */
    private int mSuggestLoctionId, mCurrentLocation;
    /**
     * Static and public so that it outlives this instance; it is set from the location response
     * and by selectLocation, and getView compares each row's ID against it with equals.
     */
    public static String mCurrentLocationId;
    /**
     * Measured width of each tab button, in tag order; static, so it is shared across instances
     * and rebuilt by initRadioGroup.
     */
    private static List<Integer> mRadioButtonWidth;
    public LocationClient mLocationClient = null;

    /**
     * ====================================================================
     * 重写adapter
     * ====================================================================
     */
    class LocationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Stays empty until the location request has filled mLocationList.
            return mLocationList == null ? 0 : mLocationList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView tv;
            // Styling that never changes is applied only when a row is created, while text, tick
            // and colour are set on every bind because a recycled row keeps the previous row's
            // state.
            if (convertView == null) {
                tv = new TextView(getActivity());
                convertView = tv;
                tv.setBackgroundDrawable(mRes.getDrawable(R.drawable.btn_gray_28343d_selector));
                tv.setPadding(UiUtils.dpToPx(14), 0, UiUtils.dpToPx(14), 0);
                tv.setSingleLine();
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            } else {
                tv = (TextView) convertView;
            }

            tv.setText(mLocationList.get(position).title);
            // Only the row whose ID equals the selected ID gets the tick and the yellow text.
            if (mCurrentLocationId.equals(mLocationList.get(position).id)) {
                // setCompoundDrawables needs bounds already set; the tick's bounds are set in
                // onInitData.
                tv.setCompoundDrawables(null, null, drawable, null);
                tv.setTextColor(mRes.getColor(R.color.yellow_navigation));
            } else {
                tv.setCompoundDrawables(null, null, null, null);
                tv.setTextColor(mRes.getColor(R.color.white));
            }


            // Rows are a fixed 40dp high whatever their content.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(40));
            tv.setLayoutParams(params);
            // The listener is replaced on every bind so that the captured position matches the row
            // this view now shows.
            tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectLocation(position);
                }
            });

            return convertView;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests start before any view exists, yet their responses touch views and the
        // location client made in onCreateView, so they rely on arriving after it has run.
        requestLocation();
        requestTag();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = View.inflate(getActivity(), R.layout.fragment_activity, null);

        // The order matters: onInitData uses views found by onBindView, and onRegistListener
        // registers on those same views after the adapters and animations exist.
        onBindView();
        onInitData();
        onRegistListener();

        return mRootView;
    }

    private void onBindView() {
        mViewPager = (ViewPager) mRootView.findViewById(R.id.view_page);
        mTextLocation = (TextView) mRootView.findViewById(R.id.text_location);
        mRadioGroup = (RadioGroup) mRootView.findViewById(R.id.activities_radio_group);
        mSelectDot = mRootView.findViewById(R.id.selected_dot);
        mWindowView = View.inflate(getActivity(), R.layout.window_loction, null);
        mLocationListVeiw = (ListView) mRootView.findViewById(R.id.list_view);
        // The header is inflated separately and added to the location list in onInitData; the
        // suggested-location text lives inside it.
        mLocationHeadView = View.inflate(getActivity(), R.layout.head_loaction, null);
        mLocationContainer = mRootView.findViewById(R.id.location_window);
        mBtnLocation = mRootView.findViewById(R.id.btn_location);
        mArrowWindow = mRootView.findViewById(R.id.image_arrow_window);
        mRadioScrollVeiw = (HorizontalScrollView) mRootView.findViewById(R.id.radio_scroll_view);
        mTextSelectLocation = (TextView) mLocationHeadView.findViewById(R.id.text_select_location);
    }


    private void onInitData() {

        //获取图片资源
        mRes = JalsaTiaApplication.getInstance().getResources();
        loDrawable = mRes.getDrawable(R.drawable.position_yellow);
        loDrawable.setBounds(0, 0, loDrawable.getIntrinsicWidth(),
                loDrawable.getIntrinsicHeight());
        // The white pin is given the yellow pin's intrinsic size so that both icons take the same
        // box when the header swaps between them.
        loWhiteDrawable = mRes.getDrawable(R.drawable.position_white);
        loWhiteDrawable.setBounds(0, 0, loDrawable.getIntrinsicWidth(),
                loDrawable.getIntrinsicHeight());
        drawable = mRes.getDrawable(R.drawable.tick);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());

        // The adapter may already exist, either from a tag response that arrived before the view
        // or from an earlier onCreateView, and the tags are passed in only once they are known.
        if (mFragmentAdapter == null) {
            mFragmentAdapter = new ActivitiesFragmentAdapter(getChildFragmentManager());
            if (mTagList != null) {
                mFragmentAdapter.setList(mTagList);
            }
        }
        mViewPager.setAdapter(mFragmentAdapter);

        mWindowAnimIn = new AlphaAnimation(0.0f, 1.0f);
        mWindowAnimIn.setDuration(100);

        // The arrow rotates about its centre to -180 degrees and stays there because of fillAfter;
        // the closing rotation goes back to 0, which is also the arrow's resting angle, so it
        // needs no fillAfter.
        mAnimOpen = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimOpen.setFillAfter(true);
        mAnimOpen.setDuration(100);

        mAnimClose = new RotateAnimation(-180, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimClose.setDuration(100);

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

        mWindowAnimOut = new AlphaAnimation(1.0f, 0.0f);
        mWindowAnimOut.setDuration(100);
        // The container is hidden only when the fade-out ends, so it stays visible while the fade
        // runs.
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

        // -----------location client-----------
        mLocationClient = new LocationClient(getActivity().getApplicationContext());
        // The fix's coordinates are saved as floats right away, but the view work is posted to the
        // main thread with ThreadUtils.runInMainThread.
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                final String city = bdLocation.getCity();
                UserPreferenceHelper.setLongitude((float) bdLocation.getLongitude());
                UserPreferenceHelper.setLatitude((float) bdLocation.getLatitude());

                ThreadUtils.runInMainThread(new Executable() {
                    @Override
                    protected void execute() {
                        // The first location whose title is contained in the city name wins; for
                        // example, a city of "Nanjing City" matches the title "Nanjing". With no
                        // match, the header text and the suggested index stay as they were.
                        if (mLocationList != null && city != null) {
                            for (Location l : mLocationList) {
                                if (city.contains(l.title)) {
                                    mTextSelectLocation.setText(l.title);
                                    mSuggestLoctionId = mLocationList.indexOf(l);
                                    break;
                                }
                            }
                            // When the header shows the first entry's title, the suggestion is
                            // forced to index 0 and the header is styled as selected before
                            // selectLocation applies the same rule again.
                            if ((mTextSelectLocation.getText() != null)
                                    && mTextSelectLocation.getText().toString().equals(mLocationList.get(0).title)) {
                                mSuggestLoctionId = 0;
                                mTextSelectLocation.setCompoundDrawables(loDrawable, null, drawable, null);
                                mTextSelectLocation.setTextColor(mRes.getColor(R.color.yellow_navigation));
                            }
                            selectLocation(mSuggestLoctionId);
                        }
                    }
                });
                // The client is stopped after the first fix, so the one-second scans set in
                // initLocation produce one handled result per start.
                mLocationClient.stop();
            }
        });
        initLocation();

        //获取屏幕宽度
        mViewPager.measure(0, 0);
        mScreenWidth = mViewPager.getMeasuredWidth();

        // The header has to be added before setAdapter, because older Android versions reject
        // addHeaderView once an adapter is set.
        mLocationAdapter = new LocationAdapter();
        mLocationListVeiw.addHeaderView(mLocationHeadView);
        mLocationListVeiw.setAdapter(mLocationAdapter);
    }

    /**
     * Adds one radio button per tag to the group without removing existing children, so callers
     * invoke it only when the group is empty. Each button's ID is its index plus 4444, and its
     * unspecified-mode measured width is appended to mRadioButtonWidth, which is reset at the
     * start, giving list entry i for tab i.
     */
    private void initRadioGroup() {
        mRadioButtonWidth = new ArrayList<Integer>();
        for (int i = 0; i < mTagList.size(); i++) {
            RadioButton rb = (RadioButton) View.inflate(getActivity(), R.layout.activities_tab_radio_button, null);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
            rb.setButtonDrawable(null);
            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            rb.setPadding(UiUtils.dpToPx(22), 0, UiUtils.dpToPx(13), 0);
            if (mViewPager != null) {
                mCurrentPage = mViewPager.getCurrentItem();
            }
            if (i == mCurrentPage) {
                rb.setChecked(true);
            }
            // The 4444 offset is undone by onCheckedChanged and reapplied by onPageSelected, so
            // all three places must use the same constant.
            rb.setId(i + 4444);
            rb.setGravity(Gravity.CENTER_VERTICAL);
            rb.setLayoutParams(params);
            rb.setText(mTagList.get(i).label);
            mRadioGroup.addView(rb);
            if (mRadioButtonWidth == null) {
                mRadioButtonWidth = new ArrayList<Integer>();
            }
            // Measuring with unspecified specs gives the button's natural width, padding included,
            // before the group lays it out.
            rb.measure(0, 0);
            mRadioButtonWidth.add(rb.getMeasuredWidth());
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        int position = mViewPager.getCurrentItem();
        // When the view was rebuilt after the tags were loaded, the group is empty and gets
        // rebuilt here; the dot is then moved to the current page, because a fresh layout puts it
        // back at the first tab.
        if (mTagList != null && (mRadioGroup.getChildCount() == 0 || mRadioButtonWidth == null)) {
            initRadioGroup();
        }
        if (position != 0) {
            // The shift is MathUtils.sumRange over the widths list with bounds 0 and position, the
            // same calculation the pager and radio listeners use.
            int offset = MathUtils.sumRange(mRadioButtonWidth, 0, position);
            mSelectDot.layout(mDotLeft + offset, mDotTop, mDotRight + offset, mDotBottom);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void onRegistListener() {
        mBtnLocation.setOnClickListener(this);
        mLocationContainer.setOnClickListener(this);
        mTextSelectLocation.setOnClickListener(this);
        // The radio and pager listeners drive each other, and each checks the other's current
        // state first so that the two updates do not loop.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Recovers the page index from the button ID; for example, ID 4446 selects page 2.
                int position = checkedId - 4444;
                if (mViewPager.getCurrentItem() != position) {
                    mViewPager.setCurrentItem(position);
                    // The dot's bounds are captured once, while it still sits at its initial tab;
                    // later moves always start from these values.
                    if (mDotLeft == 0) {
                        mDotLeft = mSelectDot.getLeft();
                        mDotRight = mSelectDot.getRight();
                        mDotTop = mSelectDot.getTop();
                        mDotBottom = mSelectDot.getBottom();
                    }
                    int offset = MathUtils.sumRange(mRadioButtonWidth, 0, position);
                    mSelectDot.layout(mDotLeft + offset, mDotTop, mDotRight + offset, mDotBottom);
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Last nonzero pixel offset seen during a drag, used to tell the drag's direction; 0
            // means a new drag.
            int lastOffset;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mDotLeft == 0) {
                    mDotLeft = mSelectDot.getLeft();
                    mDotRight = mSelectDot.getRight();
                    mDotTop = mSelectDot.getTop();
                    mDotBottom = mSelectDot.getBottom();
                }

                // Skips frames where the pager is settled exactly on a page, that is, where the
                // pixel offset is 0.
                if (!(positionOffsetPixels < 0 || positionOffsetPixels > 0)) {
                    return;
                }
                if (mRadioButtonWidth == null) {
                    return;
                }
                int offset1 = MathUtils.sumRange(mRadioButtonWidth, 0, position);
                // Moves the dot part of the way across the current tab in step with the swipe:
                // with a 120-pixel tab, a 540-pixel offset and a 1080-pixel screen, the dot moves
                // 60 pixels.
                int offset2 = (int) (mRadioButtonWidth.get(position) * ((float) positionOffsetPixels / UiUtils.SCREEN_WIDTH_PIXELS));
                mSelectDot.layout(mDotLeft + offset1 + offset2, mDotTop, mDotRight + offset1 + offset2, mDotBottom);

                // The strip auto-scrolls only for tabs with a neighbour on both sides, because the
                // edge calculations below read position - 1 and position + 1.
                if ((position > 0) && (position + 1 < mRadioButtonWidth.size())) {
                    int[] location = new int[2];
                    mSelectDot.getLocationOnScreen(location);
                    // leftX estimates the left edge of the previous tab from the dot's screen x
                    // minus half the current tab and the whole previous tab, and rightX estimates
                    // the right edge of the next tab the same way.
                    int leftX = (int) (location[0] - (mRadioButtonWidth.get(position) / 2.0f) - mRadioButtonWidth.get(position - 1));
                    float f = location[0] + mRadioButtonWidth.get(position) / 2.0f;
                    int rightX = (int) (f + mRadioButtonWidth.get(position + 1));

                    // On the first frame of a drag only the baseline offset is recorded, because
                    // the direction cannot be known yet.
                    if (lastOffset == 0) {
                        lastOffset = positionOffsetPixels;
                    } else {
                        // A falling offset means a swipe back toward the previous page, and the
                        // strip scrolls left until the previous tab reaches its visible start; a
                        // rising offset scrolls right by the overshoot, so a rightX of 1150 on a
                        // 1080-pixel screen gives scrollBy(70).
                        if ((positionOffsetPixels < lastOffset) && (leftX < UiUtils.SCREEN_WIDTH_PIXELS - mRadioScrollVeiw.getMeasuredWidth())) {
                            mRadioScrollVeiw.scrollBy(leftX - UiUtils.SCREEN_WIDTH_PIXELS + mRadioScrollVeiw.getMeasuredWidth(), 0);
                        } else if ((positionOffsetPixels > lastOffset) && (rightX > UiUtils.SCREEN_WIDTH_PIXELS)) {
                            mRadioScrollVeiw.scrollBy(rightX - UiUtils.SCREEN_WIDTH_PIXELS, 0);
                        }
                        lastOffset = positionOffsetPixels;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Runs only when the page change did not come from a tab check, so the dot is
                // placed and the tab checked once.
                if (mRadioGroup.getCheckedRadioButtonId() != position + 4444) {
                    if (mDotLeft == 0) {
                        mDotLeft = mSelectDot.getLeft();
                        mDotRight = mSelectDot.getRight();
                        mDotTop = mSelectDot.getTop();
                        mDotBottom = mSelectDot.getBottom();
                    }
                    int offset = MathUtils.sumRange(mRadioButtonWidth, 0, position);
                    mSelectDot.layout(mDotLeft + offset, mDotTop, mDotRight + offset, mDotBottom);
                    mRadioGroup.check(position + 4444);
                    // Clearing the baseline makes the next drag start its direction detection
                    // afresh.
                    lastOffset = 0;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    private void requestLocation() {
        UrlBuilder locationsUrl = new UrlBuilder(ApiManageHelper.GET_LOCATIONS);
        // An anonymous TypeToken subclass keeps the generic element type, which Gson needs to
        // deserialize the array into Location objects.
        Type type = new TypeToken<ArrayList<Location>>() {

        }.getType();
        HttpRequest<ArrayList<Location>> requestLocation = new HttpRequest<ArrayList<Location>>(getActivity(),
                locationsUrl.builder(), "GET", type, new BaseErrorListener(), new HttpRequest.ResponseListener<ArrayList<Location>>() {

            @Override
            public void onResponse(ArrayList<Location> o, int pagerCount) {
                if (o != null) {
                    mLocationList = o;
                    // The client starts only once locations exist, because its first fix is
                    // matched against this list; until then the selected ID comes from
                    // mCurrentLocation.
                    mLocationClient.start();
                    mCurrentLocationId = mLocationList.get(mCurrentLocation).id;
                    // The list adapter may not exist yet if this response arrives before
                    // onInitData.
                    if (mLocationAdapter == null) {
                        mLocationAdapter = new LocationAdapter();
                        mLocationListVeiw.setAdapter(mLocationAdapter);
                    } else {
                        mLocationAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // The location list loads without a progress indicator, whereas the tag request keeps the
        // request's default.
        requestLocation.setShowProgress(false);
        requestLocation.executeRequest();
    }

    private void requestTag() {
        UrlBuilder tagsUrl = new UrlBuilder(ApiManageHelper.GET_ACTIVITY_FILTERS);
        Type type = new TypeToken<ArrayList<TypeList>>() {
        }.getType();
        HttpRequest<ArrayList<TypeList>> requestTag = new HttpRequest<ArrayList<TypeList>>(getActivity(), tagsUrl.builder(), "GET",
                type, new BaseErrorListener(), new HttpRequest.ResponseListener<ArrayList<TypeList>>() {

            @Override
            public void onResponse(ArrayList<TypeList> o, int pagerCount) {
                if (o != null) {
                    mTagList = o;
                    // If the view exists but no adapter does, one is made and attached here;
                    // setList then hands over the tags, and initRadioGroup adds their buttons.
                    if (mFragmentAdapter == null) {
                        mFragmentAdapter = new ActivitiesFragmentAdapter(getChildFragmentManager());
                        mViewPager.setAdapter(mFragmentAdapter);
                    }
                    mFragmentAdapter.setList(mTagList);
                    initRadioGroup();
                }
            }
        });
        requestTag.executeRequest();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_location:
                // Fade-out hides the container when it ends, while fade-in makes it visible at
                // once so that the animation can be seen.
                if (mLocationContainer.getVisibility() == View.VISIBLE) {
                    mLocationContainer.startAnimation(mWindowAnimOut);
                    mArrowWindow.startAnimation(mAnimClose);
                } else {
                    mLocationContainer.startAnimation(mWindowAnimIn);
                    mArrowWindow.startAnimation(mAnimOpen);
                    mLocationContainer.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.text_select_location:
                if (mLocationList != null) {
                    // Applies the index matched from the city, or 0 before any match.
                    selectLocation(mSuggestLoctionId);
                }
                break;
            case R.id.location_window:
                // Tapping the dimmed area outside the list closes the pop-up like the button does.
                mLocationContainer.startAnimation(mWindowAnimOut);
                mArrowWindow.startAnimation(mAnimClose);
                break;
            default:
                break;
        }

    }

    /**
     * Stores the index and the ID, refreshes the header and the title, closes the pop-up, passes
     * the ID to the page adapter and redraws the list so that the tick moves.
     */
    private void selectLocation(int position) {
        mCurrentLocation = position;
        mCurrentLocationId = mLocationList.get(position).id;
        // The header is highlighted only when its text, the suggested city, equals the chosen
        // title; any other choice shows the white pin with no tick.
        if (mTextSelectLocation.getText() != null && mTextSelectLocation.getText().toString().equals(mLocationList.get(position).title)) {
            mTextSelectLocation.setCompoundDrawables(loDrawable, null, drawable, null);
            mTextSelectLocation.setTextColor(mRes.getColor(R.color.yellow_navigation));
        } else {
            mTextSelectLocation.setCompoundDrawables(loWhiteDrawable, null, null, null);
            mTextSelectLocation.setTextColor(mRes.getColor(R.color.white));
        }
        mTextLocation.setText(mLocationList.get(position).title);

        // The close animations run even when the pop-up is already hidden; the fade-out listener
        // then only sets GONE again.
        mLocationContainer.startAnimation(mWindowAnimOut);
        mArrowWindow.startAnimation(mAnimClose);
        mFragmentAdapter.setLocationId(mCurrentLocationId);
        mLocationAdapter.notifyDataSetChanged();
    }

    private void initLocation() {
        // The options are applied before start is called in the location response, and the address
        // option is what makes getCity in the listener return a value.
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(com.baidu.location.LocationClientOption.LocationMode.Hight_Accuracy);//定位模式：高精度
        option.setCoorType("bd09ll");//返回的定位结果坐标系

        int span = 1000;
        option.setScanSpan(span);//发起定位请求的间隔，单位ms
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//需要POI结果
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);

        mLocationClient.setLocOption(option);

    }

}

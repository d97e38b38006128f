/*
 * Lets the user pick a location from a list fetched from the server, and returns the chosen id to
 * the caller as "current_id". The caller's "current" extra seeds both mCurrentLabel and
 * mCurrentId. A list row is highlighted when its title equals mCurrentLabel. The list header shows
 * the city reported by MapUtils, and tapping it selects the first entry whose title contains that
 * city. Choosing any entry updates the label and id and then finishes. finish is overridden so
 * that every call to it puts the id into the result.
 */
package com.jalsatia.ui2.activity.way;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.activities.Location;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.BaseActivity;
import com.jalsatia.utils.MapUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.UiUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class LocationActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;
    private LocationAdapter mLocationAdapter;
    private ArrayList<Location> mLocationList;

    private String mCurrentLabel;
    private String mCurrentId;

    private Drawable drawable;
    private Drawable loDrawable;
    private Drawable loWhiteDrawable;
    private View mImageBack;
    private TextView mTextSelectLocation;
    private View mLocationHeadView;
    private Intent data;
    private String mLocationCity;

    /**
     * The one string passed here serves as both the initial label and the initial id.
     */
    public static void invokeForResult(Activity context, int code, String current) {
        Intent intent = new Intent(context, LocationActivity.class);
        intent.putExtra("current", current);
        context.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Label and id start out as the same string until a row is chosen.
        mCurrentLabel = mCurrentId = getIntent().getStringExtra("current");
        setContentView(R.layout.activity_loaction);
        onBindView();
        onInitData();
        onRegistAction();
    }

    public void onBindView() {
        mListView = (ListView) findViewById(R.id.list_view);
        mImageBack = findViewById(R.id.image_back);
        mLocationHeadView = View.inflate(this, R.layout.head_loaction, null);
        mTextSelectLocation = (TextView) mLocationHeadView.findViewById(R.id.text_select_location);
        // The header sits above the adapter rows. Row clicks are handled on each TextView with
        // adapter positions, so the header never shifts the index used into mLocationList.
        mListView.addHeaderView(mLocationHeadView);
    }

    public void onInitData() {
        if (mLocationAdapter == null) {
            mLocationAdapter = new LocationAdapter();
        }
        mListView.setAdapter(mLocationAdapter);
        // setCompoundDrawables draws with the bounds already set, so each drawable gets its bounds
        // once here.
        drawable = getResources().getDrawable(R.drawable.tick);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        loDrawable = getResources().getDrawable(R.drawable.position_yellow);
        loDrawable.setBounds(0, 0, loDrawable.getIntrinsicWidth(), loDrawable.getIntrinsicHeight());

        loWhiteDrawable = getResources().getDrawable(R.drawable.position_white);
        // The white icon is given the yellow icon's intrinsic size, so both icons fill the same
        // box when swapped.
        loWhiteDrawable.setBounds(0, 0, loDrawable.getIntrinsicWidth(), loDrawable.getIntrinsicHeight());
        // finish writes into data, so data must exist before any call to finish.
        data = new Intent();
        // The city lookup and the list request run independently, and either can finish first.
        getLocationCity();

        requestLocation();
    }

    private void getLocationCity() {
        MapUtils.initLocation(new MapUtils.LocationCallBack() {
            @Override
            public void onLocationFinish(BDLocation bdLocation) {
                // getCity may return null; in that case the header keeps its layout text.
                mLocationCity = bdLocation.getCity();
                if (mLocationCity != null) {
                    mTextSelectLocation.setText(mLocationCity);
                }
            }
        });
    }

    public void onRegistAction() {
        mTextSelectLocation.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.text_select_location:
                // The header is yellow only when the located city contains the current label. For
                // example, city "Harbor City" and label "Harbor" gives yellow; a missing city
                // gives white.
                if (TextUtils.isEmpty(mLocationCity) || !mLocationCity.contains(mCurrentLabel)) {
                    mTextSelectLocation.setCompoundDrawables(loWhiteDrawable, null, null, null);
                    mTextSelectLocation.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mTextSelectLocation.setCompoundDrawables(loDrawable, null, null, null);
                    mTextSelectLocation.setTextColor(getResources().getColor(R.color.yellow_navigation));
                }
                // Select the list entry matching the located city
                for (int i = 0; !TextUtils.isEmpty(mLocationCity) && mLocationList != null && i < mLocationList.size(); i++) {
                    Location l = mLocationList.get(i);
                    if (l != null && !TextUtils.isEmpty(l.title) && l.title.contains(mLocationCity)) {
                        // setCurrentLocation finishes the screen, so only the first match is used.
                        setCurrentLocation(i);
                        break;
                    }
                }
                break;
        }
    }

    /**
     * position indexes mLocationList directly. The label and id are taken from that entry before
     * the list redraws its highlight.
     */
    private void setCurrentLocation(int position) {

        mCurrentLabel = mLocationList.get(position).title;
        mCurrentId = mLocationList.get(position).id;

        if (mLocationAdapter != null) {
            mLocationAdapter.notifyDataSetChanged();
        }

        // The header is styled to match the new label just before the screen closes.
        if (TextUtils.isEmpty(mLocationCity) || !mLocationCity.contains(mCurrentLabel)) {
            mTextSelectLocation.setCompoundDrawables(loWhiteDrawable, null, null, null);
            mTextSelectLocation.setTextColor(getResources().getColor(R.color.white));
        } else {
            mTextSelectLocation.setCompoundDrawables(loDrawable, null, null, null);
            mTextSelectLocation.setTextColor(getResources().getColor(R.color.yellow_navigation));
        }

        finish();

    }

    /**
     * Every close made through finish, including a tap on the back view, returns RESULT_OK with
     * the current id, even if that id is still the original "current" value.
     */
    @Override
    public void finish() {
        data.putExtra("current_id", mCurrentId);
        setResult(RESULT_OK, data);
        super.finish();
    }

    /**
     * Loads the location list without a progress indicator and with caching enabled. A non-null
     * response replaces mLocationList and redraws the rows.
     */
    private void requestLocation() {
        UrlBuilder locationsUrl = new UrlBuilder(ApiManageHelper.GET_LOCATIONS);
        Type type = new TypeToken<ArrayList<Location>>() {
        }.getType();
        HttpRequest<ArrayList<Location>> requestLocation = new HttpRequest<ArrayList<Location>>(locationsUrl.builder(), "GET", type,
                new BaseErrorListener(), new HttpRequest.ResponseListener<ArrayList<Location>>() {
            @Override
            public void onResponse(ArrayList<Location> o, int pagerCount) {
                if (o != null) {

                    mLocationList = o;

                    if (mLocationAdapter == null) {
                        mLocationAdapter = new LocationAdapter();
                        mListView.setAdapter(mLocationAdapter);
                    }

                    mLocationAdapter.notifyDataSetChanged();
                }
            }
        });
        requestLocation.setShowProgress(false);
        requestLocation.setCache().executeRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("location");
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("location");
        super.onPause();
    }

    class LocationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Shows no rows until the list response arrives.
            return mLocationList == null ? 0 : mLocationList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read mLocationList directly, so items and ids are not exposed through the
            // adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            TextView tv;

            // A recycled row is reused as a TextView; only a new row gets the padding, single-line
            // and 16sp text setup.
            if (convertView == null) {
                tv = new TextView(LocationActivity.this);
                convertView = tv;
                tv.setPadding(UiUtils.dpToPx(14), 0, UiUtils.dpToPx(14), 0);
                tv.setSingleLine();
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                tv = (TextView) convertView;
            }

            tv.setText(mLocationList.get(position).title);

            // A row is highlighted by comparing titles, not ids, so every entry whose title equals
            // mCurrentLabel shows the tick.
            if (mCurrentLabel.equals(mLocationList.get(position).title)) {
                tv.setCompoundDrawables(null, null, drawable, null);
                tv.setTextColor(getResources().getColor(R.color.yellow_navigation));
            } else {
                tv.setCompoundDrawables(null, null, null, null);
                tv.setTextColor(getResources().getColor(R.color.white));
            }

            // Rows have a fixed 50dp height across the full width.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(50));
            tv.setLayoutParams(params);

            // The listener is replaced on each bind so that it captures this row's current
            // position.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the row that is already selected is ignored, and the screen stays
                    // open.
                    if (!mLocationList.get(position).id.equals(mCurrentId)) {
                        setCurrentLocation(position);
                    }
                }
            });
            return convertView;
        }
    }

    @Override
    public int getStatusColor() {
        return 0xffffff;
    }

    @Override
    public int getStatusBgColor() {
        // The status bar background is black on this screen.
        return getResources().getColor(R.color.black);
    }
}

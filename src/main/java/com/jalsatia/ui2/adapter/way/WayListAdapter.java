/*
 * Shows a paged list of activities fetched over HTTP, with a header row at the top, an end-of-list
 * footer and ad rows mixed in. requestData builds the query from the tab and location, tracks
 * pages and merges each response into mList, where null entries stand for the header, the footer
 * and fixed ad slots; getItemViewType and onBindViewHolder map adapter positions back onto mList.
 * Ads come from one of two sources: fixed-index stream ads read in the constructor, or, when there
 * are none and a setting allows it, a native ad on every seventh row, loaded on demand and cached
 * in adList. A broadcast receiver registered on the first carousel bind starts or stops the
 * carousel, and it is unregistered when the adapter is detached.
 */
package com.jalsatia.ui2.adapter.way;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.bean.activities.ActivitiesList;
import com.jalsatia.bean2.IDareXADBean;
import com.jalsatia.bean2.home.SelectDateNum;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.SettingPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.ActivitiesDetailActivity;
import com.jalsatia.ui.customview.xlistview.ShapeRelativeLayout;
import com.jalsatia.ui2.activity.main.MainActivity;
import com.jalsatia.ui2.adapter.OnDataCompleteListener;
import com.jalsatia.ui2.custom.ADView;
import com.jalsatia.ui2.custom.imageview.BlurDraweeView;
import com.jalsatia.utils.Constants;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.UiUtils;
import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.IFLYNativeListener;
import com.iflytek.voiceads.NativeADDataRef;
import com.sloop.fonts.FontsManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the pull-to-refresh listener, so a refresh gesture on the hosting layout reloads
 * page one through onRefresh.
 */
public class WayListAdapter extends RecyclerView.Adapter implements
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Inflates rows and registers the banner receiver; when it is a MainActivity it also sets up
     * fixed ad slots.
     */
    private Activity context;
    /**
     * Server rows plus null entries: the header at index 0 when no filter tab is set, an end
     * marker after the last page, and placeholders at fixed ad indexes. It stays null until the
     * first response, so getItemCount returns 0 until then.
     */
    private List<ActivitiesList.Activities> mList;
    private OnDataCompleteListener onDataCompleteListener;
    /**
     * Sent as the "filter" parameter; empty or "0" sends no filter and makes requestData add the
     * header row.
     */
    private String mTab;
    private String mLocationId;
    /**
     * Non-null only while registered: onBindADBannerView creates it and onDetachedFromRecyclerView
     * clears it.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Banner of the most recent bind; the receiver acts on whichever view is stored here when a
     * broadcast arrives.
     */
    private ADView mBannerView;

    /**
     * Loaded native ads indexed by flow ad number minus one, with nulls for slots padded but not
     * yet loaded. onRefresh drops it so flow ads load again.
     */
    private List<NativeADDataRef> adList;
    /**
     * True while a page request is in flight; only onRefresh checks it, onLoadMore does not.
     */
    private boolean isRequesting = false;
    /**
     * Sorted by ContentBean's own ordering; requestData walks it in that order and stops at the
     * first index past the list end, which relies on ascending indexes.
     */
    private final List<IDareXADBean.ContentBean> streamADList;

    /**
     * Maps an ad index to its stream ad; it stays null when there are no stream ads, which turns
     * off the fixed-slot checks.
     */
    private HashMap<Integer,IDareXADBean.ContentBean> mADmap;

    /**
     * True only when there are no stream ads and the flow setting is on, so the two row-ad sources
     * never run together.
     */
    private final boolean isShowAD;

    /**
     * True when there are banner ads or the banner setting is on; it decides whether type 0 rows
     * are a carousel or the static header.
     */
    private final boolean isShowADBanner;

    /**
     * Replaced on every fresh native load; each load's touch listener reads its own loader through
     * a local array instead.
     */
    private IFLYNativeAd nativeAd;

    /**
     * initData starts the first request in mode 0 before the ad lists below are read.
     */
    public WayListAdapter(Activity context, String tab, String location) {
        this.context = context;
        mTab = tab;
        mLocationId = location;
        initData();
        final List<IDareXADBean.ContentBean> bannerADList = MainActivity.initIDearXAD("Play_banner");
        streamADList = MainActivity.initIDearXAD("Play_stream");
        if(streamADList != null && !streamADList.isEmpty()){
            Collections.sort(streamADList);
            mADmap = new HashMap<Integer,IDareXADBean.ContentBean>();
            for (IDareXADBean.ContentBean cb: streamADList) {
                mADmap.put(cb.getIndex(),cb);
            }
        }
        // Stream ads take priority: flow ads every seventh row appear only when the stream list is
        // null or empty.
        isShowAD = ((streamADList == null || streamADList.isEmpty()) && SettingPreferenceHelper.getXunFeiADFlow());
        isShowADBanner = ((bannerADList != null && !bannerADList.isEmpty()) || SettingPreferenceHelper.getXunFeiADBanner());
    }

    /**
     * A new location restarts from page one in mode 0, so mList is replaced rather than extended.
     */
    public void setLocationId(String locationId) {
        this.mLocationId = locationId;
        initData();
    }

    private void initData() {
        setData(0);
    }

    /**
     * The cached native ads are dropped along with the refresh so flow slots load fresh ads.
     */
    @Override
    public void onRefresh() {
        if (!isRequesting) {
            setData(1);
            adList = null;
        }
    }

    /**
     * Asks for page mPage; once a known page count has been passed, requestData only reports
     * completion.
     */
    public void onLoadMore() {
        setData(2);
    }

    /**
     * Next page to request: post-incremented per request, and decremented again when a load-more
     * fails.
     */
    private int mPage = 0; // 分页请求 页数
    /**
     * Total pages from the last response; 0 means unknown and never counts as exhausted.
     */
    private int mPageCount = 0; // 最大页数

    /**
     * View types follow getItemViewType: 0 header, 1 and 2 activity layouts, 3 footer, 4 row ad.
     * Any other type yields no holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                if (isShowADBanner) {
                    view = new ADView(context);
                    viewHolder = new ADBannerViewHolder(view);
                } else {
                    view = View.inflate(context, R.layout.item_image_tips, null);
                    viewHolder = new BannerViewHolder(view);
                }
                break;
            case 1:
                view = View.inflate(context, R.layout.item_activities_1, null);
                viewHolder = new Activities1ViewHolder(view);
                break;
            case 2:
                view = View.inflate(context, R.layout.item_activities_2, null);
                viewHolder = new Activities2ViewHolder(view);
                break;
            case 3:
                view = View.inflate(context, R.layout.item_list_end, null);
                viewHolder = new EndViewHolder(view);
                break;
            case 4:
                view = View.inflate(context, R.layout.item_flow_ad, null);
                viewHolder = new ADViewHolder(view);
                break;
            default:
        }
        return viewHolder;
    }

    /**
     * With flow ads on, position / 7 ads sit at or before position, and subtracting them gives the
     * mList index. Example: position 15 gives key 2 and index 13; position 14 is itself an ad with
     * key 2, the second flow ad.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int key = position / 7;
        int _position = position - (isShowAD ? key : 0);
        if (holder instanceof BannerViewHolder) {
            onBindBannerView((BannerViewHolder) holder, _position);
        } else if (holder instanceof Activities1ViewHolder) {
            onBindActivities1View((Activities1ViewHolder) holder, _position);
        } else if (holder instanceof Activities2ViewHolder) {
            onBindActivities2View((Activities2ViewHolder) holder, _position);
        } else if (holder instanceof ADViewHolder) {
            // With flow ads off, the raw position is the mADmap key, matching the indexes at which
            // requestData inserted placeholders.
            onBindADView((ADViewHolder) holder, isShowAD ? key : position);
        } else if (holder instanceof ADBannerViewHolder) {
            onBindADBannerView((ADBannerViewHolder) holder);
        }
    }

    /**
     * Fills the carousel header with the bundled banner image, title and description, type 3, on
     * every bind.
     */
    private void onBindADBannerView(final ADBannerViewHolder holder) {
        SelectDateNum selectDateNum = new SelectDateNum(ImageUtils.getResFrescoUri(R.drawable.way_banner), 0, 0);
        selectDateNum.title = "敢玩玩法";
        selectDateNum.desc = "独乐乐,不如众乐乐";
        selectDateNum.type = 3;
        holder.view.setData(selectDateNum);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.czz.test.SENDBROADCAST");
        // The receiver is created and registered once and drives the banner view of the latest
        // bind. show_page 3 starts the carousel. Any other value, or the missing-extra default of
        // -1, stops it.
        mBannerView = holder.view;
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int currItem = intent.getIntExtra("show_page", -1);
                    if (currItem == 3) {
                        mBannerView.startAD(); //开始轮播
                    } else {
                        mBannerView.stopAD(); //停止轮播
                    }
                }
            };
            // Registered on the Activity, so it outlives any single holder; later binds only
            // retarget mBannerView.
            context.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Unregistering and nulling the receiver lets a later bind register a fresh one if the adapter
     * is attached again.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * n is the flow ad number (1 for the first) or, with flow ads off, the list position. Sources
     * are tried in order: a stream ad for n, a cached native ad at adList[n - 1], and otherwise a
     * fresh native load.
     */
    private void onBindADView(final ADViewHolder holder, final int n) {
        if(mADmap != null && mADmap.get(n) != null){
            IDareXADBean.ContentBean cb = mADmap.get(n);
            holder.adText.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageURI(ImageUtils.getQiniuResizeUri(cb.getImg(), UiUtils.SCREEN_WIDTH_PIXELS));
            // Further setup of the stream ad goes to MainActivity.initADView and is skipped for
            // any other host activity.
            if(context instanceof  MainActivity) {
                ((MainActivity)context).initADView(cb, holder.image, holder.adText);
            }
        } else if(adList != null && adList.size() >= n && adList.get(n -1) != null){
            NativeADDataRef ad = adList.get(n -1);
            onBindAd(ad,holder);
        } else {
            // While loading, the label gets a plain background and no compound drawables.
            holder.adText.setBackgroundColor(context.getResources().getColor(R.color.black_5));
            holder.adText.setCompoundDrawables(null,null,null,null);
            // One-element array so the anonymous listener can reach the loader, which only exists
            // once the constructor returns; it is filled just before loadAd.
            final IFLYNativeAd[] loader = new IFLYNativeAd[1];
            nativeAd = new IFLYNativeAd(
               context,Constants.XUNFEI_AD_KEY_STREAM[n % Constants.XUNFEI_AD_KEY_STREAM.length],
               new IFLYNativeListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> adList) {
                holder.adText.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.VISIBLE);
                final NativeADDataRef ad = adList.get(0);
                // The callback parameter named adList shadows the field, so the cache is reached
                // through WayListAdapter.this.
                if (WayListAdapter.this.adList == null) {
                    WayListAdapter.this.adList = new ArrayList<NativeADDataRef>();
                }
                // List.set(index, e) throws when index is not below size, so the list is padded
                // with nulls up to n first. With an empty list and n = 3, three nulls are added and
                // the ad is set at index 2.
                for(int i=WayListAdapter.this.adList.size(); i < n; i++){
                    WayListAdapter.this.adList.add(null);
                }
                WayListAdapter.this.adList.set(n -1,ad);
                onBindAd(ad, holder);

                // Exposure is reported on a separate thread after a 100 ms pause, trying
                // onExposured at most four times with no delay between tries and stopping at the
                // first true result.
                Thread thread = new Thread() {
                    public void run() {
                        super.run();
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        for (int i = 0; i < 4; i++) {
                            if (ad.onExposured(holder.image)) {
                                break;
                            }
                        }
                    }
                };
                thread.start();

                //设置点击跳转回调
                holder.image.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Coordinates go to the loader that loaded this ad. Returning
                                // false leaves the touch unconsumed, so the click listener set in
                                // onBindAd still fires.
                                loader[0].setParameter("ACTION_DOWN_X", event.getX()+"");
                                loader[0].setParameter("ACTION_DOWN_Y", event.getY()+"");
                                break;
                            case MotionEvent.ACTION_UP:
                                loader[0].setParameter("ACTION_UP_X", event.getX()+"");
                                loader[0].setParameter("ACTION_UP_Y", event.getY()+"");
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
            }

            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }

            // A failed load hides the label and image, but the row keeps its place in the list.
            @Override
            public void onAdFailed(AdError arg0) {
                holder.adText.setVisibility(View.GONE);
                holder.image.setVisibility(View.GONE);
            }
        });
            loader[0] = nativeAd;
            // Requests a single ad, which onADLoaded reads as element 0.
            nativeAd.loadAd(1);
        }
    }

    /**
     * Shared by the cached and freshly loaded paths. The label is the ad's source mark followed by
     * 广告, and a click hands the clicked view to the ad.
     */
    private void onBindAd(final NativeADDataRef ad, ADViewHolder holder) {
        holder.adText.setVisibility(View.VISIBLE);
        holder.image.setVisibility(View.VISIBLE);
        holder.image.setImageURI(Uri.parse(ad.getImage()));
        holder.adText.setText(ad.getAdSourceMark() + "广告");
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.onClicked(v);
            }
        });
    }

    /**
     * Static header used when the carousel is off; the 36 dp negative top margin moves the image
     * up and the 30 dp top padding moves the title down.
     */
    private void onBindBannerView(BannerViewHolder holder, final int position) {
        holder.imageContent.setImageURI(ImageUtils.getResFrescoUri(R.drawable.way_banner));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imageContent.getLayoutParams();
        lp.setMargins(0, UiUtils.dpToPx(-36), 0, 0);
        holder.textContent.setText("敢玩玩法");
        holder.textContent.setPadding(0, UiUtils.dpToPx(30), 0, 0);
        holder.textDesc.setText("独乐乐,不如众乐乐");
        holder.imageRight.setImageDrawable(context.getResources().getDrawable(R.drawable.right_q_gray));
        holder.imageIconX.setImageDrawable(context.getResources().getDrawable(R.drawable.left_q_gray));
        holder.imageRight.setVisibility(View.VISIBLE);
        holder.imageIconX.setPadding(0,0,UiUtils.dpToPx(10),0);
    }

    /**
     * position is an mList index already corrected for flow ads; a null entry binds nothing.
     */
    private void onBindActivities2View(Activities2ViewHolder holder, final int position) { //列表2
        final ActivitiesList.Activities data = mList.get(position);
        if (data != null) {
            if (data.avatar != null && !data.avatar.trim().isEmpty()) {
                int reqWidth = UiUtils.SCREEN_WIDTH_PIXELS;
                int reqHeight = UiUtils.SCREEN_HEIGHT_PIXELS / 3;
                holder.imageContent.setImageURI(Uri.parse(data.avatar));
                holder.textFreeImage.setBackgroundDrawable(JalsaTiaApplication.getInstance().getResources().getDrawable(R.drawable.free_tag));
                // The blurred backdrop loads a half-screen-width resize of the same image with
                // blur arguments 50 and 25, so a 1080 px wide screen requests 540 px.
                String blur_url = ImageUtils.getQiniuBlurUrl(ImageUtils.getQiniuResizeUrl(data.avatar, reqWidth / 2), 50, 25);
                holder.imageBlur.setImageURI(Uri.parse(blur_url));
            }
            holder.textTitleLt.setText(data.title);
            holder.textTypeLt.setText(data.sLocation);
            // An empty price, or two comparisons that together mean the price equals zero, is
            // free. Otherwise expense must be numeric text, because parseDouble throws on
            // non-numeric input.
            if (TextUtils.isEmpty(data.expense) || (Double.parseDouble(data.expense )<=0 && Double.parseDouble(data.expense )>=0)) {
                holder.textPrice.setText("免费");
            } else {
                holder.textPrice.setText(data.expense);
            }
            holder.textTimeLt.setText(data.dateLimitedForLongtime);
            // Same free test as for the price; visibility is set in both branches because a
            // recycled holder may still carry the previous row's state.
            if (TextUtils.isEmpty(data.expense) || (Double.parseDouble(data.expense )<=0 && Double.parseDouble(data.expense )>=0)) {
                holder.textFree.setVisibility(View.VISIBLE);
            } else {
                holder.textFree.setVisibility(View.GONE);
            }
            // 点击事件
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivitiesDetailActivity.invoke(context, data.id);
                }
            });
        }
    }

    /**
     * Layout used for entries whose type is "10"; position is an mList index already corrected for
     * flow ads.
     */
    private void onBindActivities1View(Activities1ViewHolder holder, final int position) { //列表1
        final ActivitiesList.Activities data = mList.get(position);
        if (data != null) {
            if (data.avatar != null && !data.avatar.trim().isEmpty()) {
                int reqWidth = UiUtils.SCREEN_WIDTH_PIXELS;
                int reqHeight = UiUtils.SCREEN_HEIGHT_PIXELS / 3;
                holder.imageContent.setImageURI(Uri.parse(data.avatar));
                String blur_url = ImageUtils.getQiniuBlurUrl(ImageUtils.getQiniuResizeUrl(data.avatar, reqWidth / 2), 50, 25);
                holder.bottomBg.setImageURI(Uri.parse(blur_url));
                // Focus point (0, 1) keeps the bottom-left of the blurred image in view when it is
                // cropped.
                holder.bottomBg.getHierarchy().setActualImageFocusPoint(new PointF(0, 1));
            }
            holder.textTitle.setText(data.title);
            holder.textType.setText(data.sLocation);
            // time is seconds as text in any form Long.decode accepts; multiplying by 1000 gives
            // the milliseconds formatDate takes, so 1500000000 becomes 1500000000000.
            holder.textTime.setText(DateUtils.formatDate(Long.decode(data.time)*1000, "yyyy-MM-dd"));
            // Free and paid rows differ in currency logo, bold text and size, 12 sp against 16 sp;
            // both branches set every property because holders are recycled.
            if (TextUtils.isEmpty(data.expense) || (Double.parseDouble(data.expense) <= 0 && Double.parseDouble(data.expense) >= 0)) {
                holder.textMoneyLogo.setVisibility(View.GONE);
                holder.textPrice.setText("免费");
                holder.textPrice.getPaint().setFakeBoldText(true);
                holder.textPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                holder.textMoneyLogo.setVisibility(View.VISIBLE);
                holder.textPrice.setText(data.expense);
                holder.textPrice.getPaint().setFakeBoldText(false);
                holder.textPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }

            // 点击事件
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivitiesDetailActivity.invoke(context, data.id);
                }
            });
        }
    }

    /**
     * Checks run in order: ad slots first, then null entries, then the entry type. The index uses
     * the same ad offset as onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        int index = position - (isShowAD ? position / 7 : 0);
        // && binds tighter than ||: either a nonzero multiple of 7 with flow ads on, or a position
        // with a stream ad in mADmap.
        if (position != 0 && isShowAD && position % 7 == 0 || mADmap != null && mADmap.get(position) != null) {
            return 4;// 广告
        } else if (position == 0 && mList.get(index) == null) {
            return 0;// 文字提示
        } else if (position > 0 && mList.get(index) == null) {
            return 3;// 列表底部
        } else if ("10".equals(mList.get(index).type)) {
            return 1;// 列表1
        } else {
            return 2;// 列表2
        }
    }

    /**
     * Adds one flow ad per six entries after the first two; integer division truncates toward
     * zero, so lists of 0 or 1 entries get none. Example: 20 entries give (20 - 2) / 6 = 3 ads, so
     * 23 rows with ads at 7, 14 and 21.
     */
    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size() + (isShowAD ? (mList.size() - 2) / 6 : 0);
    }

    /**
     * mode 0 is the first load, 1 a refresh and 2 load more; it is passed straight on.
     */
    private void setData(int mode) {
        requestData(mode);
    }

    public void setOnDataCompleteListener(OnDataCompleteListener listener) {
        onDataCompleteListener = listener;
    }

    /**
     * Builds the URL, sets the page and merges the response into mList according to mode, then
     * notifies the listener on success or error.
     */
    private void requestData(final int mode) {
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_PLAYS);
        if (!TextUtils.isEmpty(mTab) && !mTab.equals("0")) {
            urlBuilder.addParams("filter", mTab);
        }
        if (!TextUtils.isEmpty(mLocationId)) {
            urlBuilder.addParams("location", mLocationId);
        }
        urlBuilder.builder();
        // Modes 0 and 1 restart at page 1 with an unknown count. Mode 2 stops once a known count
        // is passed: with mPageCount 3 and mPage 4 it sends nothing and only reports completion.
        if (mode != 2) {
            mPage = 1;
            mPageCount = 0;
        } else {
            if (mPageCount > 0 && mPageCount < mPage) {
                if (onDataCompleteListener != null)
                    onDataCompleteListener.onDataComplete();
                return;
            }
        }
        // Post-increment: this request uses the current page and mPage then names the next one.
        urlBuilder.addParams("page", String.valueOf(mPage++));
        Type type = new TypeToken<ArrayList<ActivitiesList.Activities>>() {
        }.getType();
        isRequesting = true;
        new HttpRequest<ArrayList<ActivitiesList.Activities>>(urlBuilder.builder(),
                "GET", type, new BaseErrorListener() {

            @Override
            public void onErrorRequest(Exception e) {
                super.onErrorRequest(e);
                isRequesting = false;
                if (mode == 2)
                    mPage--;
                if (onDataCompleteListener != null)
                    onDataCompleteListener.onDataError();
            }

        }, new HttpRequest.ResponseListener<ArrayList<ActivitiesList.Activities>>() {

            @Override
            public void onResponse(ArrayList<ActivitiesList.Activities> response, int pageCount) {
                isRequesting = false;
                if (response != null) {
                    mPageCount = pageCount;
                    // mPage already points past the page just received, so this holds only after
                    // the last page. Example: pageCount 2 and page 2 requested leave mPage at 3,
                    // so the marker is added.
                    if (mPageCount > 0 && mPageCount < mPage) {
                        response.add(null); // 添加数据结束标识,供footViewHolder显示
                    }
                    switch (mode) {
                        case 0:    // 首次获取
                        case 1:    // 拉起（刷新）
                            mList = response;
                            // The header row goes only into unfiltered lists, matching the
                            // position 0 check in getItemViewType.
                            if (TextUtils.isEmpty(mTab) || mTab.equals("0")) {
                                mList.add(0, null);  //添加文字提升项
                            }
                            break;
                        case 2:    // 拉去（加载更多）
                            mList.addAll(response);
                            break;
                        default:
                    }
                    // Placeholders go in at each stream ad index in ascending order, skipping
                    // indexes whose entry is already null and stopping at the first index past the
                    // end; an index equal to the size appends. Example: 10 entries with indexes 3
                    // and 12 insert at 3, then stop at 12 since 12 > 11.
                    if(mADmap != null && !mADmap.isEmpty()){
                        for (IDareXADBean.ContentBean v: streamADList) {
                            if(v.getIndex() > mList.size()){
                                break;
                            }
                            if(v.getIndex() >= mList.size() || mList.get(v.getIndex()) != null) {
                                mList.add(v.getIndex(), null);  //添加广告占位项
                            }
                        }
                    }
                    notifyDataSetChanged();
                }
                // Completion is reported even for a null response, which leaves the list
                // unchanged.
                if (onDataCompleteListener != null)
                    onDataCompleteListener.onDataComplete();
            }

        }).setAPIVersion(4).executeRequest();
    }

    /**
     * Wraps an ADView row directly, so the row's view is the carousel itself.
     */
    static class ADBannerViewHolder extends RecyclerView.ViewHolder {
        ADView view;

        public ADBannerViewHolder(View itemView) {
            super(itemView);
            view = (ADView) itemView;

        }
    }

    /**
     * Views of item_activities_2, looked up once per holder and reused across binds.
     */
    static class Activities2ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemContainer;
        SimpleDraweeView imageContent;
        TextView textTitleLt;
        ImageView imageTopicLt;
        TextView textTypeLt;
        TextView textTimeLt;
        ShapeRelativeLayout textFree;
        TextView textFreeImage;
        TextView textPrice;
        BlurDraweeView imageBlur;

        public Activities2ViewHolder(View itemView) {
            super(itemView);
            itemContainer = (RelativeLayout) itemView.findViewById(R.id.item_container);
            imageContent = (SimpleDraweeView) itemView.findViewById(R.id.image_content);
            textTitleLt = (TextView) itemView.findViewById(R.id.text_title_lt);
            imageTopicLt = (ImageView) itemView.findViewById(R.id.image_topic_lt);
            textTypeLt = (TextView) itemView.findViewById(R.id.text_type_lt);
            textTimeLt = (TextView) itemView.findViewById(R.id.text_time_lt);
            textFree = (ShapeRelativeLayout) itemView.findViewById(R.id.text_free);
            textFreeImage = (TextView) itemView.findViewById(R.id.text_free_image);
            textPrice = (TextView) itemView.findViewById(R.id.text_price);
            imageBlur = (BlurDraweeView) itemView.findViewById(R.id.image_blur);
        }
    }

    /**
     * Views of item_activities_1; the price switches to the DIN font only when that font constant
     * is set.
     */
    static class Activities1ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemContainer;
        SimpleDraweeView imageContent;
        SimpleDraweeView bottomBg;
        TextView textMoneyLogo;
        TextView textPrice;
        TextView textTitle;
        TextView textType;
        TextView textTime;

        public Activities1ViewHolder(View itemView) {
            super(itemView);
            itemContainer = (RelativeLayout) itemView.findViewById(R.id.item_container);
            imageContent = (SimpleDraweeView) itemView.findViewById(R.id.image_content);
            bottomBg = (SimpleDraweeView) itemView.findViewById(R.id.bottom_bg);
            textMoneyLogo = (TextView) itemView.findViewById(R.id.text_money_logo);
            textPrice = (TextView) itemView.findViewById(R.id.text_price);
            textTitle = (TextView) itemView.findViewById(R.id.text_title);
            textType = (TextView) itemView.findViewById(R.id.text_type);
            textTime = (TextView) itemView.findViewById(R.id.text_time);

            if (Constants.FONTS_TYPE_DIN != null) {
                FontsManager.changeFonts(textPrice, Constants.FONTS_TYPE_DIN);
            }
        }
    }

    /**
     * Views of the static header; each font is applied only when its constant is non-null.
     */
    static class BannerViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageContent;
        TextView textContent;
        TextView textDate;
        ImageView imageIconX;
        TextView textDesc;
        ImageView imageRight;

        public BannerViewHolder(View itemView) {
            super(itemView);
            imageContent = (SimpleDraweeView) itemView.findViewById(R.id.image_content);
            textContent = (TextView) itemView.findViewById(R.id.text_content);
            textDate = (TextView) itemView.findViewById(R.id.text_date);
            imageIconX = (ImageView) itemView.findViewById(R.id.image_icon_x);
            textDesc = (TextView) itemView.findViewById(R.id.text_desc);
            imageRight = (ImageView) itemView.findViewById(R.id.image_icon_right);

            if (Constants.FONTS_TYPE_WENYUE != null) {
                FontsManager.changeFonts(textContent, Constants.FONTS_TYPE_WENYUE);
            }
            if (Constants.FONTS_TYPE_FZYOUH != null) {
                FontsManager.changeFonts(textDesc, Constants.FONTS_TYPE_FZYOUH);
            }
        }
    }


    /**
     * Views of item_flow_ad, shared by stream ads and native ads.
     */
    static class ADViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        TextView adText;

        public ADViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            adText = (TextView) itemView.findViewById(R.id.text_ad_name);
        }
    }

    /**
     * Footer row with no bound data; item_list_end is shown as inflated.
     */
    static class EndViewHolder extends RecyclerView.ViewHolder {
        public EndViewHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Feeds a RecyclerView home list that mixes a top banner, date headers, video, news, person, toy
 * and activity cards, and stream ads, loaded page by page from the selects API. requestData
 * fetches five items per page, merges them into mList through HomeAdapterBean.getList and notifies
 * the view. Mode 0 runs from the constructor, mode 1 from pull-to-refresh and mode 2 from
 * load-more, and the isRequesting flag lets only one request run at a time. getItemViewType reads
 * each bean's type, onCreateViewHolder maps that type to a layout and holder class, and
 * onBindViewHolder dispatches on the holder class to one bind method per card kind. Ad slots are
 * filled from configured stream ads, from cached SDK ads or from a fresh SDK request.
 */
package com.jalsatia.ui2.adapter.home;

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
import com.jalsatia.bean2.IDareXADBean;
import com.jalsatia.bean2.activities.ActivitiesModel;
import com.jalsatia.bean2.home.HomeAdapterBean;
import com.jalsatia.bean2.home.HomeList;
import com.jalsatia.bean2.home.SelectDateNum;
import com.jalsatia.bean2.news.NewsModel;
import com.jalsatia.bean2.video.VideoModel;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.SettingPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.ActivitiesDetailActivity;
import com.jalsatia.ui.customview.xlistview.ShapeRelativeLayout;
import com.jalsatia.ui2.activity.CuriositiesWebActivity2;
import com.jalsatia.ui2.activity.PlayerActivity2;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A SwipeRefreshLayout can call onRefresh directly through the listener interface; onLoadMore has
 * no such hook, so the owner must call it itself.
 */
public class HomeAdapter2 extends RecyclerView.Adapter implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Host activity: used to inflate views, start detail screens and register the banner receiver,
     * and checked against MainActivity for configured ad views.
     */
    private Activity context;
    /**
     * Rows in display order. It is null until the first successful response and is rebuilt by
     * HomeAdapterBean.getList on each page.
     */
    private List<HomeAdapterBean> mList;

    /**
     * Guard that keeps a single page request in flight. requestData sets it, and once a request
     * has started only that request's completion callback clears it.
     */
    private boolean isRequesting = false;
    /**
     * Next page number to request. It is reset to 1 on first load and refresh, incremented right
     * after each URL is built, and decremented when a load-more fails.
     */
    private int mPage = 0;
    /**
     * Total page count from the last successful response. 0 means unknown, which turns off the
     * end-of-list check in requestData.
     */
    private int mPageCount = 0;

    private OnDataCompleteListener onDataCompleteListener;
    /**
     * Most recent SDK ad request; each uncached ad slot replaces it with a new instance.
     */
    private IFLYNativeAd nativeAd;
    /**
     * SDK ads already loaded, keyed by adapter position, so that rebinding a slot reuses its ad
     * instead of requesting again. onRefresh clears it.
     */
    private Map<Integer, NativeADDataRef> adList;
    /**
     * Counter that rotates through the stream ad keys, one step per new request.
     */
    private int adN = 0;
    /**
     * Receiver that starts or stops the banner carousel. It is registered at most once until the
     * adapter is detached from its RecyclerView.
     */
    private BroadcastReceiver mReceiver;
    /**
     * The banner view bound most recently; the receiver acts only on this one.
     */
    private ADView mBannerView;

    /**
     * Fixed in the constructor. It picks between the ad banner view and the static banner layout
     * for view type 0.
     */
    final private boolean isShowBanner;

    /**
     * Configured stream ads keyed by their index, which onBindADView compares with the adapter
     * position. It is null when no stream ads are configured.
     */
    private final HashMap<Integer, IDareXADBean.ContentBean> mADmap;

    /**
     * Reads both configured ad lists first, because the final fields mADmap and isShowBanner are
     * assigned from them before initData starts the first request.
     */
    public HomeAdapter2(Activity context) {
        this.context = context;
        List<IDareXADBean.ContentBean> bannerADList = MainActivity.initIDearXAD("Select_banner");
        List<IDareXADBean.ContentBean> streamADList = MainActivity.initIDearXAD("Select_stream");
        if (streamADList != null && !streamADList.isEmpty()) {
            mADmap = new HashMap<>();
            // When two entries share an index, only the last one is kept, because put overwrites
            // the earlier entry.
            for (IDareXADBean.ContentBean cb : streamADList) {
                mADmap.put(cb.getIndex(), cb);
            }
        } else mADmap = null;
        // Either a non-empty banner list or the stored banner preference turns on the ad banner
        // view.
        isShowBanner = !(bannerADList == null || bannerADList.isEmpty()) || SettingPreferenceHelper.getXunFeiADBanner();

        // Starts the first page load in mode 0. Until a response creates mList, getItemCount is 0,
        // so no bind method runs.
        initData();
    }

    private void initData() {
        setData(0);
        FontsManager.initFormAssets(context, "WenYue-XinQingNianTi-NC-W8.otf");
    }

    /**
     * Reloads from page 1 in mode 1 and drops the cached SDK ads, so each ad slot asks for a fresh
     * ad when it is rebound. The configured stream ads in mADmap are kept.
     */
    public void onRefresh() {
        setData(1);
        if (adList != null)
            adList.clear();
    }

    /**
     * Requests the next page in mode 2. Once every reported page has been loaded, requestData ends
     * without making a request.
     */
    public void onLoadMore() {
        setData(2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View convertView;
        switch (viewType) {
            case 0:
                // The choice depends on isShowBanner, which is fixed at construction, so every
                // type-0 row in one adapter uses the same holder class.
                if (isShowBanner) {
                    convertView = new ADView(context);
                    viewHolder = new ADBannerViewHolder(convertView);
                } else {
                    convertView = View.inflate(context, R.layout.item_image_tips, null);
                    viewHolder = new BannerViewHolder(convertView);
                }

                break;
            case 1:
                convertView = View.inflate(context, R.layout.item_home_date_2, null);
                viewHolder = new DateViewHolder(convertView);
                break;
            case 2:
            // Types 2, 3 and 4 share one video layout and holder.
            case 3:
            case 4:
                convertView = View.inflate(context, R.layout.item_video_2, null);
                viewHolder = new VideoViewHolder(convertView);
                break;
            case 5:
                convertView = View.inflate(context, R.layout.item_toys_2, null);
                viewHolder = new ToysViewHolder(convertView);
                break;

            case 6:
                convertView = View.inflate(context, R.layout.item_curiosities_1, null);
                viewHolder = new News1ViewHolder(convertView);
                break;
            case 7:
                // Types 7 and 11 inflate different layouts but share PersonViewHolder, so both
                // layouts must provide the ids that holder looks up.
                convertView = View.inflate(context, R.layout.item_person_3, null);
                viewHolder = new PersonViewHolder(convertView);
                break;
            case 8:
                convertView = View.inflate(context, R.layout.item_activities_1, null);
                viewHolder = new Activities1ViewHolder(convertView);
                break;
            case 9:
                convertView = View.inflate(context, R.layout.item_activities_2, null);
                viewHolder = new Activities2ViewHolder(convertView);
                break;
            case 10:
                convertView = View.inflate(context, R.layout.item_curiosities_2, null);
                viewHolder = new News2ViewHolder(convertView);
                break;
            case 11:
                convertView = View.inflate(context, R.layout.item_person_2, null);
                viewHolder = new PersonViewHolder(convertView);
                break;

            // stream ad items
            case -1:
            // Types -1 and 12 both produce a stream ad slot.
            case 12:
                convertView = View.inflate(context, R.layout.item_flow_ad, null);
                viewHolder = new ADViewHolder(convertView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Dispatch goes by holder class, not by view type. Each holder class therefore has exactly
        // one bind method: PersonViewHolder serves both person layouts and VideoViewHolder serves
        // all three video types.
        if (holder instanceof BannerViewHolder) {
            onBindBannerView((BannerViewHolder) holder, position);
        } else if (holder instanceof DateViewHolder) {
            onBindDateView((DateViewHolder) holder, position);
        } else if (holder instanceof VideoViewHolder) {
            onBindVideoView((VideoViewHolder) holder, position);
        } else if (holder instanceof News1ViewHolder) {
            onBindNews1View((News1ViewHolder) holder, position);
        } else if (holder instanceof News2ViewHolder) {
            onBindNews2View((News2ViewHolder) holder, position);
        } else if (holder instanceof PersonViewHolder) {
            onBindPersonView((PersonViewHolder) holder, position);
        } else if (holder instanceof Activities1ViewHolder) {
            onBindActivities1View((Activities1ViewHolder) holder, position);
        } else if (holder instanceof Activities2ViewHolder) {
            onBindActivities2View((Activities2ViewHolder) holder, position);
        } else if (holder instanceof ToysViewHolder) {
            onBindToysView((ToysViewHolder) holder, position);
        } else if (holder instanceof ADViewHolder) {
            onBindADView((ADViewHolder) holder, position);
        } else if (holder instanceof ADBannerViewHolder) {
            onBindADBannerView((ADBannerViewHolder) holder, position);
        }
    }

    /**
     * Fills the ad banner and wires a broadcast receiver that starts or stops its carousel. When
     * the ad banner is on, type-0 rows must hold a SelectDateNum, because the content is cast
     * directly.
     */
    private void onBindADBannerView(final ADBannerViewHolder holder, int position) {
        Object content = mList.get(position).getContent();
        IntentFilter filter = new IntentFilter();
        ((SelectDateNum) content).title = "每日瞎选";
        ((SelectDateNum) content).type = 0;
        holder.view.setData(((SelectDateNum) content));
        filter.addAction("com.czz.test.SENDBROADCAST");
        // Only the latest bound banner is kept. The receiver reads this field when a broadcast
        // arrives, not the holder that was bound when the receiver was created.
        mBannerView = holder.view;
        // Registers only once; later binds just update mBannerView. Detaching clears mReceiver, so
        // a bind after that registers a new receiver.
        if (null == mReceiver) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A show_page of 0 starts the carousel. Any other value stops it, including
                    // the -1 that is used when the extra is missing.
                    int page = intent.getIntExtra("show_page", -1);
                    if (mBannerView == null) {
                        return;
                    }
                    if (page == 0) {
                        mBannerView.startAD();
                    } else {
                        mBannerView.stopAD();
                    }
                }
            };
            // Registered on the host activity, so it has to be unregistered through the same
            // context, which onDetachedFromRecyclerView does.
            context.registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Only the last branch goes to the network. Its result is cached under this position, so
     * scrolling back takes the second branch, and a failed request caches nothing and is retried
     * on the next bind.
     */
    private void onBindADView(final ADViewHolder holder, final int position) {
        if (mADmap != null && mADmap.get(position) != null) {
            IDareXADBean.ContentBean data = mADmap.get(position);
            holder.adText.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            // The image is resized to the full screen width, and when the host is MainActivity,
            // the rest of this ad's view setup is handed to it.
            holder.image.setImageURI(ImageUtils.getQiniuResizeUri(data.getImg(), UiUtils.SCREEN_WIDTH_PIXELS));
            if (context instanceof MainActivity) {
                ((MainActivity) context).initADView(data, holder.image, holder.adText);
            }
        } else if (adList != null && adList.get(position) != null) {
            NativeADDataRef ad = adList.get(position);
            onBindAd(ad, holder);
        } else {
            // Placeholder look while the request runs: a tinted label with no drawables.
            holder.adText.setBackgroundColor(context.getResources().getColor(R.color.black_5));
            holder.adText.setCompoundDrawables(null, null, null, null);
            // The one-slot array lets the touch handler inside the listener reach the ad object,
            // which exists only after the constructor that takes this listener returns. The slot
            // is filled before loadAd starts.
            final IFLYNativeAd[] request = new IFLYNativeAd[1];
            // Each new request takes the next stream key in turn. With three keys, successive
            // requests use keys 0, 1, 2, 0, and so on.
            nativeAd = new IFLYNativeAd(context, Constants.XUNFEI_AD_KEY_STREAM[adN++ % Constants.XUNFEI_AD_KEY_STREAM.length], new IFLYNativeListener() {
                @Override
                public void onADLoaded(List<NativeADDataRef> list) {
                    holder.adText.setVisibility(View.VISIBLE);
                    holder.image.setVisibility(View.VISIBLE);

                    // Only the first returned ad is used, since loadAd asks for one.
                    final NativeADDataRef ad = list.get(0);
                    if (adList == null)
                        adList = new HashMap<>();
                    // Cached under the position captured at bind time, so a later bind of this
                    // position takes the cached branch.
                    adList.put(position, ad);
                    onBindAd(ad, holder);
                    // Exposure is reported from a background thread after a 100 ms pause.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            int n;
                            // The body is empty because the condition itself calls onExposured.
                            // Calls stop at the first true result or after four attempts.
                            for (n = 0; n < 4 && !ad.onExposured(holder.image); n++) {
                            }
                        }
                    }.start();

                    // Returning false leaves the event to the view, so the click listener set in
                    // onBindAd still fires after the coordinates are recorded.
                    holder.image.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // 使用规定的Key进行传递用户的点击坐标
                                    request[0].setParameter("ACTION_DOWN_X", "" + event.getX());
                                    request[0].setParameter("ACTION_DOWN_Y", "" + event.getY());
                                    break;
                                case MotionEvent.ACTION_UP:
                                    request[0].setParameter("ACTION_UP_X", "" + event.getX());
                                    request[0].setParameter("ACTION_UP_Y", "" + event.getY());
                                    break;
                                default:
                                    break;
                            }
                            return false;
                        }
                    });
                }

                @Override
                public void onAdFailed(AdError adError) {
                    // On failure, the slot's image and label are hidden.
                    holder.adText.setVisibility(View.GONE);
                    holder.image.setVisibility(View.GONE);
                }

                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {

                }
            });
            // Set before loadAd, so request[0] is already filled by the time a loaded ad can
            // receive a touch.
            request[0] = nativeAd;
            nativeAd.loadAd(1);
        }
    }

    /**
     * Shows an SDK ad: the image comes from its URL, the label is the ad's source mark followed by
     * a fixed suffix, and clicks on the image are passed to the ad.
     */
    private void onBindAd(final NativeADDataRef ad, final ADViewHolder holder) {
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
     * Static banner, used when isShowBanner is off. It fills only when the row holds a
     * SelectDateNum and otherwise leaves the holder as it was.
     */
    private void onBindBannerView(BannerViewHolder holder, int position) {
        Object content = mList.get(position).getContent();
        if (content instanceof SelectDateNum) {
            holder.imageIconX.setImageDrawable(context.getResources().getDrawable(R.drawable.banner_icon_x));
            holder.textContent.setText("每日瞎选");
            // time is in seconds and Date expects milliseconds, hence the factor of 1000. The
            // English day and full-month pattern in upper case gives text such as 05 MARCH.
            Date date = new Date(((SelectDateNum) content).time * 1000L);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM", Locale.ENGLISH);
            holder.textDate.setText(sdf.format(date).toUpperCase());
            holder.textDesc.setText(String.format("今日瞎选 %d 篇", ((SelectDateNum) content).num));
            holder.textDesc.setAlpha(1);
            // The picture is replaced only when a uri is present; without one, a recycled holder
            // keeps its previous picture.
            if (((SelectDateNum) content).uri != null) {
                holder.imageContent.setImageURI(((SelectDateNum) content).uri);
            }

        }
    }

    /**
     * Date header row, using the same seconds-to-day formatting as the static banner plus the
     * day's count. Rows whose content is not a SelectDateNum are left untouched.
     */
    private void onBindDateView(DateViewHolder holder, int position) {
        Object content = mList.get(position).getContent();
        if (content instanceof SelectDateNum) {
            Date date = new Date(((SelectDateNum) content).time * 1000L);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM", Locale.ENGLISH);
            holder.textDate.setText(sdf.format(date).toUpperCase());
            holder.textNum.setText(String.format("今日瞎选 %d 篇", ((SelectDateNum) content).num));
        }
    }

    /**
     * News card with a cover one third of the screen wide. boundData records which item the holder
     * shows, so the asynchronous color callback can tell whether the holder was rebound before it
     * arrived.
     */
    private void onBindNews1View(final News1ViewHolder holder, final int position) {
        final NewsModel data = (NewsModel) mList.get(position).getContent();
        holder.boundData = data;
        if (data.cover != null) {
            int width = UiUtils.SCREEN_WIDTH_PIXELS / 3;
            holder.imageItem.setImageURI(ImageUtils.getQiniuResizeUri(data.cover, width));
            // Asks ImageUtils for a color taken from the cover, to tint the card background; the
            // callback may arrive after the holder has been recycled.
            ImageUtils.getImageColor(102, data.cover, width, 600, new ImageUtils.GetColorListener() {
                @Override
                public void onGetColor(int color) {
                    // A stale callback: the holder now shows another item, so this color is
                    // dropped.
                    if (holder.boundData != data) {
                        return;
                    }
                    // The mask keeps the RGB bits and caps alpha at 0x33. For example, an opaque
                    // 0xFF336699 becomes 0x33336699, about 20 percent opacity.
                    holder.relativeItem.setBackgroundColor(color & 0x33ffffff);
                }
            });
        } else {
            // Clears the image so that a recycled holder does not show the previous item's cover.
            holder.imageItem.setImageURI((Uri) null);
        }
        // dateTime is in seconds and is scaled to milliseconds for DateUtils.
        holder.textDate.setText(DateUtils.formatDate(data.dateTime * 1000L, "MM.dd"));
        holder.textCount.setText(String.format("%s viewed", data.read_num));
        holder.textTitle.setText(data.title);
        holder.relativeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen with code 20, the same code as News2; person cards pass
                // 10 and toy cards pass 30.
                CuriositiesWebActivity2.invoke(context, data.id, 20, data.videoUrl, data.contentUrl);
            }
        });
    }

    /**
     * Video card with a full-width cover, title, topic name and duration. A null model leaves the
     * holder untouched.
     */
    private void onBindVideoView(final VideoViewHolder holder, final int position) {
        final VideoModel data = (VideoModel) mList.get(position).getContent();
        if (data != null) {
            if (data.frontCover != null) {
                int width = UiUtils.SCREEN_WIDTH_PIXELS;
                holder.imageTvContent.setImageURI(ImageUtils.getQiniuResizeUri(data.frontCover, width));
            } else {
                holder.imageTvContent.setImageURI((Uri) null);
            }
            holder.textTitle.setText(data.title);
            // The model needs a non-null videoTopic.
            holder.textType.setText(data.videoTopic.name);
            // duration is a string of seconds. Long.decode parses it, throwing
            // NumberFormatException if it is not a number, and the result is scaled to
            // milliseconds before formatting.
            holder.textTime.setText(DateUtils.formatDate(Long.decode(data.duration) * 1000L, "mm`ss"));
            holder.linearContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Needs an id that Integer.decode can parse; 11 is passed to the player as is.
                    if (data != null && data.id != null)
                        PlayerActivity2.invoke(context, Integer.decode(data.id), 11);
                }
            });
        }
    }

    /**
     * Full-width variant of the news card. It also shows a description, opens the detail from both
     * the image and the text area, and drops stale colors in the same way as onBindNews1View.
     */
    private void onBindNews2View(final News2ViewHolder holder, final int position) {
        final NewsModel data = (NewsModel) mList.get(position).getContent();
        holder.boundData = data;
        if (data.cover != null) {
            int width = UiUtils.SCREEN_WIDTH_PIXELS;
            holder.imageItem.setImageURI(ImageUtils.getQiniuResizeUri(data.cover, width));
            ImageUtils.getImageColor(102, data.cover, width, 600, new ImageUtils.GetColorListener() {
                @Override
                public void onGetColor(int color) {
                    if (holder.boundData != data) {
                        return;
                    }
                    // Same masking as the narrower card but with a higher cap: an opaque color
                    // ends up with alpha 0x59, about 35 percent opacity.
                    int cl = color & 0x59ffffff;
                    holder.relativeItem.setBackgroundColor(cl);
                }
            });
        } else {
            holder.imageItem.setImageURI((Uri) null);
        }
        holder.textDate.setText(DateUtils.formatDate(data.dateTime * 1000L, "MM.dd"));
        holder.textCount.setText(String.format("%s viewed", data.read_num));
        holder.textTitle.setText(data.title);

        // One listener is shared by the image and the text area, so both open the same screen.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CuriositiesWebActivity2.invoke(context, data.id, 20, data.videoUrl, data.contentUrl);
            }
        };
        holder.imageItem.setOnClickListener(listener);
        holder.relativeItem.setOnClickListener(listener);

        holder.textDesc.setText(data.desc);
    }

    /**
     * Person card for view types 7 and 11; a click opens the detail screen with code 10.
     */
    private void onBindPersonView(final PersonViewHolder holder, final int position) {
        final NewsModel data = (NewsModel) mList.get(position).getContent();
        // One resized image feeds both the foreground and the background view. An empty title
        // falls back to "jalsatia".
        if (!TextUtils.isEmpty(data.guy_cover)) {
            // A third of the screen width, the same as the news and toy thumbnails.
            int width = UiUtils.SCREEN_WIDTH_PIXELS / 3;
            Uri uri = ImageUtils.getQiniuResizeUri(data.guy_cover, width);
            holder.imageItem.setImageURI(uri);
            holder.imageItemBG.setImageURI(uri);
        } else {
            holder.imageItem.setImageURI((Uri) null);
            holder.imageItemBG.setImageURI((Uri) null);
        }
        holder.textName.setText(TextUtils.isEmpty(data.title) ? "jalsatia" : data.title);
        holder.textDesc.setText(data.desc);
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CuriositiesWebActivity2.invoke(context, data.id, 10, data.videoUrl, data.contentUrl);
            }
        });
    }

    /**
     * Activity card with a full-width picture, a blurred copy as the bottom background, and title,
     * location, date and price. A null model leaves the holder untouched, and a blank avatar
     * leaves both images as they were.
     */
    private void onBindActivities1View(Activities1ViewHolder holder, int position) {
        final ActivitiesModel data = (ActivitiesModel) mList.get(position).getContent();
        if (data != null) {
            if (data.avatar != null && !data.avatar.trim().isEmpty()) {
                int width = UiUtils.SCREEN_WIDTH_PIXELS;
                int height = (UiUtils.SCREEN_HEIGHT_PIXELS / 3);
                holder.imageContent.setImageURI(ImageUtils.getQiniuResizeUri(data.avatar, width));
                holder.bottomBg.setImageURI(Uri.parse(ImageUtils.getQiniuBlurUrl(data.avatar, 50, 30)));
                // The focus point (0, 1) pins the crop to the bottom-left of the image, in
                // Fresco's 0-to-1 coordinates, when the view uses focus-crop scaling.
                holder.bottomBg.getHierarchy().setActualImageFocusPoint(new PointF(0, 1));
            }
            holder.textTitle.setText(data.title);
            holder.textType.setText(data.sLocation);
            // time is in seconds and is scaled for DateUtils, then shown as month and day with
            // unit characters after each number.
            holder.textTime.setText(DateUtils.formatDate(data.time * 1000L, "MM月dd日"));

            // An empty price, or one where both bounds together are true, which is only a price
            // of exactly zero (0.0 or -0.0), shows the bold "免费" label at 12sp. Any other number
            // shows the money sign and the plain price at 16sp.
            if (TextUtils.isEmpty(data.expense) || (Double.parseDouble(data.expense) <= 0
                    && Double.parseDouble(data.expense) >= 0)) {
                holder.textMoneyLogo.setVisibility(View.GONE);
                holder.textPrice.setText("免费");
                holder.textPrice.getPaint().setFakeBoldText(true);
                holder.textPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                // Each branch sets visibility, boldness and size explicitly, so a recycled holder
                // never keeps the other branch's styling.
                holder.textMoneyLogo.setVisibility(View.VISIBLE);
                holder.textPrice.getPaint().setFakeBoldText(false);
                holder.textPrice.setText(data.expense);
                holder.textPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            }
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the activity detail screen by id.
                    ActivitiesDetailActivity.invoke(context, data.id);
                }
            });
        }
    }

    /**
     * Second activity layout. Here free means not greater than zero, so an empty price, 0, a
     * negative value or NaN all show the free label and badge. A non-numeric string throws
     * NumberFormatException.
     */
    private void onBindActivities2View(Activities2ViewHolder holder, int position) {
        final ActivitiesModel data = (ActivitiesModel) mList.get(position).getContent();
        if (data != null) {
            if (data.avatar != null && !data.avatar.trim().isEmpty()) {
                int width = UiUtils.SCREEN_WIDTH_PIXELS;
                int height = (UiUtils.SCREEN_HEIGHT_PIXELS / 3);
                holder.imageContent.setImageURI(ImageUtils.getQiniuResizeUri(data.avatar, width));
                // The tag drawable is set again on every bind that has an avatar.
                holder.textFreeImage.setBackgroundDrawable(JalsaTiaApplication.getInstance().getResources().getDrawable(R.drawable.free_tag));

                // The blurred background is built from a half-width resized copy of the avatar
                // URL, not from the full picture.
                holder.imageBlur.setImageURI(Uri.parse(ImageUtils.getQiniuBlurUrl(ImageUtils.getQiniuResizeUrl(data.avatar, width / 2), 50, 25)));
            }
            holder.textTitleLt.setText(data.title);
            holder.textTypeLt.setText(data.sLocation);
            // For example, "15" puts 15 in the price view and hides the badge below, while "0"
            // puts in the free label and shows the badge.
            if (!TextUtils.isEmpty(data.expense) && Double.parseDouble(data.expense) > 0) {
                holder.textPrice.setText(data.expense);
            } else {
                holder.textPrice.setText("免费");

            }

            // Same test as above, repeated to drive the badge's visibility.
            if (!TextUtils.isEmpty(data.expense) && Double.parseDouble(data.expense) > 0) {
                holder.textFree.setVisibility(View.GONE);
            } else {
                holder.textFree.setVisibility(View.VISIBLE);
            }

            // Shows the date-limit text as it is, with no formatting.
            holder.textTimeLt.setText(data.date_limited_for_longtime);
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivitiesDetailActivity.invoke(context, data.id);
                }
            });
        }
    }

    /**
     * Toy card with a cover one third of the screen wide. Its color callback uses the boundData
     * check and the 0x33 alpha cap from onBindNews1View, applied here to the whole container.
     */
    private void onBindToysView(final ToysViewHolder holder, final int position) {
        final NewsModel data = (NewsModel) mList.get(position).getContent();
        // Set before the null check, so a null model also marks the holder as showing nothing, and
        // any pending color callback is then dropped.
        holder.boundData = data;
        if (data != null) {
            if (!TextUtils.isEmpty(data.toy_cover)) {
                int width = UiUtils.SCREEN_WIDTH_PIXELS / 3;
                holder.imageItem.setImageURI(ImageUtils.getQiniuResizeUri(data.toy_cover, width));
                ImageUtils.getImageColor(102, data.toy_cover, width, 600, new ImageUtils.GetColorListener() {
                    @Override
                    public void onGetColor(int color) {
                        if (holder.boundData != data) {
                            return;
                        }
                        int cl = color & 0x33ffffff;
                        holder.itemContainer.setBackgroundColor(cl);
                    }
                });
            } else {
                holder.imageItem.setImageURI((Uri) null);
            }
            holder.textDate.setText(DateUtils.formatDate(data.dateTime * 1000L, "MM.dd"));
            // In this layout the price view holds the read count.
            holder.textPrice.setText(String.format("%s viewed", data.read_num));
            // Only a null title falls back to "jalsatia"; an empty title is shown as it is.
            holder.textDesc.setText(data.title == null ? "jalsatia" : data.title);

            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen with code 30.
                    CuriositiesWebActivity2.invoke(context, data.id, 30, data.videoUrl, data.contentUrl);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes straight from the bean, so onCreateViewHolder needs a case for every
        // value it can take.
        return mList.get(position).getType();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // Stays 0 until the first response creates mList.
        return mList == null ? 0 : mList.size();
    }

    /**
     * 加载数据
     *
     * @param mode 模式 0首次 1刷新 2加载
     */
    private void setData(int mode) {
        requestData(mode);
    }

    /**
     * The listener gets onDataComplete after every successful response, after a skipped call and
     * at the end of the list, and gets onDataError when a request fails. This lets the owner stop
     * its refresh or load-more indicator.
     */
    public void setOnDataCompleteListener(OnDataCompleteListener listener) {
        onDataCompleteListener = listener;
    }

    /**
     * Fetches one page of five items. Modes 0 and 1 restart at page 1 and replace the rows, while
     * mode 2 continues from mPage and appends. A call made while another request is running only
     * reports completion.
     */
    private void requestData(final int mode) {
        if (isRequesting) {
            if (onDataCompleteListener != null)
                onDataCompleteListener.onDataComplete();
        } else {
            isRequesting = true;
            // First load and refresh always restart at page 1, even if more pages remain.
            if (mode != 2) {
                mPage = 1;
            } else {
                // End of the list. For example, with mPageCount 3, loading pages 1 to 3 leaves
                // mPage at 4, so the next load-more stops here. The flag is cleared because no
                // request will clear it.
                if (mPageCount > 0 && mPage > mPageCount) {
                    isRequesting = false;
                    if (onDataCompleteListener != null)
                        onDataCompleteListener.onDataComplete();
                    return;
                }
            }
            UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_SELECTS);
            urlBuilder.addParams("per-page", String.valueOf(5));
            // Post-increment: the URL takes the current page and mPage moves on at once, before
            // any response arrives.
            urlBuilder.addParams("page", String.valueOf(mPage++));
            Type type = new TypeToken<ArrayList<HomeList>>() {
            }.getType();
            HttpRequest<ArrayList<HomeList>> requestCuriosities =
                    new HttpRequest<>(urlBuilder.builder(), "GET", type, new BaseErrorListener() {
                        @Override
                        public void onErrorRequest(Exception ex) {
                            super.onErrorRequest(ex);
                            if (onDataCompleteListener != null)
                                onDataCompleteListener.onDataError();
                            // A failed load-more steps back so the same page is requested again. A
                            // failed first load or refresh leaves mPage at 2.
                            if (mode == 2)
                                mPage--;
                        }
                    }, new HttpRequest.ResponseListener<ArrayList<HomeList>>() {
                        @Override
                        public void onResponse(ArrayList<HomeList> o, int pagerCount) {
                            // A null body changes nothing but still reports completion.
                            if (o != null) {
                                // Taken from each response, so the end-of-list check always uses
                                // the latest total.
                                mPageCount = pagerCount;
                                switch (mode) {
                                    case 0:
                                    // Falls through: modes 0 and 1 clear the old rows, then every
                                    // mode merges the new page through getList.
                                    case 1:
                                        if (mList != null)
                                            mList.clear();
                                    case 2:
                                        mList = HomeAdapterBean.getList(mList, o);
                                        break;
                                }
                                // Redraws every row, since getList may rebuild the whole list.
                                notifyDataSetChanged();
                            }
                            if (onDataCompleteListener != null)
                                onDataCompleteListener.onDataComplete();
                        }
                    });
            // After a request starts, this callback is the only place isRequesting is cleared, so
            // a request that never completes blocks every later call.
            requestCuriosities.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
                @Override
                public void onComplete() {
                    isRequesting = false;
                }
            });
            requestCuriosities.executeRequest();
        }
    }

    /**
     * Ad image and label for view types -1 and 12; the bind code toggles both views together.
     */
    static class ADViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView image;
        TextView adText;

        public ADViewHolder(View convertView) {
            super(convertView);
            image = (SimpleDraweeView) convertView.findViewById(R.id.image);
            adText = (TextView) convertView.findViewById(R.id.text_ad_name);
        }
    }

    /**
     * boundData ties pending color callbacks to the item this holder currently shows. Typefaces
     * are applied once per holder, and only when the constant is loaded.
     */
    static class ToysViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView imageItem;
        TextView textDesc;
        TextView textDate;
        TextView textPrice;
        View itemContainer;
        NewsModel boundData;

        public ToysViewHolder(View convertView) {
            super(convertView);

            imageItem = (SimpleDraweeView) convertView.findViewById(R.id.image_item);
            textDesc = (TextView) convertView.findViewById(R.id.text_desc);
            textDate = (TextView) convertView.findViewById(R.id.text_date);
            textPrice = (TextView) convertView.findViewById(R.id.text_price);
            itemContainer = convertView.findViewById(R.id.item_container);
            if (Constants.FONTS_TYPE_TRADE != null) {
                FontsManager.changeFonts(textDate, Constants.FONTS_TYPE_TRADE);
                FontsManager.changeFonts(textPrice, Constants.FONTS_TYPE_TRADE);
            }
        }
    }

    /**
     * textFree is the free badge whose visibility follows the price, and textFreeImage carries the
     * tag drawable.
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

        public Activities2ViewHolder(View convertView) {
            super(convertView);

            itemContainer = (RelativeLayout) convertView.findViewById(R.id.item_container);
            imageContent = (SimpleDraweeView) convertView.findViewById(R.id.image_content);
            textTitleLt = (TextView) convertView.findViewById(R.id.text_title_lt);
            imageTopicLt = (ImageView) convertView.findViewById(R.id.image_topic_lt);
            textTypeLt = (TextView) convertView.findViewById(R.id.text_type_lt);
            textTimeLt = (TextView) convertView.findViewById(R.id.text_time_lt);
            textFree = (ShapeRelativeLayout) convertView.findViewById(R.id.text_free);
            textFreeImage = (TextView) convertView.findViewById(R.id.text_free_image);
            textPrice = (TextView) convertView.findViewById(R.id.text_price);
            imageBlur = (BlurDraweeView) convertView.findViewById(R.id.image_blur);
        }
    }


    /**
     * The price text switches to Constants.FONTS_TYPE_DIN only when that typeface is non-null.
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

        public Activities1ViewHolder(View convertView) {
            super(convertView);

            itemContainer = (RelativeLayout) convertView.findViewById(R.id.item_container);
            imageContent = (SimpleDraweeView) convertView.findViewById(R.id.image_content);
            bottomBg = (SimpleDraweeView) convertView.findViewById(R.id.bottom_bg);
            textMoneyLogo = (TextView) convertView.findViewById(R.id.text_money_logo);
            textPrice = (TextView) convertView.findViewById(R.id.text_price);
            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            textType = (TextView) convertView.findViewById(R.id.text_type);
            textTime = (TextView) convertView.findViewById(R.id.text_time);

            if (Constants.FONTS_TYPE_DIN != null)
                FontsManager.changeFonts(textPrice, Constants.FONTS_TYPE_DIN);
        }
    }

    /**
     * Shared by both person layouts, which must each contain these five ids.
     */
    static class PersonViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView imageItem;
        SimpleDraweeView imageItemBG;
        TextView textName;
        TextView textDesc;
        View itemContainer;

        public PersonViewHolder(View convertView) {
            super(convertView);

            imageItem = (SimpleDraweeView) convertView.findViewById(R.id.image_item);
            imageItemBG = (SimpleDraweeView) convertView.findViewById(R.id.image_item_bg);
            textName = (TextView) convertView.findViewById(R.id.text_name);
            textDesc = (TextView) convertView.findViewById(R.id.text_desc);
            itemContainer = convertView.findViewById(R.id.item_container);
        }
    }

    /**
     * boundData is the item this holder shows; the color callback compares against it before
     * tinting.
     */
    static class News2ViewHolder extends RecyclerView.ViewHolder {

        View itemBackGround;
        View relativeItem;
        SimpleDraweeView imageItem;
        TextView textTitle;
        TextView textAuth;
        View lineV;
        TextView textDate;
        TextView textCount;
        View lineItemDivider;
        TextView textDesc;
        NewsModel boundData;

        public News2ViewHolder(View convertView) {
            super(convertView);

            itemBackGround = convertView.findViewById(R.id.item_back_ground);
            relativeItem = convertView.findViewById(R.id.relative_item);
            imageItem = (SimpleDraweeView) convertView.findViewById(R.id.image_item);
            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            textAuth = (TextView) convertView.findViewById(R.id.text_type);
            lineV = convertView.findViewById(R.id.line_v);
            textDate = (TextView) convertView.findViewById(R.id.text_date);
            textCount = (TextView) convertView.findViewById(R.id.text_count);
            lineItemDivider = convertView.findViewById(R.id.line_item_divider);
            textDesc = (TextView) convertView.findViewById(R.id.text_desc);
            if (Constants.FONTS_TYPE_TRADE != null) {
                FontsManager.changeFonts(textDate, Constants.FONTS_TYPE_TRADE);
                FontsManager.changeFonts(textCount, Constants.FONTS_TYPE_TRADE);
            }
        }
    }

    /**
     * Same fields as the full-width news holder except the description; boundData serves the same
     * stale-color check.
     */
    static class News1ViewHolder extends RecyclerView.ViewHolder {

        View itemBackGround;
        View relativeItem;
        SimpleDraweeView imageItem;
        TextView textTitle;
        TextView textAuth;
        View lineV;
        TextView textDate;
        TextView textCount;
        View lineItemDivider;
        NewsModel boundData;

        public News1ViewHolder(View convertView) {
            super(convertView);

            itemBackGround = convertView.findViewById(R.id.item_back_ground);
            relativeItem = convertView.findViewById(R.id.relative_item);
            imageItem = (SimpleDraweeView) convertView.findViewById(R.id.image_item);
            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            textAuth = (TextView) convertView.findViewById(R.id.text_type);
            lineV = convertView.findViewById(R.id.line_v);
            textDate = (TextView) convertView.findViewById(R.id.text_date);
            textCount = (TextView) convertView.findViewById(R.id.text_count);
            lineItemDivider = convertView.findViewById(R.id.line_item_divider);
            if (Constants.FONTS_TYPE_TRADE != null) {
                FontsManager.changeFonts(textDate, Constants.FONTS_TYPE_TRADE);
                FontsManager.changeFonts(textCount, Constants.FONTS_TYPE_TRADE);
            }
        }
    }

    /**
     * Only the duration text gets the special typeface, and only when it is loaded.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView imageTvContent;
        TextView textTitle;
        TextView textType;
        TextView textTime;
        View linearContainer;

        public VideoViewHolder(View convertView) {
            super(convertView);

            imageTvContent = (SimpleDraweeView) convertView.findViewById(R.id.image_tv_content);
            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            textType = (TextView) convertView.findViewById(R.id.text_type);
            textTime = (TextView) convertView.findViewById(R.id.text_time);
            linearContainer = convertView.findViewById(R.id.linear_container);
            if (Constants.FONTS_TYPE_TRADE != null) {
                FontsManager.changeFonts(textTime, Constants.FONTS_TYPE_TRADE);
            }
        }
    }

    /**
     * The date and the count get separate typefaces, each applied only when its constant is
     * non-null.
     */
    static class DateViewHolder extends RecyclerView.ViewHolder {

        TextView textDate;
        TextView textNum;

        public DateViewHolder(View convertView) {
            super(convertView);

            textDate = (TextView) convertView.findViewById(R.id.text_date);
            textNum = (TextView) convertView.findViewById(R.id.text_num);
            if (Constants.FONTS_TYPE_CENTURY != null) {
                FontsManager.changeFonts(textDate, Constants.FONTS_TYPE_CENTURY);
            }
            if (Constants.FONTS_TYPE_FZYOUH != null) {
                FontsManager.changeFonts(textNum, Constants.FONTS_TYPE_FZYOUH);
            }
        }
    }


    /**
     * view stays null for anything that is not an ADView; onCreateViewHolder only creates this
     * holder around an ADView.
     */
    static class ADBannerViewHolder extends RecyclerView.ViewHolder {
        ADView view;

        public ADBannerViewHolder(View itemView) {
            super(itemView);
            if (itemView instanceof ADView)
                view = (ADView) itemView;
        }
    }

    /**
     * Holder for the static banner. Three of its texts get their own typefaces, each only when
     * loaded.
     */
    static class BannerViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView imageContent;
        TextView textContent;
        TextView textDate;
        ImageView imageIconX;
        TextView textDesc;

        public BannerViewHolder(View convertView) {
            super(convertView);

            imageContent = (SimpleDraweeView) convertView.findViewById(R.id.image_content);
            textContent = (TextView) convertView.findViewById(R.id.text_content);
            textDate = (TextView) convertView.findViewById(R.id.text_date);
            imageIconX = (ImageView) convertView.findViewById(R.id.image_icon_x);
            textDesc = (TextView) convertView.findViewById(R.id.text_desc);

            if (Constants.FONTS_TYPE_WENYUE != null)
                FontsManager.changeFonts(textContent, Constants.FONTS_TYPE_WENYUE);
            if (Constants.FONTS_TYPE_CENTURY != null)
                FontsManager.changeFonts(textDate, Constants.FONTS_TYPE_CENTURY);
            if (Constants.FONTS_TYPE_FZYOUH != null)
                FontsManager.changeFonts(textDesc, Constants.FONTS_TYPE_FZYOUH);
        }
    }

}

/*
 * Backs a paged toys feed in a RecyclerView, mixing video and article rows with one header row and
 * ad rows. Pages from the toys endpoint arrive through setList and addList; a null at index 0
 * marks the header, and nulls inserted at server-configured indexes mark server ad slots. When
 * there are no server stream ads and the preference allows, native ads are instead interleaved at
 * every seventh adapter position, so getItemCount, getItemViewType and onBindViewHolder all
 * subtract position / 7 to map back into mList and must change together. Native ads load at bind
 * time and are cached in adList; the header banner is started and stopped by a broadcast receiver
 * registered on first bind and removed on detach.
 */
package com.jalsatia.ui2.adapter.toys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean2.IDareXADBean;
import com.jalsatia.bean2.home.SelectDateNum;
import com.jalsatia.bean2.home.ToysModel;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.SettingPreferenceHelper;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui2.activity.CuriositiesWebActivity2;
import com.jalsatia.ui2.activity.PlayerActivity2;
import com.jalsatia.ui2.activity.main.MainActivity;
import com.jalsatia.ui2.adapter.BaseListAdapter;
import com.jalsatia.ui2.custom.ADView;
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

public class ToysAdapter extends BaseListAdapter {
    /**
     * Server stream ads keyed by their getIndex(), which is compared directly against adapter
     * positions; null when no server stream ads were configured.
     */
    private final HashMap<Integer, IDareXADBean.ContentBean> mADmap;
    /**
     * True only when there are no server stream ads and the preference flag is on; it switches on
     * the every-seventh-position native ad layout.
     */
    private final boolean isShowAD;
    private final boolean isShowADBanner;
    /**
     * Feed data in adapter order, where null entries are placeholders for the header, for server
     * ad slots or for the end row.
     */
    private List<ToysModel> mList;
    private final List<IDareXADBean.ContentBean> streamADList;
    /**
     * Loaded native ads by ad ordinal minus one (the ad at position 7 goes in slot 0), so
     * rebinding a row reuses its ad instead of loading again.
     */
    private List<NativeADDataRef> adList = new ArrayList<>();
    private BroadcastReceiver mReceiver;
    private ADView mBannerView;
    /**
     * Holds only the most recently created native ad instance; each row keeps its own instance in
     * a local array for its touch listener.
     */
    private IFLYNativeAd nativeAd;

    public ToysAdapter(Activity act) {
        super(act);

        // The server list for each placement takes priority over the preference flags below:
        // stream ads disable native stream ads, while banner ads force the banner header on.
        List<IDareXADBean.ContentBean> bannerADList = MainActivity.initIDearXAD("Toy_banner");
        streamADList = MainActivity.initIDearXAD("Toy_stream");
        if (streamADList != null && !streamADList.isEmpty()) {
            Collections.sort(streamADList);
            mADmap = new HashMap<Integer, IDareXADBean.ContentBean>();

            for (IDareXADBean.ContentBean cb : streamADList) {
                // A duplicate index keeps the bean that comes last in the sorted list.
                mADmap.put(cb.getIndex(), cb);
            }

        } else {
            mADmap = null;
        }

        isShowAD = (streamADList != null && !streamADList.isEmpty()) ? false: SettingPreferenceHelper.getXunFeiADFlow();
        isShowADBanner = (bannerADList != null && !bannerADList.isEmpty()) ? true : SettingPreferenceHelper.getXunFeiADBanner();
    }

    @Override
    protected UrlBuilder getRequestUrl() {
        return new UrlBuilder(ApiManageHelper.GET_TOYS)
                .addParams("fields", "id,cid,content_tid")
                .addParams("expand", "video,article");
    }

    /**
     * Replaces the feed with a first page, then inserts null placeholders at the server ad
     * indexes.
     */
    @Override
    protected void setList(List list) {
        if (list != null) {
            mList = list;

            // The header placeholder shifts every item by one, so server ad indexes count the
            // header as position 0.
            mList.add(0, null);

            if (adList != null) {
                // Native ads cached by ordinal would no longer match their rows after a reload.
                adList.clear();
            }
        }

        if (mADmap == null || mADmap.isEmpty()) {
            return;
        }
        // Because each insertion grows the list, an index equal to the new size appends a slot at
        // the end; the loop stops at the first index past the end. Example: header plus 10 items
        // gives size 11; index 3 inserts before the old item 3, then index 12 appends at size 12.
        for (IDareXADBean.ContentBean contentBean : streamADList) {
            if (contentBean.getIndex() > mList.size()) {
                break;
            }
            // A null already at the index is taken as a placeholder, so no second slot is inserted
            // there.
            if (contentBean.getIndex() >= mList.size() || mList.get(contentBean.getIndex()) != null) {// 标记是广告项
                mList.add(contentBean.getIndex(), null);
            }
        }
    }

    /**
     * Appends a page and inserts ad placeholders only for indexes at or beyond the old size, since
     * lower indexes were placed by earlier pages.
     */
    @Override
    protected void addList(List list) {
        final int start = mList.size();
        if (list != null) {
            mList.addAll(list);
        }

        if (mADmap == null || mADmap.isEmpty()) {
            return;
        }

        for (IDareXADBean.ContentBean contentBean : streamADList) {
            if (contentBean.getIndex() < start) {
                continue;
            }

            if (contentBean.getIndex() > mList.size()) {
                break;
            }
            // Skips an index whose slot is already a null placeholder, so repeated page loads do
            // not insert duplicates.
            if (contentBean.getIndex() < mList.size() && mList.get(contentBean.getIndex()) == null) {
                continue;
            }
            mList.add(contentBean.getIndex(), null);
        }
    }

    @Override
    protected Type getDataType() {
        return new TypeToken<ArrayList<ToysModel>>() {
        }.getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types: 0 header, 1 ad, 10 video, 20 article, -1 end, matching what getItemViewType
        // returns.
        RecyclerView.ViewHolder viewHolder = null;
        View convertView;
        switch (viewType) {
            case 0:
                // The header is the rotating ADView banner when banner ads are on, otherwise a
                // static image row.
                if(isShowADBanner) {
                    convertView = new ADView(context);
                    viewHolder = new ADBannerViewHolder(convertView);
                }else{
                    convertView = View.inflate(context, R.layout.item_image_tips, null);
                    viewHolder = new ImageViewHolder(convertView);
                }
                break;
            case 1:
                convertView = View.inflate(context, R.layout.item_flow_ad, null);
                viewHolder = new ADViewHolder(convertView);
                break;
            case 10:
                convertView = View.inflate(context, R.layout.item_video_2, null);
                viewHolder = new VideoViewHolder(convertView);
                break;
            case 20:
                convertView = View.inflate(context, R.layout.item_toys_2, null);
                viewHolder = new NewsViewHolder(convertView);
                break;
            case -1:
                convertView = View.inflate(context, R.layout.item_list_end, null);
                viewHolder = new EndViewHolder(convertView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With native ads on, adIndex counts the ad rows at or before this position, so the data
        // index drops by one per seven positions; position 15 maps to mList index 13.
        int adIndex = position / 7;
        int dataPosition = position - ((isShowAD) ? adIndex : 0);
        if (holder instanceof VideoViewHolder) {
            onBindVideoView((VideoViewHolder) holder, dataPosition);
        } else if (holder instanceof ImageViewHolder) {
            onBindImageView((ImageViewHolder) holder, dataPosition);
        } else if (holder instanceof NewsViewHolder) {
            onBindNewsView((NewsViewHolder) holder, dataPosition);
        } else if (holder instanceof ADViewHolder) {

            // Native ads use their 1-based ordinal (position 14 gives 2); server ads use the raw
            // position, which is the key in mADmap.
            onBindADView((ADViewHolder) holder, isShowAD ? adIndex : position);
        }else if (holder instanceof ADBannerViewHolder) {
            onBindADBannerView((ADBannerViewHolder) holder);
        }
    }

    static class ADBannerViewHolder extends RecyclerView.ViewHolder {
        public ADBannerViewHolder(View itemView) {
            super(itemView);
            // Only built by onCreateViewHolder with an ADView, so the cast holds.
            view = (ADView) itemView;
        }

        ADView view;
    }

    private void onBindADBannerView(final ADBannerViewHolder holder) {

        // Header content is fixed: the bundled banner image with a constant title and description,
        // tagged as type 2.
        SelectDateNum content = new SelectDateNum( ImageUtils.getResFrescoUri(R.drawable.toy_banner),0,0L);

        content.title="敢玩玩具";
        content.type=2;
        content.desc="把钱花在好玩的东西上";




        holder.view.setData( content);


        IntentFilter filter = new IntentFilter();
        filter.addAction("com.czz.test.SENDBROADCAST");

        // Created and registered once; it drives the banner view of the latest bind. show_page 2
        // calls startAD; any other value, or a missing extra (-1), calls stopAD.
        mBannerView = holder.view;
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if( intent.getIntExtra("show_page",-1)==2)
                        mBannerView.startAD();
                    else
                        mBannerView.stopAD();
                }
            };
            context.registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Nulling the field lets a later bind register a fresh receiver after the adapter is
        // attached again.
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    private void onBindADView(final ADViewHolder holder, final int adIndex) {
        // A server ad configured at this key takes priority over native ads.
        if (mADmap != null && mADmap.get(adIndex) != null) {

            IDareXADBean.ContentBean data = mADmap.get(adIndex);

            holder.adText.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageURI(ImageUtils.getQiniuResizeUri(data.getImg(), UiUtils.SCREEN_WIDTH_PIXELS));
            // The click and label wiring for server ads is done by MainActivity, so outside it
            // only the image is shown.
            if(context instanceof MainActivity){
                ((MainActivity) context).initADView(data,holder.image,holder.adText);
            }

        } else {
            // Reuses the cached native ad for this ordinal instead of loading a new one on every
            // rebind.
            if (adList.size() > adIndex - 1 && adList.get(adIndex - 1) != null) {
                onBindAd(adList.get(adIndex - 1), holder);
            } else {
                // Clears label styling left behind on a recycled holder before a new ad loads.
                holder.adText.setBackgroundColor(context.getResources().getColor(R.color.black_5));
                holder.adText.setCompoundDrawables(null, null, null, null);
                // The one-element final array lets the listeners reach this row's instance even
                // after nativeAd is overwritten by later rows.
                final IFLYNativeAd[] rowAd = new IFLYNativeAd[1];
                // Keys are picked round-robin by ordinal; with three keys, ad 4 uses key 1.
                nativeAd = rowAd[0] = new IFLYNativeAd(context, Constants.XUNFEI_AD_KEY_STREAM[adIndex
                        % Constants.XUNFEI_AD_KEY_STREAM.length], new IFLYNativeListener() {
                    @Override
                    public void onADLoaded(List<NativeADDataRef> list) {
                        holder.adText.setVisibility(View.VISIBLE);
                        holder.image.setVisibility(View.VISIBLE);
                        final NativeADDataRef ad = list.get(0);
                        // Pads with nulls so the slot at adIndex - 1 exists when ads load out of
                        // order.
                        while (adList.size() < adIndex) {
                            adList.add(null);
                        }
                        // The ad is cached before binding, so a rebind of this row finds it
                        // through the check above.
                        adList.set(adIndex - 1, ad);

                        onBindAd(ad, holder);

                        // Exposure is reported off the main thread after a 100 ms delay, retrying
                        // up to four times until onExposured returns true.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                for (int i = 0; i < 4; ++i) {
                                    if (ad.onExposured(holder.image)) {
                                        break;
                                    }
                                }
                            }
                        }.start();
                        // Records press and release coordinates on the instance that loaded this
                        // row's ad; returning false lets the click listener set in onBindAd still
                        // fire.
                        holder.image.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        rowAd[0].setParameter("ACTION_DOWN_X", event.getX() + "");
                                        rowAd[0].setParameter("ACTION_DOWN_Y", event.getY() + "");
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        rowAd[0].setParameter("ACTION_UP_X", event.getX() + "");
                                        rowAd[0].setParameter("ACTION_UP_Y", event.getY() + "");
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

                    @Override
                    public void onAdFailed(AdError adError) {
                        // A failed load hides the row content instead of leaving an empty frame.
                        holder.adText.setVisibility(View.GONE);
                        holder.image.setVisibility(View.GONE);
                    }
                });
                // Requests a single ad; onADLoaded uses only the first entry of the list.
                nativeAd.loadAd(1);
            }

        }
    }

    private void onBindAd(final NativeADDataRef ad, ADViewHolder holder) {
        holder.adText.setVisibility(View.VISIBLE);
        holder.image.setVisibility(View.VISIBLE);
        holder.image.setImageURI(Uri.parse(ad.getImage()));
        // The label is the ad's source mark followed by a fixed suffix.
        holder.adText.setText(ad.getAdSourceMark() + "广告");
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks go to the SDK ad object, which handles the click itself.
                ad.onClicked(v);
            }
        });
    }

    private void onBindVideoView(VideoViewHolder holder, int position) {
        // The position is the data index already adjusted for native ad rows by onBindViewHolder.
        final ToysModel data = mList.get(position);
        if (data != null && data.video != null) {
            if (data.video.frontCover != null) {
                int width = UiUtils.SCREEN_WIDTH_PIXELS;
                holder.imageTvContent.setImageURI(ImageUtils.getQiniuResizeUri(data.video.frontCover,
                        width));
            } else {
                holder.imageTvContent.setImageURI((Uri) null);
            }
            holder.textTitle.setText(data.video.title);
            holder.textType.setText(data.video.videoTopic.name);
            // Duration is a string of seconds decoded with Long.decode, converted to milliseconds
            // and formatted as minutes and seconds; 125 shows as 02`05``.
            holder.textTime.setText(DateUtils.formatDate(Long.decode(data.video.duration) * 1000,
                    "mm`ss``"));
            holder.linearContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.video.id != null) {
                        // The id is a string decoded to an int before the player opens.
                        PlayerActivity2.invoke(context, Integer.decode(data.video.id), 12);
                    }
                }
            });
        }
    }

    private void onBindImageView(ImageViewHolder holder, int position) {
        // The static header shows fixed text and the bundled banner image and reads nothing from
        // mList.
        holder.imageContent.setImageURI(ImageUtils.getResFrescoUri(R.drawable.toy_banner));
        holder.textContent.setText("敢玩玩具");
        holder.textDesc.setText("把钱花在好玩的东西上");
        holder.imageRight.setImageDrawable(context.getResources().getDrawable(R.drawable.right_q_gray));
        holder.imageIconX.setImageDrawable(context.getResources().getDrawable(R.drawable.left_q_gray));
        holder.imageRight.setVisibility(View.VISIBLE);
        holder.imageIconX.setPadding(0, 0, UiUtils.dpToPx(10.0F), 0);
    }

    private void onBindNewsView(NewsViewHolder holder, int position) {
        final ToysModel data = mList.get(position);

        if (data != null && data.article != null) {
            if (!TextUtils.isEmpty(data.article.toy_cover)) {
                // Article covers are requested at a third of the screen width, matching the
                // smaller thumbnail.
                int width = UiUtils.SCREEN_WIDTH_PIXELS / 3;
                holder.imageItem.setImageURI(ImageUtils.getQiniuResizeUri(data.article.toy_cover,
                        width));
            } else {
                holder.imageItem.setImageURI((Uri) null);
            }

            holder.textDesc.setText(data.article.title);
            // dateTime is in seconds, so it is scaled to milliseconds before being formatted as
            // month and day.
            holder.textDate.setText(DateUtils.formatDate(data.article.dateTime * 1000L, "MM.dd"));
            holder.textPrice.setText(String.format("%s viewed", data.article.read_num));
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CuriositiesWebActivity2.invoke(context, data.article.id, 30, data.article.videoUrl
                            , data.article.contentUrl);
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Defaults to the ad type; a position falls through to a data type only when it is not a
        // server ad key and, with native ads on, is 0 or not a multiple of 7.
        int type = 1;
        if ((mADmap == null || mADmap.get(position) == null) &&
                (position == 0 || !isShowAD || position % 7 != 0)) {
            int dataPosition = position - ((isShowAD) ? position / 7 : 0);
            // A null at data index 0 is the header; a null further on is the end row; anything
            // else uses the item's content_tid (10 video, 20 article).
            type = (dataPosition == 0 && mList.get(dataPosition) == null) ?
                    0 :
                    ((dataPosition > 0 && mList.get(dataPosition) == null) ?
                            -1 :
                            mList.get(dataPosition).content_tid);
        }
        return type;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // Adds one native ad row per six data entries after the first two; size 14 gives 16 rows
        // with ads at positions 7 and 14, and size 8 gives 9 rows with one ad at 7.
        return mList == null ? 0 : mList.size() + (isShowAD ? (mList.size() - 2) / 6 : 0);
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageContent;
        TextView textContent;
        TextView textDate;
        ImageView imageIconX;
        TextView textDesc;

        ImageView imageRight;


        public ImageViewHolder(View itemView) {
            super(itemView);
            imageContent = (SimpleDraweeView) itemView.findViewById(R.id.image_content);
            textContent = (TextView) itemView.findViewById(R.id.text_content);
            textDate = (TextView) itemView.findViewById(R.id.text_date);
            imageIconX = (ImageView) itemView.findViewById(R.id.image_icon_x);
            textDesc = (TextView) itemView.findViewById(R.id.text_desc);
            imageRight = (ImageView) itemView.findViewById(R.id.image_icon_right);
            // Custom typefaces are applied only when their constants are loaded, otherwise the
            // layout fonts remain.
            if (Constants.FONTS_TYPE_WENYUE != null) {
                FontsManager.changeFonts(textContent, Constants.FONTS_TYPE_WENYUE);
            }
            if (Constants.FONTS_TYPE_FZYOUH != null) {
                FontsManager.changeFonts(textDesc, Constants.FONTS_TYPE_FZYOUH);
            }
        }
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageTvContent;
        LinearLayout linearContainer;
        TextView textTitle;
        ImageView imageTopic;
        TextView textType;
        ImageView imageTime;
        TextView textTime;


        public VideoViewHolder(View itemView) {
            super(itemView);
            imageTvContent = (SimpleDraweeView) itemView.findViewById(R.id.image_tv_content);
            linearContainer = (LinearLayout) itemView.findViewById(R.id.linear_container);
            textTitle = (TextView) itemView.findViewById(R.id.text_title);
            imageTopic = (ImageView) itemView.findViewById(R.id.image_topic);
            textType = (TextView) itemView.findViewById(R.id.text_type);
            imageTime = (ImageView) itemView.findViewById(R.id.image_time);
            textTime = (TextView) itemView.findViewById(R.id.text_time);
            // Only the duration label gets the custom typeface.
            if (Constants.FONTS_TYPE_DIN != null) {
                FontsManager.changeFonts(textTime, Constants.FONTS_TYPE_DIN);
            }
        }
    }

    static class NewsViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageItem;
        TextView textDesc;
        TextView textDate;
        TextView textPrice;
        View itemContainer;

        public NewsViewHolder(View itemView) {
            super(itemView);
            imageItem = (SimpleDraweeView) itemView.findViewById(R.id.image_item);
            textDesc = (TextView) itemView.findViewById(R.id.text_desc);
            textDate = (TextView) itemView.findViewById(R.id.text_date);
            textPrice = (TextView) itemView.findViewById(R.id.text_price);
            itemContainer = itemView.findViewById(R.id.item_container);
            // The date and view count share one typeface, applied only when it is loaded.
            if (Constants.FONTS_TYPE_TRADE != null) {
                FontsManager.changeFonts(textDate, Constants.FONTS_TYPE_TRADE);
                FontsManager.changeFonts(textPrice, Constants.FONTS_TYPE_TRADE);
            }
        }
    }

    /**
     * Shared by server ads and native ads; the binders reset visibility, because a failed native
     * load sets both views to GONE.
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
}

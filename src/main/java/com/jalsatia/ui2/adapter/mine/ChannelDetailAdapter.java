/*
 * Adapter for a channel or topic detail page. The video list is paged through BaseListAdapter from
 * getRequestUrl, and a header row of recommended channels comes from a separate request. A null
 * entry at index 0 marks the header slot, and a null entry anywhere else renders as the list-end
 * footer. The constructor picks channel or topic URLs by page type and calls setData(0), which
 * starts both the video load and requestRecommends. releaseImage rebinds the video covers with or
 * without images.
 */
package com.jalsatia.ui2.adapter.mine;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.channel.ChannelList;
import com.jalsatia.bean.tv.TVListBean;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui2.activity.PlayerActivity2;
import com.jalsatia.ui2.adapter.BaseListAdapter;
import com.jalsatia.utils.Constants;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.UiUtils;
import com.sloop.fonts.FontsManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChannelDetailAdapter extends BaseListAdapter {

    private final int mPageType;
    private final String mChannelId;
    /**
     * Both URLs are format strings that take the channel id through String.format.
     */
    private String mCommentUrl = ApiManageHelper.GET_CHANNEL_RECOMMENDS;
    private String mVideoUrl = ApiManageHelper.GET_CHANNEL_VIDEOS;

    private List<TVListBean> mList = new ArrayList<>();
    private ArrayList<ChannelList> mBannerList;

    private boolean mBlur = false;

    public ChannelDetailAdapter(Activity context, int pageType, String channelId) {
        super(context);
        mChannelId = channelId;
        mPageType = pageType;

        // Page type 1 switches both URLs to the topic endpoints. Every other type keeps the
        // channel ones.
        switch (pageType) {
            case 1:
                mVideoUrl = ApiManageHelper.GET_TOPIC_VIDEOS;
                mCommentUrl = ApiManageHelper.GET_TOPICS_RECOMMENDS;
                break;
        }
        this.context = context;
        // context must be assigned before this first load starts.
        setData(0);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected UrlBuilder getRequestUrl() {
        return new UrlBuilder(String.format(mVideoUrl, mChannelId)).addParams("expand", "topic");
    }

    @Override
    protected void setList(List list) {

        // On a refresh, a null is inserted at the head of the incoming list if the current list
        // already had a header slot. This keeps the banner row in place after mList is replaced.
        // The caller's list is modified.
        if (list != null) {
            // 添加空槽位，充当 Banner
            if (mList.size() > 0 && mList.get(0) == null) {
                list.add(0, null);
            }

            mList.clear();
            mList.addAll(list);
        }
    }

    @Override
    protected void addList(List list) {

        // Appends the page as is. Header handling happens only in setList and requestRecommends.
        if (null != list) {
            mList.addAll(list);
        }
    }

    public void releaseImage(boolean isBlur) {
        // With isBlur true, every video cover is bound with a null URI, dropping its image.
        // notifyDataSetChanged rebinds every row so the change applies at once.
        mBlur = isBlur;
        notifyDataSetChanged();
    }

    @Override
    protected Type getDataType() {
        return new TypeToken<ArrayList<TVListBean>>() {
        }.getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        // View types match getItemViewType: 0 is the recommend header, 1 is a video row and 2 is
        // the list end. Any other value yields null.
        switch (viewType) {

            // 头部
            case 0:
                view = View.inflate(context, R.layout.item_channel_head, null);
                viewHolder = new HeadViewHolder(view);
                break;

            // 列表
            case 1:
                view = View.inflate(context, R.layout.item_video_2, null);
                viewHolder = new VideoViewHolder(view);
                break;

            // 底部
            case 2:
                view = View.inflate(context, R.layout.item_list_end, null);
                viewHolder = new EndViewHolder(view);
                break;

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Footer holders need no binding.
        if (holder instanceof VideoViewHolder) {
            onBindVideoView((VideoViewHolder) holder, position);
        } else if (holder instanceof HeadViewHolder) {
            onBindHeadView((HeadViewHolder) holder, position);
        }
    }

    /**
     * view - item
     */
    private void onBindVideoView(VideoViewHolder holder, int position) {
        final TVListBean data = mList.get(position);
        if (data != null) {
            if (data.getFront_cover() != null) {
                int width = UiUtils.SCREEN_WIDTH_PIXELS;
                Uri uri = null;
                if (!mBlur) {
                    uri = ImageUtils.getQiniuResizeUri(data.getFront_cover(), width);
                }
                holder.imageTvContent.setImageURI(uri);

            } else {
                holder.imageTvContent.setImageURI((Uri) null);
            }

            holder.textTitle.setText(data.getTitle());
            holder.textType.setText(data.getTopic().getName());
            // The duration string goes through Long.decode, is treated as seconds and is
            // multiplied by 1000 for milliseconds before formatting with the mm`ss pattern.
            holder.textTime.setText(DateUtils.formatDate(Long.decode(data.getDuration()) * 1000, "mm`ss"));

            holder.linearContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes source code 14 for page type 2 and 15 for every other type, together
                    // with the channel id.
                    PlayerActivity2.invoke(context, data.getId(),
                            mPageType == 2 ? 14 : 15,
                            mChannelId);
                }
            });
        }
    }

    /**
     * view - head
     */
    private void onBindHeadView(HeadViewHolder holder, int position) {
        // Each bind creates a new horizontal layout manager and a new ChannelCommendAdapter2, so
        // the row always shows the current mBannerList.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(mLayoutManager);
        holder.recyclerView.setAdapter(new ChannelCommendAdapter2(context, mPageType, mBannerList));
    }

    @Override
    public int getItemViewType(int position) {

        // 设置 Banner 槽位
        if (position == 0 && mList.get(position) == null) {
            return 0;
        } else if (position >= 0 && mList.get(position) == null) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    protected void setData(int dataAction) {
        // The base class handles the video request. Every action except 2 also requests the
        // recommend list again.
        super.setData(dataAction);

        // 请求推荐列表
        if (dataAction != 2)
            requestRecommends();
    }


    /*************************** 网络请求 **********************/
    private void requestRecommends() {
        UrlBuilder urlBuilder = new UrlBuilder(String.format(mCommentUrl, mChannelId));
        Type type = new TypeToken<ArrayList<ChannelList>>() {
        }.getType();
        HttpRequest<ArrayList<ChannelList>> request =
                new HttpRequest<ArrayList<ChannelList>>(urlBuilder.builder(), "GET",
                        type, new BaseErrorListener() {
                    @Override
                    public void onErrorRequest(Exception exception) {
                        // A failed recommend request reports onDataError to the page's listener.
                        super.onErrorRequest(exception);
                        if (onDataCompleteListener != null) {
                            onDataCompleteListener.onDataError();
                        }
                    }
                }, new HttpRequest.ResponseListener<ArrayList<ChannelList>>() {
                    @Override
                    public void onResponse(ArrayList<ChannelList> channelLists, int totalCount1) {
                        if (channelLists != null) {
                            mBannerList = channelLists;
                            // A null slot is inserted only when the list is empty or index 0 is
                            // not already null. Repeated responses therefore never add a second
                            // header.
                            if (mList != null && (mList.isEmpty() || mList.get(0) != null)) {
                                mList.add(0, null);
                            }
                            notifyDataSetChanged();
                        }
                        // Completion is reported even when the response list is null.
                        if (onDataCompleteListener != null) {
                            onDataCompleteListener.onDataComplete();
                        }
                    }
                });

        request.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
            @Override
            public void onComplete() {
            }
        }).executeRequest();
    }

    /**
     * item - head
     */
    static class HeadViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerView;

        public HeadViewHolder(View convertView) {
            super(convertView);
            recyclerView = (RecyclerView) convertView.findViewById(R.id.recycler_view);
        }
    }

    /**
     * item - video
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView imageTvContent;
        LinearLayout linearContainer;
        ImageView imageTopic;
        TextView textTitle;
        TextView textType;
        ImageView imageTime;
        TextView textTime;

        public VideoViewHolder(View convertView) {
            super(convertView);

            imageTvContent = (SimpleDraweeView) convertView.findViewById(R.id.image_tv_content);
            linearContainer = (LinearLayout) convertView.findViewById(R.id.linear_container);
            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            imageTopic = (ImageView) convertView.findViewById(R.id.image_topic);
            textType = (TextView) convertView.findViewById(R.id.text_type);
            imageTime = (ImageView) convertView.findViewById(R.id.image_time);
            textTime = (TextView) convertView.findViewById(R.id.text_time);
            // The DIN font is applied to the duration text only once it has been loaded.
            if (Constants.FONTS_TYPE_DIN != null)
                FontsManager.changeFonts(textTime, Constants.FONTS_TYPE_DIN);
        }
    }
}

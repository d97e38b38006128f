/*
 * Lists the topics and channels a user follows, each as a card with an avatar, a blurred header
 * background, a name, a description, an unfollow button and a horizontal strip of its videos.
 * getRequestUrl names the follow endpoint and getDataType types its items as FollowListBean.
 * setList and addList keep the items in mList, and a null entry after position 0 becomes the
 * end-of-list footer. The unfollow button posts an unsubscribe request and, once it answers,
 * removes the entry from mList and refreshes; a tap elsewhere on the card opens its detail screen.
 * The item's type field decides both the unsubscribe endpoint and the detail mode.
 */
package com.jalsatia.ui2.adapter.mine;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.mine.FollowListBean;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.adapter.mine.ChannelVideoAdapter;
import com.jalsatia.ui2.activity.mine.ChannelDetailActivity2;
import com.jalsatia.ui2.adapter.BaseListAdapter;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.UiUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FollowAdapter2 extends BaseListAdapter {

    private int mPage = 0;
    private int mCountPage = 0;
    /**
     * Null until setList receives a non-null list; addList and the unsubscribe callback change it
     * in place.
     */
    private List<FollowListBean> mList;


    public FollowAdapter2(Activity context) {
        super(context);
    }

    @Override
    protected UrlBuilder getRequestUrl() {
        return new UrlBuilder(ApiManageHelper.GET_FOLLOW);
    }

    @Override
    protected Type getDataType() {
        return new TypeToken<ArrayList<FollowListBean>>() {
        }.getType();
    }

    @Override
    protected void setList(List list) {
        if (list != null) {
            mList = list;
        }
    }

    @Override
    protected void addList(List list) {
        if (list != null) {
            mList.addAll(list);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View convertView;
        switch (viewType) {
            // Type 0 inflates a follow card and -1 the end-of-list layout.
            case 0:
                convertView = View.inflate(context, R.layout.item_follow_2, null);
                viewHolder = new FollowViewHolder(convertView);
                break;
            case -1:
                convertView = View.inflate(context, R.layout.item_list_end, null);
                viewHolder = new EndViewHolder(convertView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof EndViewHolder) return;
        final FollowListBean data = mList.get(position);
        FollowViewHolder viewHolder = (FollowViewHolder) holder;
        // A null entry is left unbound; it can only appear at position 0, since later nulls get
        // the footer type.
        if (data == null) return;
        if (data.avatar != null) {
            // The avatar is fetched at a tenth of the screen width, e.g. 108 px on 1080 px. The
            // background is fetched at half width, 540 px, and then blurred.
            int width = UiUtils.SCREEN_WIDTH_PIXELS / 10;
            viewHolder.imageHead.setImageURI(ImageUtils.getQiniuResizeUri(data.avatar, width));
        } else {
            viewHolder.imageHead.setImageURI((Uri) null);
        }
        if (data.headimg != null) {
            viewHolder.imageBackGround.setImageURI(Uri.parse(ImageUtils.getQiniuBlurUrl(ImageUtils.getQiniuResizeUrl(data.headimg,
                    UiUtils.SCREEN_WIDTH_PIXELS / 2), 50, 25)));
        } else {
            viewHolder.imageBackGround.setImageURI((Uri) null);
        }
        viewHolder.textTitle.setText(data.name);
        viewHolder.textDesc.setText(data.description);
        // Unsubscribes from the topic or channel and drops the item on success
        viewHolder.textFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type of exactly "topic" goes to the topics endpoint; any other value, null
                // included, goes to the channels endpoint. Both requests carry
                // scenario=unsubscribe and send the entry id as a POST param.
                UrlBuilder urlBuilder = new UrlBuilder("topic".equals(data.type)
                        ? ApiManageHelper.GET_TOPICS : ApiManageHelper.POST_CHANNELS);
                urlBuilder.addParams("scenario", "unsubscribe");
                // The entry is removed only in onResponse, never before the request answers.
                HttpRequest httpRequest = new HttpRequest<Object>(urlBuilder.builder(), "POST",
                        Object.class, new BaseErrorListener(), new HttpRequest.ResponseListener() {

                    @Override
                    public void onResponse(Object response, int pagerCount) {
                        // Removes this row's entry if it is still in the list, then
                        // redraws the whole list.
                        mList.remove(data);
                        notifyDataSetChanged();

                    }
                });
                // The id param is added to the request before the request is passed to
                // UserPreferenceHelper.authorization, which is the last step of the click.
                httpRequest.addParams("id", String.valueOf(data.id));
                UserPreferenceHelper.authorization(httpRequest);
            }
        });
        viewHolder.ItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same topic/channel split as unfollowing: mode 1 for "topic" and 2 for
                // anything else, with the entry id passed as a string.
                if ("topic".equals(data.type)) {
                    ChannelDetailActivity2.invoke(context, 1, String.valueOf(data.id));
                } else {
                    ChannelDetailActivity2.invoke(context, 2, String.valueOf(data.id));
                }
            }
        });
        // Every bind builds a new ChannelVideoAdapter over this entry's videos and a new
        // horizontal LinearLayoutManager, so a recycled card's inner list never shows another
        // entry's videos.
        ChannelVideoAdapter adapter = new ChannelVideoAdapter(context, data);
        adapter.setList(data.videos);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewHolder.listView.setLayoutManager(linearLayoutManager);
        viewHolder.listView.setAdapter(adapter);
    }

    // A null entry past the first position is the end-of-list footer (-1)
    @Override
    public int getItemViewType(int position) {
        // Position 0 is never the footer, even when its entry is null.
        return position > 0 && mList.get(position) == null ? -1 : 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // Zero rows until a list is set.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Caches the card's child views: textFollow is the unfollow button, ItemContainer takes the
     * card tap and listView holds the horizontal video strip.
     */
    static class FollowViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageHead;
        TextView textTitle;
        TextView textDesc;
        TextView textFollow;
        View ItemContainer;
        RecyclerView listView;
        private final View channel;
        SimpleDraweeView imageBackGround;

        public FollowViewHolder(View convertView) {
            super(convertView);
            imageHead = (SimpleDraweeView) convertView.findViewById(R.id.image_head);
            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            textDesc = (TextView) convertView.findViewById(R.id.text_desc);
            textFollow = (TextView) convertView.findViewById(R.id.btn_follow);
            ItemContainer = convertView.findViewById(R.id.item_container);
            listView = (RecyclerView) convertView.findViewById(R.id.list_view);
            channel = convertView.findViewById(R.id.channel_container);
            imageBackGround = (SimpleDraweeView) convertView.findViewById(R.id.image_back_ground);
        }
    }
}

/*
 * Shows the user's followed topics and channels as list rows, each with an avatar, a blurred
 * header background, name, description, an unfollow button and a nested horizontal strip of that
 * entry's videos. setList and addList fill the backing list. getView reuses row views through a
 * ViewHolder cached in the view tag and binds one FollowListBean. It wires two click paths: the
 * row opens TopicDetailActivity or ChannelDetailActivity by the entry's type, and the follow
 * button builds an unsubscribe POST whose success removes the entry and refreshes. Each bind
 * builds a fresh ChannelVideoAdapter and LinearLayoutManager for the nested RecyclerView.
 */
package com.jalsatia.ui.adapter.mine;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.bean.mine.FollowListBean;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.ChannelDetailActivity;
import com.jalsatia.ui.activity.TopicDetailActivity;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

    private Activity context;
    private List<FollowListBean> mList = new ArrayList<>();

    public FavoriteAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Unlike ChannelVideoAdapter.setList, a null argument here empties the list rather than
     * keeping the old rows.
     */
    public void setList(List<FollowListBean> tvListBeans) {
        mList.clear();
        if(tvListBeans != null) {
            mList.addAll(tvListBeans);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_mine_favorite, null);
        }
        ViewHolder viewHolder = ViewHolder.getHolder(convertView);
        final FollowListBean data = mList.get(position);
        if (data.avatar != null) {
            // The avatar is requested at a tenth of the screen width, e.g. 108 px on a 1080 px
            // screen.
            int width = UiUtils.SCREEN_WIDTH_PIXELS / 10;
            viewHolder.imageHead.setImageURI(ImageUtils.getQiniuResizeUri(data.avatar, width));
        }
        if (data.headimg !=null){
            // The blur processing query is appended with '?', which assumes headimg carries no
            // query string of its own.
            viewHolder.imageBackGround.setImageURI(Uri.parse(data.headimg+"?imageMogr2/blur/50x25"));
        }

        viewHolder.textTitle.setText(data.name);
        viewHolder.textDesc.setText(data.description);

        viewHolder.textFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //取消关注
                UrlBuilder urlBuilder =new UrlBuilder("topic".equals(data.type)?
                        ApiManageHelper.GET_TOPICS:ApiManageHelper.POST_CHANNELS);

                // Topic entries use ApiManageHelper.GET_TOPICS and every other type uses
                // POST_CHANNELS; scenario=unsubscribe goes on the URL, while the entry id is added
                // to the request itself below.
                urlBuilder.addParams("scenario","unsubscribe");
                HttpRequest httpRequest=new HttpRequest<>(urlBuilder.builder(), "POST",
                        Object.class, new BaseErrorListener(),
                        new HttpRequest.ResponseListener() {
                            @Override
                            public void onResponse(Object o, int pagerCount) {
                                // On success this removes the entry that was bound to this row,
                                // if it is still in the list.
                                mList.remove(data);
                                notifyDataSetChanged();
                            }
                        });
                // The id is added before the request is passed to
                // UserPreferenceHelper.authorization, so it is already present when that call
                // receives it.
                httpRequest.addParams("id", String.valueOf(data.id));
                UserPreferenceHelper.authorization(httpRequest);
            }
        });

        viewHolder.ItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("topic".equals(data.type)){
                    TopicDetailActivity.invoke(context, String.valueOf(data.id));
                }else{
                    ChannelDetailActivity.invoke(context, String.valueOf(data.id));
                }
            }
        });
        // A new nested adapter and layout manager are made on every bind, so the inner strip
        // matches the current entry even when the row view was recycled from another one. The
        // entry is also handed to the adapter so its clicks can pass the entry's type and id.
        ChannelVideoAdapter adapter = new ChannelVideoAdapter(context, data);
        adapter.setList(data.videos);
        LinearLayoutManager linearLayoutManager =new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewHolder.listView.setLayoutManager(linearLayoutManager);
        viewHolder.listView.setAdapter(adapter);

        return convertView;
    }

    /**
     * Appends a page after the existing entries; list must be non-null because addAll is called on
     * it directly.
     */
    public void addList(List<FollowListBean> list) {
        if (mList != null) {
            mList.addAll(list);
            notifyDataSetChanged();
        }

    }

    static class ViewHolder {

        SimpleDraweeView imageHead;
        TextView textTitle;
        TextView textDesc;
        TextView textFollow;
        View ItemContainer;
        RecyclerView listView;
        private final View channel;
        SimpleDraweeView imageBackGround;//背景图

        public ViewHolder(View convertView) {
            imageHead = (SimpleDraweeView) convertView.findViewById(R.id.image_head);
            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            textDesc = (TextView) convertView.findViewById(R.id.text_desc);
            textFollow = (TextView) convertView.findViewById(R.id.btn_follow);
            ItemContainer = convertView.findViewById(R.id.item_container);
            listView = (RecyclerView) convertView.findViewById(R.id.list_view);
            channel = convertView.findViewById(R.id.channel_container);
            imageBackGround = (SimpleDraweeView) convertView.findViewById(R.id.image_back_ground);
        }

        /**
         * Reuses the holder stored in the view's tag, creating and storing one on first use, so
         * the findViewById lookups run once per inflated row.
         */
        public static ViewHolder getHolder(View convertView) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            return holder;
        }
    }


}

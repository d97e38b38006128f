/*
 * Feeds a horizontal RecyclerView with the video thumbnails of one followed entry, the
 * FollowListBean given at construction, whose type and id are passed along with every click.
 * setList replaces the backing list and refreshes. onCreateViewHolder inflates item_channel_video
 * into a ViewHolder that caches its three views. onBindViewHolder loads a resized cover, sets the
 * title and a position-dependent margin, and adds a click listener that opens PlayerActivity2 with
 * the video's tvid.
 */
package com.jalsatia.ui.adapter.mine;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.bean.mine.ChannelVideos;
import com.jalsatia.bean.mine.FollowListBean;
import com.jalsatia.ui2.activity.PlayerActivity2;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelVideoAdapter extends RecyclerView.Adapter {

    private  Activity context;
    /**
     * Backing list owned by the adapter; setList copies the caller's elements in, so later changes
     * to the caller's list show only after setList is called again.
     */
    private List<ChannelVideos> mList = new ArrayList<>();

    private final FollowListBean mData;

    public ChannelVideoAdapter(Activity context, FollowListBean data) {
        this.context = context;
        this.mData = data;
    }

    /**
     * A null argument is ignored and leaves the current videos shown; an empty list clears them.
     */
    public void setList(List<ChannelVideos> ChannelVideoss) {
        if (ChannelVideoss != null) {
            mList.clear();
            mList.addAll(ChannelVideoss);
            notifyDataSetChanged();
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = View.inflate(context, R.layout.item_channel_video, null);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ChannelVideos data = mList.get(position);
        if (holder instanceof ViewHolder){
            ViewHolder viewHolder = (ViewHolder) holder;
            if (data.frontCover != null) {
                // Requests a cover a quarter of the screen wide through
                // ImageUtils.getQiniuResizeUri, e.g. 270 px on a 1080 px screen.
                int width = UiUtils.SCREEN_WIDTH_PIXELS / 4;
                viewHolder.image.setImageURI(ImageUtils.getQiniuResizeUri(data.frontCover, width));
            } else {
                // Holders are recycled, so the image is cleared explicitly; otherwise a row with
                // no cover would keep the picture of the row it showed before.
                viewHolder.image.setImageURI((Uri) null);
            }
            viewHolder.textTitle.setText(data.title);

            ViewGroup.LayoutParams params = viewHolder.ItemContainer.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams){
                // The first item gets 12dp on both sides and every other item only on the right,
                // so the strip starts with a 12dp inset and items sit 12dp apart.
                if (position == 0){
                    ((RelativeLayout.LayoutParams) params).setMargins(UiUtils.dpToPx(12), 0, UiUtils.dpToPx(12), 0);
                }else {
                    ((RelativeLayout.LayoutParams) params).setMargins(0, 0, UiUtils.dpToPx(12), 0);
                }
            }
            viewHolder.ItemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 15: opened from a topic list, 14: opened from a channel list
                    PlayerActivity2.invoke(context, data.tvid, "topic".equals(mData.type)?
                            15:14,
                            String.valueOf(mData.id));

                }
            });
        }



    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mList == null?0:mList.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder{

        SimpleDraweeView image;
        TextView textTitle;
        RelativeLayout ItemContainer;

        public ViewHolder(View convertView) {
            super(convertView);
            image = (SimpleDraweeView) convertView.findViewById(R.id.image_tv_content);
            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            ItemContainer = (RelativeLayout) convertView.findViewById(R.id.item_container);
        }
    }


}

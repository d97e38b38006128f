/*
 * Feeds the horizontal strip of video thumbnails inside a channel row, showing each video's cover
 * and title and opening the player with that video's id on tap. ChannelAdapter creates one per
 * bound row and passes in the channel's videos through setList; a null list shows an empty strip.
 * Each cell's margins depend on its position, so the first cell sits further in from the strip's
 * edge.
 */
package com.jalsatia.ui.adapter.channel;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.bean.channel.ChannelList;
import com.jalsatia.ui.activity.PlayerActivity;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.UiUtils;

import java.util.List;

public class ChannelListVideoAdapter extends BaseAdapter {

    private Context context;
    private List<ChannelList.Videos> mList;

    public ChannelListVideoAdapter(Context context){
        this.context=context;
    }

    public void setList(List<ChannelList.Videos> ChannelVideoss){
        mList=ChannelVideoss;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList==null?0:mList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell is inflated only when no recycled view is given; the holder is then taken from
        // the view's tag.
        if(convertView==null) convertView = View.inflate(context, R.layout.item_channel_video,null);
        ViewHolder viewHolder = ViewHolder.getHolder(convertView);

        final ChannelList.Videos data = mList.get(position);
        if(data.getFront_cover()!=null) {
            // The resize helper gets only the width, a quarter of the screen, for example 270
            // pixels on a 1080-wide screen.
            int width= UiUtils.SCREEN_WIDTH_PIXELS/4;
            int height=UiUtils.SCREEN_HEIGHT_PIXELS/8;
            viewHolder.image.setImageURI(ImageUtils.getQiniuResizeUri(data.getFront_cover(),width));
        } else {
            // A null URI clears the image, so a recycled cell does not keep the previous video's
            // cover.
            viewHolder.image.setImageURI((Uri) null);
        }
        viewHolder.textTitle.setText(data.getTitle());

        ViewGroup.LayoutParams params = viewHolder.ItemContainer.getLayoutParams();

        // Margins are changed only when the container's params are RelativeLayout params. The
        // first cell gets a 12dp leading margin; later cells get none. Every cell keeps a 10dp
        // trailing gap and a 14dp bottom margin.
        if(params instanceof RelativeLayout.LayoutParams){
            if(position==0){
                ((RelativeLayout.LayoutParams) params).setMargins(UiUtils.dpToPx(12), 0, UiUtils.dpToPx(10), UiUtils.dpToPx(14));
            }else{
                ((RelativeLayout.LayoutParams) params).setMargins(0,0, UiUtils.dpToPx(10), UiUtils.dpToPx(14));
            }
        }
        viewHolder.ItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click captures this position's video, so each cell opens its own video.
                PlayerActivity.invoke(context,data.getId());
            }
        });
        return convertView;
    }

    /**
     * Caches the cover, title and container views of one cell in the view's tag.
     */
    static class ViewHolder{
        SimpleDraweeView image;
        TextView textTitle;
        public ViewHolder(View convertView) {
            image = (SimpleDraweeView) convertView.findViewById(R.id.image_tv_content);
            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            ItemContainer = (RelativeLayout)convertView.findViewById(R.id.item_container);
        }

        RelativeLayout ItemContainer;
        public static ViewHolder getHolder(View convertView) {
            ViewHolder holder = (ViewHolder)convertView.getTag();
            if(holder==null){
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            return holder;
        }
    }
}

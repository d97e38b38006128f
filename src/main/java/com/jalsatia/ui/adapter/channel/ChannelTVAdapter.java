/*
 * Lists TV videos as rows showing a cover, title, topic name and duration; a tap opens the player
 * with the video id, 15 and the topic id. showImage switches cover loading on or off, and while it
 * is off every row's image is cleared. setList keeps the caller's list by reference, and addList
 * appends into it only after setList has supplied a list.
 */
package com.jalsatia.ui.adapter.channel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.bean.tv.TVListBean;
import com.jalsatia.ui2.activity.PlayerActivity2;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.UiUtils;

import java.util.List;

public class ChannelTVAdapter extends BaseAdapter {
    /**
     * Covers load by default, until showImage(false) is called.
     */
    private boolean isShow = true;

    private Activity context;
    private List<TVListBean> mTVList;

    public ChannelTVAdapter(Activity context){
        this.context = context;
    }

    public void setList(List<TVListBean> tvListBeans){
        mTVList = tvListBeans;
        notifyDataSetChanged();
    }

    public void showImage(boolean isShow){
        // The adapter rebinds only when the flag actually changes, so repeated calls with the same
        // value cost nothing.
        if(this.isShow != isShow){
            this.isShow = isShow;
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        return mTVList==null?0:mTVList.size();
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
        if(convertView==null) convertView = View.inflate(context,R.layout.item_tv_no_date,null);
        ViewHolder viewHolder = ViewHolder.getHolder(convertView);

        final TVListBean data = mTVList.get(position);
        if(isShow) {
            if (data.getFront_cover() != null) {
                // The cover width passed to the resize helper is five sixths of the screen, for
                // example 900 pixels on a 1080-wide screen.
                int width = UiUtils.SCREEN_WIDTH_PIXELS * 5 / 6;
                int height = UiUtils.SCREEN_HEIGHT_PIXELS / 3;
                viewHolder.image.setImageURI(ImageUtils.getQiniuResizeUri(data.getFront_cover(), width));
            } else {
                viewHolder.image.setImageURI(null);
            }
        }else{
            // With covers off, the image is cleared so a recycled row shows no stale cover.
            viewHolder.image.setImageURI(null);
        }
        viewHolder.textTitle.setText(data.getTitle());
        // Each item needs a non-null topic, and the next line needs a non-null duration string; a
        // null for either throws while binding.
        viewHolder.textType.setText(data.getTopic().getName());
        // The duration is parsed as whole seconds and multiplied by 1000 to get milliseconds, then
        // shown as minutes and seconds, so "125" becomes 125000 ms and reads as 02’05. Long.decode
        // also accepts 0x and leading-zero octal forms.
        viewHolder.textTime.setText(DateUtils.formatDate(Long.decode(data.getDuration())*1000,"mm\u2019ss"));
        viewHolder.ItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while starting the player is caught and printed, so the tap then
                // simply does nothing.
                try{
                    PlayerActivity2.invoke(context,data.getId(), 15, String.valueOf(data.getTopic().getId()));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }
    public void addList(List<TVListBean> list){
        // Before setList, an append is dropped without any notice.
        if(mTVList != null) {
            mTVList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the image, the three text views and the container of one row in the view's tag.
     */
    static class ViewHolder{
        SimpleDraweeView image;
        TextView textTime;
        TextView textTitle;
        TextView textType;
        public ViewHolder(View convertView) {
            image = (SimpleDraweeView) convertView.findViewById(R.id.image_tv_content);
            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            textTime = (TextView) convertView.findViewById(R.id.text_time);
            textType = (TextView)convertView.findViewById(R.id.text_type);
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

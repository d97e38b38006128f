/*
 * Binds recommended videos to list rows, with a switch that turns cover loading on and off.
 * setList keeps the caller's list, and showImage stores the flag and refreshes the list only when
 * the value changes. getView fills each recycled row through a ViewHolder cached in the tag with
 * the cover, title, channel line, topic and duration, and a click opens the player for that
 * entry's id.
 */
package com.jalsatia.ui.adapter.tv;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.bean.tv.Commend;
import com.jalsatia.ui.activity.PlayerActivity;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.UiUtils;

import java.util.List;

public class TVCommendAdapter extends BaseAdapter {

    private Activity context;

    private List<Commend> mList;

    /**
     * Starts true, so covers load until showImage(false) is called.
     */
    private boolean isShow = true;

    public TVCommendAdapter(Activity context) {
        this.context = context;
    }

    public void setList(List<Commend> tvListBeans) {
        mList = tvListBeans;
        notifyDataSetChanged();
    }

    /**
     * 设置是否加载图片
     *
     * @param show 为true时加载图片，为false时不加载
     */
    public void showImage(boolean show) {


        // Repeated calls with the same value do not trigger another redraw.
        if (isShow != show) {
            isShow = show;
            notifyDataSetChanged();
        }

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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_commend, null);
        }

        final ViewHolder viewHolder = ViewHolder.getHolder(convertView);

        final Commend data = mList.get(position);
        // When the flag is off or the cover is empty, the image is cleared so that a recycled row
        // never keeps an older cover. Otherwise it is requested at a quarter of the screen width,
        // for example 270 px on a 1080 px screen.
        if (isShow && !TextUtils.isEmpty(data.getFront_cover())) {
            int width = UiUtils.SCREEN_WIDTH_PIXELS / 4;
            viewHolder.image.setImageURI(ImageUtils.getQiniuResizeUri(data.getFront_cover(), width));
        } else
            viewHolder.image.setImageURI(null);

        viewHolder.textTitle.setText(data.getTitle());
        // Falls back to "jalsaTia" when there is no channel or its name is empty. The text goes
        // through Html.fromHtml, so markup or entities in the name are interpreted.
        viewHolder.textChannel.setText(Html.fromHtml(String.format("by %s", (data.getChannel() != null && data.getChannel().getName() != null && !TextUtils.isEmpty(data.getChannel().getName())) ? data.getChannel().getName() : "jalsaTia")));

        viewHolder.textTag.setText(data.getTopic().getName());

        // The duration here is a number of seconds, multiplied by 1000L to give milliseconds and
        // shown with the pattern mm’ss.
        viewHolder.textTime.setText(DateUtils.formatDate(data.getDuration() * 1000L, "mm’ss"));
        // Reassigned on every bind so that the click follows the row's current entry.
        viewHolder.ItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerActivity.invoke(context, data.getId());
            }
        });

        return convertView;
    }


    /**
     * Caches the row's child views in its tag, and getHolder creates one only when the tag is
     * empty.
     */
    static class ViewHolder {
        SimpleDraweeView image;
        TextView textTitle;
        TextView textTime;
        TextView textChannel;
        TextView textTag;
        RelativeLayout ItemContainer;

        public ViewHolder(View convertView) {
            image = (SimpleDraweeView) convertView.findViewById(R.id.image_item);
            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            textTime = (TextView) convertView.findViewById(R.id.text_time);
            textChannel = (TextView) convertView.findViewById(R.id.text_channel);
            textTag = (TextView) convertView.findViewById(R.id.text_tag);
            ItemContainer = (RelativeLayout) convertView.findViewById(R.id.relative_item);
        }

        //get holder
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

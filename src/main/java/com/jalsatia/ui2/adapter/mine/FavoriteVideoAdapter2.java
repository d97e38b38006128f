/*
 * Shows a user's favorited videos as RecyclerView rows. The request goes to the favorites endpoint
 * with expand=video,topic, and its items are typed as MineVideoList. setList and addList keep them
 * in mList, which drives the view types, the binding and the count. Each row shows the video's
 * cover, title, topic name and duration, and a tap opens the player for that video; a null entry
 * after position 0 becomes the end-of-list footer.
 */
package com.jalsatia.ui2.adapter.mine;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.mine.MineVideoList;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui2.activity.PlayerActivity2;
import com.jalsatia.ui2.adapter.BaseListAdapter;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.UiUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FavoriteVideoAdapter2 extends BaseListAdapter {
    /**
     * Null until setList gets a non-null list; addList appends to it directly, so setList must
     * have run first.
     */
    private List<MineVideoList> mList;

    public FavoriteVideoAdapter2(Activity context) {
        super(context);
    }

    @Override
    protected UrlBuilder getRequestUrl() {
        return new UrlBuilder(ApiManageHelper.GET_FAVORITES).addParams("expand", "video,topic");
    }

    @Override
    protected Type getDataType() {
        return new TypeToken<ArrayList<MineVideoList>>() {
        }.getType();
    }

    @Override
    protected void setList(List list) {
        // A null argument leaves the current list in place.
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

    // A null entry past the first position is the end-of-list footer (-1)
    @Override
    public int getItemViewType(int position) {
        // Position 0 always gets a video row, even for a null entry, which onBindViewHolder then
        // skips.
        return position > 0 && mList.get(position) == null ? -1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View convertView;
        switch (viewType) {
            case 0:
                convertView = View.inflate(context, R.layout.item_video_2, null);
                viewHolder = new FavoriteVideoAdapter2.FavoriteViewHolder(convertView);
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
        if (holder instanceof EndViewHolder) return;
        FavoriteViewHolder viewHolder = (FavoriteViewHolder) holder;
        final MineVideoList data = mList.get(position);
        // Nothing is set for a null entry or for one without a video object, including the click
        // listener.
        if (data == null || data.video == null) return;
        if (data.video.frontCover != null) {
            // The cover is resized to the full screen width, e.g. 1080 px.
            int width = UiUtils.SCREEN_WIDTH_PIXELS;
            viewHolder.imageTvContent.setImageURI(ImageUtils.getQiniuResizeUri(data.video.frontCover, width));
        } else {
            viewHolder.imageTvContent.setImageURI((Uri) null);
        }
        viewHolder.textTitle.setText(data.video.title);
        viewHolder.textType.setText(data.video.topicName);
        // duration is in seconds, scaled to milliseconds, e.g. 125 s becomes 125000 ms.
        viewHolder.textTime.setText(DateUtils.formatDate(data.video.duration * 1000L, "mm`ss``"));
        viewHolder.linearContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with a null id does nothing. Otherwise Integer.decode parses the id; it
                // reads a 0x or # prefix as hex and a leading 0 as octal, and throws
                // NumberFormatException for non-numeric text.
                if (data.video.id != null)
                    PlayerActivity2.invoke(context, Integer.decode(data.video.id), 13);
            }
        });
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
     * Holds the row's child views, looked up once from item_video_2; linearContainer is the view
     * that takes the tap.
     */
    static class FavoriteViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageTvContent;
        TextView textTitle;
        TextView textType;
        TextView textTime;
        View linearContainer;


        public FavoriteViewHolder(View convertView) {
            super(convertView);

            imageTvContent = (SimpleDraweeView) convertView.findViewById(R.id.image_tv_content);
            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            textType = (TextView) convertView.findViewById(R.id.text_type);
            textTime = (TextView) convertView.findViewById(R.id.text_time);
            linearContainer = convertView.findViewById(R.id.linear_container);
        }
    }
}

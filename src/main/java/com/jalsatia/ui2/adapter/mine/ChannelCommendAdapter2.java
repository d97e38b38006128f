/*
 * Lists recommended channels, each shown as an avatar and a name. ChannelDetailAdapter uses it as
 * the horizontal row in its header. Tapping an item opens ChannelDetailActivity2 with the page
 * type and that item. The first item gets extra left margin so that the row starts inset.
 */
package com.jalsatia.ui2.adapter.mine;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.bean.channel.ChannelList;
import com.jalsatia.ui2.activity.mine.ChannelDetailActivity2;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.UiUtils;

import java.util.List;

/**
 * Description: 频道简介的推荐二级
 */

public class ChannelCommendAdapter2 extends RecyclerView.Adapter {
    private List<ChannelList> mList;
    private final int mPageType;
    /**
     * When false, every avatar is cleared instead of loaded.
     */
    private boolean isShow = true;
    private Context context;

    public ChannelCommendAdapter2(Context context, int pageType, List<ChannelList> list) {
        mList = list;
        mPageType = pageType;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(context, R.layout.item_channel_commend, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChannelList data = mList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        if (isShow) {
            if (data.getAvatar() != null) {
                // Requests the avatar resized to a tenth of the screen width, so 108px on a
                // 1080px-wide screen.
                int width = UiUtils.SCREEN_WIDTH_PIXELS / 10;
                viewHolder.image.setImageURI(ImageUtils.getQiniuResizeUri(data.getAvatar(), width));
            } else {
                // The explicit null URI clears any image left over from a recycled holder.
                viewHolder.image.setImageURI((Uri) null);
            }
        } else {
            viewHolder.image.setImageURI((Uri) null);
        }
        viewHolder.textTitle.setText(data.getName());

        // 设置 itemContainer 的外部间距
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.itemContainer.getLayoutParams();
        // Margins are set on every bind because holders are recycled. Only position 0 gets the
        // 14dp left inset, and every item keeps a 15dp right gap.
        if (position == 0) {
            params.setMargins(UiUtils.dpToPx(14), 0, UiUtils.dpToPx(15), 0);
        } else {
            params.setMargins(0, 0, UiUtils.dpToPx(15), 0);
        }
        viewHolder.itemContainer.setLayoutParams(params);

        viewHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelDetailActivity2.invoke(context, mPageType, data);
            }
        });
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items.
        return mList == null ? 0 : mList.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        TextView textTitle;
        View itemContainer;

        public ViewHolder(View convertView) {
            super(convertView);
            image = (SimpleDraweeView) convertView.findViewById(R.id.image_head);
            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            itemContainer = convertView.findViewById(R.id.item_container);
        }
    }

}

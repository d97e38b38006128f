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
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.UiUtils;

import java.util.List;

/**
 * Row of recommended channels or topics on their page; a tap opens the item. Image loading can be
 * switched off through showImage.
 */
abstract class CommendAdapter<T> extends BaseAdapter {
    protected final Context context;
    private List<T> mList;
    private boolean isShow = true;

    CommendAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference. A null list shows no items.
     */
    public void setList(List<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void showImage(boolean show) {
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
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_channel_commend, null);
        }
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.image_head);
        View itemContainer = convertView.findViewById(R.id.item_container);
        final T data = mList.get(position);
        // The avatar is requested at a tenth of the screen width, e.g. 108 px on a 1080 px screen.
        if (isShow && getAvatar(data) != null) {
            image.setImageURI(ImageUtils.getQiniuResizeUri(getAvatar(data), UiUtils.SCREEN_WIDTH_PIXELS / 10));
        } else {
            image.setImageURI((Uri) null);
        }
        ((TextView) convertView.findViewById(R.id.text_title)).setText(getName(data));
        // Only the first item gets the 14dp left inset; both branches set all margins for reuse.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemContainer.getLayoutParams();
        params.setMargins(position == 0 ? UiUtils.dpToPx(14) : 0, 0, UiUtils.dpToPx(15), 0);
        itemContainer.setLayoutParams(params);
        itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(data);
            }
        });
        return convertView;
    }

    protected abstract String getAvatar(T data);

    protected abstract String getName(T data);

    protected abstract void open(T data);
}

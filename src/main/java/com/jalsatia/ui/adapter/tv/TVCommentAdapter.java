/*
 * Binds comments to list rows. setList keeps the caller's list, and showImage turns avatar loading
 * on or off, refreshing only when the flag changes. getView fills a recycled row through a
 * ViewHolder cached in the tag with the avatar, nickname, relative time and content, and hides the
 * divider above the first row.
 */
package com.jalsatia.ui.adapter.tv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.bean.tv.Comment;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.UiUtils;

import java.util.List;

public class TVCommentAdapter extends BaseAdapter {

    private Context context;

    private List<Comment> mList;

    /**
     * Starts true, and showImage(false) stops avatar requests for rows bound after that call.
     */
    private boolean isShow = true;

    public TVCommentAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<Comment> tvListBeans) {
        mList = tvListBeans;
        notifyDataSetChanged();
    }

    /**
     * 设置是否加载图片
     *
     * @param show 为true时加载图片，为false时不加载
     */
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
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_comment, null);
        }

        final ViewHolder viewHolder = ViewHolder.getHolder(convertView);

        final Comment data = mList.get(position);

        // Both branches set the divider because a recycled row may come from any position.
        if (position == 0) {
            viewHolder.divider.setVisibility(View.GONE);
        } else
            viewHolder.divider.setVisibility(View.VISIBLE);

        // Without a user detail, the avatar and name are cleared rather than left over from the
        // row's previous comment.
        if (data.userDetail != null) {
            if (!TextUtils.isEmpty(data.userDetail.avatar) && isShow) {
                // Avatars are requested at a tenth of the screen width, for example 108 px on a
                // 1080 px screen.
                int width = UiUtils.SCREEN_WIDTH_PIXELS / 10;
                viewHolder.image.setImageURI(ImageUtils.getQiniuResizeUri(data.userDetail.avatar, width));
            } else {
                viewHolder.image.setImageURI(null);
            }


            viewHolder.textAuth.setText(data.userDetail.nickname);
        } else {
            viewHolder.image.setImageURI(null);
            viewHolder.textAuth.setText(null);
        }

        // createdAt is a string of seconds. Long.parseLong throws NumberFormatException if it is
        // not a plain decimal number, and the result is turned into milliseconds for
        // DateUtils.getShowTime.
        viewHolder.textTime.setText(DateUtils.getShowTime(Long.parseLong(data.createdAt) * 1000));
        viewHolder.textContent.setText(data.content);

        return convertView;
    }


    /**
     * Holds the row's child views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        SimpleDraweeView image;
        TextView textAuth;
        TextView textTime;
        TextView textContent;
        RelativeLayout ItemContainer;
        View divider;

        public ViewHolder(View convertView) {
            image = (SimpleDraweeView) convertView.findViewById(R.id.image_item);
            textAuth = (TextView) convertView.findViewById(R.id.text_auth);
            textTime = (TextView) convertView.findViewById(R.id.text_time);
            textContent = (TextView) convertView.findViewById(R.id.text_content);
            ItemContainer = (RelativeLayout) convertView.findViewById(R.id.relative_item);
            divider = (View) convertView.findViewById(R.id.divider);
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

/*
 * Lists the user's liked videos as rows with a cover and a title, separated by a top line that the
 * first row hides. setList replaces the backing list of MineVideoList entries and addList extends
 * it. getView reuses inflated item_tv rows through a tag-cached ViewHolder and binds each entry's
 * nested video fields. The date label's size and margins are rebuilt on every bind, so recycled
 * rows get the spacing of their new position.
 */
package com.jalsatia.ui.adapter.mine;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.bean.mine.MineVideoList;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class LikeAdapter extends BaseAdapter {

    private Context context;
    private List<MineVideoList> mTVList = new ArrayList<>();

    public LikeAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument is ignored and keeps the current rows.
     */
    public void setList(List<MineVideoList> tvListBeans) {
        if (tvListBeans != null) {
            mTVList.clear();
            mTVList.addAll(tvListBeans);
            notifyDataSetChanged();

        }
    }

    @Override
    public int getCount() {
        return mTVList == null ? 0 : mTVList.size();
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
            convertView = View.inflate(context, R.layout.item_tv, null);
        }
        ViewHolder viewHolder = ViewHolder.getHolder(convertView);
        MineVideoList data = mTVList.get(position);
        // data.video is read without a null check, so every entry must carry a video.
        if (data.video.frontCover != null) {
            Uri uri = Uri.parse(data.video.frontCover);

            // The cover is requested at five sixths of the screen width via getQiniuResizeUri,
            // e.g. 900 px on a 1080 px screen.
            int width = UiUtils.SCREEN_WIDTH_PIXELS *5/6;
            int height = UiUtils.SCREEN_HEIGHT_PIXELS /4;
            viewHolder.image.setImageURI(ImageUtils.getQiniuResizeUri(data.video.frontCover,width ));
        } else {
            // Cleared explicitly so a recycled row without a cover does not show the previous
            // entry's image.
            viewHolder.image.setImageURI((Uri) null);
        }
        viewHolder.textTitle.setText(data.video.title);
        // The label has a fixed size of 52 x 21 dp; using LinearLayout params assumes textDate's
        // parent is a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dpToPx(52), UiUtils.dpToPx(21));
        // Only the first row gets a 12dp top margin and no top line; all later rows have no top
        // margin and show the line, so the line appears only between rows.
        if (position ==0){
            params.setMargins(UiUtils.dpToPx(12), UiUtils.dpToPx(12), 0, 0);
            viewHolder.topLine.setVisibility(View.GONE);
        }else {
            params.setMargins(UiUtils.dpToPx(12), 0, 0, 0);
            viewHolder.topLine.setVisibility(View.VISIBLE);
        }
        viewHolder.textDate.setLayoutParams(params);
        return convertView;
    }

    /**
     * Appends after the existing rows; list must be non-null because addAll is called on it
     * directly.
     */
    public void addList(List<MineVideoList> list) {
        if (mTVList != null) {
            mTVList.addAll(list);
            notifyDataSetChanged();
        }
    }

    static class ViewHolder {

        SimpleDraweeView image;
        TextView textTitle;
        TextView textTime;
        TextView textType;
        TextView textDate;
        RelativeLayout ItemContainer;
        View dateContainer;
        View topLine;

        public ViewHolder(View convertView) {
            image = (SimpleDraweeView) convertView.findViewById(R.id.image_tv_content);
            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            textTime = (TextView) convertView.findViewById(R.id.text_time);
            textType = (TextView) convertView.findViewById(R.id.text_type);
            textDate = (TextView) convertView.findViewById(R.id.text_date);
            ItemContainer = (RelativeLayout) convertView.findViewById(R.id.item_container);
            dateContainer = convertView.findViewById(R.id.date_container);
            topLine = convertView.findViewById(R.id.top_line);
        }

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

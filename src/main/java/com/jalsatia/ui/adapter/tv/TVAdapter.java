/*
 * Binds video entries to a timeline list grouped by date. setList keeps the caller's list itself,
 * and addList appends into that same list, so addList has no effect until setList has given a
 * non-null list. getView loads a resized cover, title, topic and duration, plus a date header that
 * shows only when the day differs from the previous row. It then adjusts the header margins and
 * the top line for the first row, and a tap opens the player for that entry's id.
 */
package com.jalsatia.ui.adapter.tv;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.bean.tv.TVListBean;
import com.jalsatia.ui.activity.PlayerActivity;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.UiUtils;

import java.util.List;

public class TVAdapter extends BaseAdapter {

    private Activity context;

    private List<TVListBean> mTVList;

    public TVAdapter(Activity context) {
        this.context = context;
    }

    public void setList(List<TVListBean> tvListBeans) {
        // No copy is made, so the adapter and the caller share this list; passing null leaves
        // getCount at 0.
        mTVList = tvListBeans;
        notifyDataSetChanged();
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

        final ViewHolder viewHolder = ViewHolder.getHolder(convertView);

        final TVListBean data = mTVList.get(position);
        if (data.getFront_cover() != null) {

            // The cover is requested at five sixths of the screen width through
            // ImageUtils.getQiniuResizeUri, for example 900 px on a 1080 px screen.
            int width = UiUtils.SCREEN_WIDTH_PIXELS * 5 / 6;
            int height = UiUtils.SCREEN_HEIGHT_PIXELS / 4;
            viewHolder.image.setImageURI(ImageUtils.getQiniuResizeUri(data.getFront_cover(), width));
        } else {
            // Cleared explicitly so that a recycled row does not keep the previous entry's cover.
            viewHolder.image.setImageURI((Uri) null);
        }


        viewHolder.textTitle.setText(data.getTitle());
        viewHolder.textType.setText(data.getTopic().getName());

        // created_at is in seconds, and multiplying by 1000L gives the milliseconds that
        // formatDate takes.
        CharSequence createDate = DateUtils.formatDate(data.getCreated_at() * 1000L, "MM-dd");

        // mPreviousDate is recomputed from position - 1 on each call, so the result does not
        // depend on the order in which the list view binds rows.
        if (position > 0)
            mPreviousDate = DateUtils.formatDate(mTVList.get(position - 1).getCreated_at() * 1000L, "MM-dd");
        else
            mPreviousDate = null;

        // 与上一条同一天时隐藏日期
        if (mPreviousDate != null && mPreviousDate.length() != 0 && mPreviousDate.equals(createDate)) {
            // For example, rows dated 03-05, 03-05 and 03-06 show a header on rows 0 and 2 and
            // hide it on row 1. Row 0 always shows it because mPreviousDate is null there.
            viewHolder.dateContainer.setVisibility(View.GONE);
        } else {
            viewHolder.dateContainer.setVisibility(View.VISIBLE);
            viewHolder.textDate.setText(createDate);
        }

        // The duration is a string of seconds. Long.decode also accepts a 0x or # hex prefix and
        // reads a leading 0 as octal, and it throws NumberFormatException for anything else. For
        // example, "125" gives 125000 ms, shown with the pattern mm’ss.
        viewHolder.textTime.setText(DateUtils.formatDate(Long.decode(data.getDuration()) * 1000, "mm’ss"));

        // Reset on each bind so that a recycled row opens the entry it now shows.
        viewHolder.ItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerActivity.invoke(context, data.getId());
            }
        });

        // The date label is fixed at 52 by 21 dp. Only the first row gets a 12 dp top margin and
        // hides the top line, and the else branch restores both because rows are recycled.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dpToPx(52), UiUtils.dpToPx(21));
        if (position == 0) {
            params.setMargins(UiUtils.dpToPx(12), UiUtils.dpToPx(12), 0, 0);
            viewHolder.topLine.setVisibility(View.GONE);
        } else {
            params.setMargins(UiUtils.dpToPx(12), 0, 0, 0);
            viewHolder.topLine.setVisibility(View.VISIBLE);
        }

        viewHolder.textDate.setLayoutParams(params);

        return convertView;
    }

    /**
     * Appends into the list passed to setList, so the caller's list grows too. Before any setList,
     * or after setList(null), the call does nothing.
     */
    public void addList(List<TVListBean> list) {
        if (mTVList != null) {
            mTVList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Written and read within a single getView call.
     */
    private CharSequence mPreviousDate;
    /**
     * Caches the row's child views in the view tag so the lookups run once per inflated row.
     */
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
            dateContainer = (View) convertView.findViewById(R.id.date_container);
            topLine = (View) convertView.findViewById(R.id.top_line);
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

/*
 * Binds a list of TV items to list rows, each showing a resized cover, title, name and duration,
 * and makes a tap open the player for that item. setList only swaps the list reference and asks
 * for a redraw; getCount treats a null list as empty, so no rows are built before the first
 * setList. Each row view keeps its ViewHolder in its tag, so the child lookups run once per view.
 */
package com.jalsatia.ui.adapter.home;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.bean.home.HomeTVListBean;
import com.jalsatia.ui.activity.PlayerActivity;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.UiUtils;

import java.util.List;

/**
 * @value 首页TV列表适配器
 */
public class HomeTVAdapter extends BaseAdapter {
    private List<HomeTVListBean> mTVList;
    private Context context;

    public HomeTVAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<HomeTVListBean> tvListBeans) {
        this.mTVList = tvListBeans;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list gives zero rows, so getView never reaches mTVList.get while the list is
        // unset.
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
            convertView = View.inflate(context, R.layout.item_tv_no_date, null);
        }
        final ViewHolder viewHolder = ViewHolder.getHolder(convertView);
        // The position comes from getCount over the same list, so it stays in range as long as the
        // list is not changed outside setList.
        final HomeTVListBean data = mTVList.get(position);
        if (data.getFront_cover() != null) {
            Uri uri = Uri.parse(data.getFront_cover());
            //屏幕5/6宽度
            int width = 5*UiUtils.SCREEN_WIDTH_PIXELS / 6;
            //图片高度
            int height = UiUtils.SCREEN_HEIGHT_PIXELS / 4;
            // The cover is requested at five sixths of the screen width, for example 5 * 1080 / 6
            // = 900 pixels on a 1080-pixel-wide screen.
            viewHolder.image.setImageURI(ImageUtils.getQiniuResizeUri(data.getFront_cover(), width));
        } else {
            // Clears the image so a recycled row does not keep the previous item's cover when this
            // item has none.
            viewHolder.image.setImageURI((Uri) null);
        }
        viewHolder.textTitle.setText(data.getTitle());
        viewHolder.textType.setText(data.getName());
        // The duration string is decoded as seconds and multiplied by 1000 to give milliseconds
        // before formatting as minutes and seconds; for example "95" becomes 95000. A null or
        // non-numeric duration throws here, because this decode is outside any try.
        viewHolder.textTime.setText(DateUtils.formatDate(Long.decode(data.getDuration()) * 1000l, "mm’ss"));
        viewHolder.ItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-numeric id makes parseInt throw; the catch prints it, and the tap then
                // does nothing.
                try {
                    PlayerActivity.invoke(context, Integer.parseInt(data.getId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView image;

        TextView textTitle;
        TextView textType;
        TextView textTime;
        RelativeLayout ItemContainer;

        public ViewHolder(View convertView) {
            this.image = (SimpleDraweeView) convertView.findViewById(R.id.image_tv_content);
            this.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            this.textTime = (TextView) convertView.findViewById(R.id.text_time);
            this.textType = (TextView) convertView.findViewById(R.id.text_type);
            this.ItemContainer = (RelativeLayout) convertView.findViewById(R.id.item_container);
        }

        /**
         * The first call on a view creates the holder and stores it in the tag. Later calls for
         * the same recycled view return that holder.
         */
        public static ViewHolder getHolder(View convertView) {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            return viewHolder;
        }
    }
}

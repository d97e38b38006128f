/*
 * Binds HomeActivitiesBean items into list rows showing picture, title, location, date and price,
 * and opens ActivitiesDetailActivity with the item id on tap. For items with a picture, ImageUtils
 * is also asked for a dark muted colour from the image, which paints the bottom bar and price
 * container when its callback fires. That callback can arrive after the row has been recycled for
 * another item. Each ViewHolder therefore remembers the item it was last bound to, and the
 * callback drops colours meant for an older item. setList shares the caller's list, and getCount
 * is 0 until a list is set.
 */
package com.jalsatia.ui.adapter.home;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.bean.home.HomeActivitiesBean;
import com.jalsatia.ui.activity.ActivitiesDetailActivity;
import com.jalsatia.ui.customview.GradientBarView;
import com.jalsatia.ui.customview.xlistview.ShapeRelativeLayout;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.UiUtils;

import java.util.List;

public class HomeActivitiesAdapter extends BaseAdapter {

    private List<HomeActivitiesBean> activitiesList;

    public void setList(List<HomeActivitiesBean> activitiesList) {
        this.activitiesList = activitiesList;
        notifyDataSetChanged();
    }

    private Context context;

    public HomeActivitiesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return activitiesList == null ? 0 : activitiesList.size();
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
            convertView = View.inflate(JalsaTiaApplication.getInstance().getApplicationContext(), R.layout.item_activities, null);
        }
        // Declared final so the colour callback below can reach this row's views.
        final ViewHolder viewHolder = ViewHolder.getHolder(convertView);
        final HomeActivitiesBean data = activitiesList.get(position);
        // The corner radii are reapplied on every bind: 4 dp on the bottom bar's lower corners,
        // and 100 dp on the free tag and on the price container's left side.
        viewHolder.bottomContainer.setmBottomLeftRadius(UiUtils.dpToPx(4));
        viewHolder.bottomContainer.setmBottomRightRadius(UiUtils.dpToPx(4));
        viewHolder.textFree.setRadius(UiUtils.dpToPx(100));
        viewHolder.priceContainer.setmTopLeftRadius(UiUtils.dpToPx(100));
        viewHolder.priceContainer.setmBottomLeftRadius(UiUtils.dpToPx(100));
        // Records which item this row now shows, so the colour callback can compare against it.
        viewHolder.boundData = data;
        // Only a non-blank avatar loads the image and starts the colour lookup. Otherwise the
        // image and both backgrounds are cleared, so a recycled row does not keep the previous
        // item's look.
        if (data.avatar != null && !data.avatar.trim().isEmpty()) {
            // For example, a 1080-pixel width requests 810 pixels for both the image and the
            // colour lookup.
            int width = UiUtils.SCREEN_WIDTH_PIXELS * 3 / 4;
            int height = UiUtils.SCREEN_HEIGHT_PIXELS / 4;
            viewHolder.image.setImageURI(ImageUtils.getQiniuResizeUri(data.avatar, width));
            ImageUtils.getDarkMutedColor(data.avatar, width, height, new ImageUtils.GetColorListener() {
                @Override
                public void onGetColor(int color) {
                    // If the row was rebound to a newer item in the meantime, its current colour
                    // is kept. Reference comparison is enough because boundData is the exact list
                    // element bound here.
                    if (viewHolder.boundData != data) {
                        return;
                    }
                    viewHolder.bottomContainer.setColor(color);
                    viewHolder.priceContainer.setColor(color);
                }
            });
        } else {
            viewHolder.image.setImageURI((Uri) null);
            viewHolder.bottomContainer.setColor(Color.TRANSPARENT);
            viewHolder.priceContainer.setColor(Color.TRANSPARENT);
        }
        // Every row uses the one-time layout, and the long-time container is hidden on each bind.
        viewHolder.oneTimeContainer.setVisibility(View.VISIBLE);
        viewHolder.longTimeContainer.setVisibility(View.GONE);
        viewHolder.textTitle.setText(data.title);
        viewHolder.textType.setText(data.sLocation);
        // time is a string of seconds. Long.decode also accepts hex or octal forms, and a
        // non-numeric value throws NumberFormatException out of getView.
        viewHolder.textTime.setText(DateUtils.formatDate(Long.decode(data.time) * 1000L, "yyyy-MM-dd"));
        // an expense of exactly zero means the activity is free
        if (Double.parseDouble(data.expense) <= 0 && Double.parseDouble(data.expense) >= 0) {
            // Both bounds hold only for zero, so "0.00" counts as free while "0.01" shows a price.
            // An expense that does not parse as a double throws. In the free case the currency
            // mark is hidden and the fixed label is shown at 12 sp.
            viewHolder.textMoneyLogo.setVisibility(View.GONE);
            viewHolder.textPrice.setText("免费");
            viewHolder.textPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            viewHolder.textMoneyLogo.setVisibility(View.VISIBLE);
            // The paid case shows the expense string exactly as received, e.g. "25.5" stays
            // "25.5", next to the currency mark at 16 sp.
            viewHolder.textPrice.setText(data.expense);
            viewHolder.textPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        // The listener is rebuilt on each bind, so a recycled row opens the id of the item it
        // currently shows.
        viewHolder.relativeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitiesDetailActivity.invoke(context, data.id);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView image;
        TextView textTitle;
        TextView textType;
        TextView textTime;
        TextView textPrice;
        RelativeLayout relativeItem;
        View longTimeContainer;
        View oneTimeContainer;
        TextView textTitleLt;
        TextView textTypeLt;
        TextView textTimeLt;
        ShapeRelativeLayout textFree;
        View viewMontm;
        ShapeRelativeLayout priceContainer;
        GradientBarView bottomContainer;
        View itemShadow;
        View textMoneyLogo;
        /**
         * The item this row was last bound to. The asynchronous colour callback checks it so that
         * a recycled row is not repainted for an older item.
         */
        HomeActivitiesBean boundData;

        public ViewHolder(View convertView) {
            image = (SimpleDraweeView) convertView.findViewById(R.id.image_content);
            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            textType = (TextView) convertView.findViewById(R.id.text_type);
            textTime = (TextView) convertView.findViewById(R.id.text_time);
            textPrice = (TextView) convertView.findViewById(R.id.text_price);
            relativeItem = (RelativeLayout) convertView.findViewById(R.id.item_container);
            longTimeContainer = convertView.findViewById(R.id.long_time_container);
            oneTimeContainer = convertView.findViewById(R.id.one_time_container);
            textTitleLt = (TextView) convertView.findViewById(R.id.text_title_lt);
            textTypeLt = (TextView) convertView.findViewById(R.id.text_type_lt);
            textTimeLt = (TextView) convertView.findViewById(R.id.text_time_lt);
            textFree = (ShapeRelativeLayout) convertView.findViewById(R.id.text_free);
            viewMontm = convertView.findViewById(R.id.view_montmorillonite);
            priceContainer = (ShapeRelativeLayout) convertView.findViewById(R.id.text_price_container);
            bottomContainer = (GradientBarView) convertView.findViewById(R.id.bottom_bg);
            itemShadow = convertView.findViewById(R.id.item_back_ground);
            textMoneyLogo = convertView.findViewById(R.id.text_money_logo);
        }

        /**
         * Returns the holder kept in the view's tag, or builds it and stores it there on the
         * view's first use.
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

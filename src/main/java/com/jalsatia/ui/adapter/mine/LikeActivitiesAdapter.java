/*
 * Lists the activities a user liked; each LikeActivities wraps an ActivityEntity that decides the
 * row's look. getView reuses rows through a tag-cached ViewHolder and switches between a one-time
 * layout (type "10") and a long-time layout. It fills title, place, time, price and a free badge,
 * then asks ImageUtils.getDarkMutedColor for a color from the cover to tint the overlays. Because
 * that color arrives through a listener, the holder records the entity it currently shows in
 * boundData, so a late callback cannot recolor a recycled row. A row click opens
 * ActivitiesDetailActivity with the activity id.
 */
package com.jalsatia.ui.adapter.mine;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.bean.mine.LikeActivities;
import com.jalsatia.ui.activity.ActivitiesDetailActivity;
import com.jalsatia.ui.customview.GradientBarView;
import com.jalsatia.ui.customview.xlistview.ShapeRelativeLayout;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 喜欢的活动列表
 */
public class LikeActivitiesAdapter extends BaseAdapter {

    private Context context;
    /**
     * Owned copy of the liked entries; setList replaces it and addList appends to it.
     */
    private List<LikeActivities> activitiesList = new ArrayList<LikeActivities>();

    public LikeActivitiesAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument is ignored and keeps the current rows.
     */
    public void setList(List<LikeActivities> activitiesList) {
        if (activitiesList != null) {
            this.activitiesList.clear();
            this.activitiesList.addAll(activitiesList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return activitiesList.size();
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
            // Rows are inflated with the application context, while the detail navigation and the
            // drawable lookup below use the adapter's own context.
            convertView = View.inflate(JalsaTiaApplication.getInstance().getApplicationContext(), R.layout.item_activities, null);
        }
        final ViewHolder viewHolder = ViewHolder.getHolder(convertView);


        final LikeActivities.ActivityEntity data = activitiesList.get(position).getActivity();
        // Set before the color request so the callback below can compare it with the entity the
        // request was issued for.
        viewHolder.boundData = data;

        // Corner radii are reapplied on each bind, converted from dp: 4dp on the bottom bar's
        // lower corners, 100dp all round the free badge and 100dp on the price container's left
        // side.
        viewHolder.bottomContainer.setmBottomLeftRadius(UiUtils.dpToPx(4));
        viewHolder.bottomContainer.setmBottomRightRadius(UiUtils.dpToPx(4));
        viewHolder.textFree.setRadius(UiUtils.dpToPx(100));
        viewHolder.priceContainer.setmTopLeftRadius(UiUtils.dpToPx(100));
        viewHolder.priceContainer.setmBottomLeftRadius(UiUtils.dpToPx(100));

        // The multiplication runs before the division, so a 1080 x 1920 screen gives width 900 and
        // height 480; both values are used for the resized cover and the color request.
        int width = UiUtils.SCREEN_WIDTH_PIXELS *5/6;
        int height = UiUtils.SCREEN_HEIGHT_PIXELS /4;
        viewHolder.image.setImageURI(ImageUtils.getQiniuResizeUri(data.getAvatar(),width ));
        // With no cover, the overlays are made transparent so they do not keep colors from a row
        // this view showed earlier.
        if (data.getAvatar() == null || data.getAvatar().isEmpty()) {
            viewHolder.bottomContainer.setColor(Color.TRANSPARENT);
            viewHolder.priceContainer.setColor(Color.TRANSPARENT);
            viewHolder.viewMontm.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.textFree.setColor(Color.TRANSPARENT);
        }
        ImageUtils.getDarkMutedColor(data.getAvatar(), width, height, new ImageUtils.GetColorListener() {
            @Override
            public void onGetColor(int color) {
                // If this holder has since been bound to another entity, the color belongs to a
                // different cover and is dropped.
                if (viewHolder.boundData != data) {
                    return;
                }
                // One-time activities tint the bottom bar and price container, and other types
                // tint viewMontm, matching the layout chosen further down.
                if ("10".equals(data.getType())) {
                    viewHolder.bottomContainer.setColor(color);
                    viewHolder.priceContainer.setColor(color);
                } else {
                    viewHolder.viewMontm.setBackgroundColor(color);
                }
                // Expense being both >= 0 and <= 0 means it equals zero (0 passes, 5 fails); with
                // a non-empty date_limited_for_longtime this is the same test that shows textFree
                // below.
                if (0 <= Double.valueOf(data.getExpense()) && 0 >= Double.valueOf(data.getExpense()) && data.getDate_limited_for_longtime() != null && !data.getDate_limited_for_longtime().isEmpty()) {
                    viewHolder.textFree.setColor(color);
                }
            }
        });

        // Type "10" shows oneTimeContainer at 200dp height, and every other type shows
        // longTimeContainer at 187dp. Each branch sets both visibility and height because the row
        // may be recycled from the other kind.
        if ("10".equals(data.getType())) {
            viewHolder.oneTimeContainer.setVisibility(View.VISIBLE);
            viewHolder.longTimeContainer.setVisibility(View.GONE);

            viewHolder.textTitle.setText(data.getTitle());
            viewHolder.textType.setText(data.getLocation());
            // A non-empty date_limited_for_longtime text takes precedence; otherwise created_at,
            // in seconds, is multiplied by 1000L into long milliseconds and formatted as
            // yyyy-MM-dd.
            if (data.getDate_limited_for_longtime() != null && !data.getDate_limited_for_longtime().isEmpty()) {
                viewHolder.textTime.setText(data.getDate_limited_for_longtime());
            } else {
                viewHolder.textTime.setText(DateUtils.formatDate(data.getCreated_at() * 1000L, "yyyy-MM-dd"));
            }

            // The cast assumes item_container's parent is a RelativeLayout; the height is written
            // back with setLayoutParams so that it takes effect.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.relativeItem.getLayoutParams();
            params.height = UiUtils.dpToPx(200);
            viewHolder.relativeItem.setLayoutParams(params);

            // A zero expense hides the currency logo and shows the free text at 12sp; any other
            // value, negative ones included, shows the number at 16sp with the logo.
            if (data.getExpense() <= 0 && data.getExpense() >= 0) {
                viewHolder.textMoneyLogo.setVisibility(View.GONE);
                viewHolder.textPrice.setText("免费");
                viewHolder.textPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                viewHolder.textMoneyLogo.setVisibility(View.VISIBLE);
                viewHolder.textPrice.setText(String.valueOf(data.getExpense()));
                viewHolder.textPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        } else {


            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.relativeItem.getLayoutParams();
            params.height = UiUtils.dpToPx(187);
            viewHolder.relativeItem.setLayoutParams(params);


            viewHolder.oneTimeContainer.setVisibility(View.GONE);
            viewHolder.longTimeContainer.setVisibility(View.VISIBLE);
            viewHolder.textTitleLt.setText(data.getTitle());
            viewHolder.textTypeLt.setText(data.getS_location());
            viewHolder.textFreeLogo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.free_tag));
            if (data.getDate_limited_for_longtime() != null && !data.getDate_limited_for_longtime().isEmpty()) {
                viewHolder.textTimeLt.setText(data.getDate_limited_for_longtime());
            } else {
                viewHolder.textTimeLt.setText(DateUtils.formatDate(data.getCreated_at() * 1000L, "yyyy-MM-dd"));
            }
        }
        // The badge's visibility is decided on each bind for both layouts, so a recycled row never
        // keeps the badge of the entry it showed before.
        if (0 <= data.getExpense() && 0 >= data.getExpense() && data.getDate_limited_for_longtime() != null && !data.getDate_limited_for_longtime().isEmpty()) {
            viewHolder.textFree.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textFree.setVisibility(View.GONE);
        }
        viewHolder.relativeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitiesDetailActivity.invoke(context, String.valueOf(data.getId()));
            }
        });
        return convertView;
    }

    /**
     * Appends another page; list must be non-null because addAll is called on it directly.
     */
    public void addList(List<LikeActivities> list) {
        if (activitiesList != null) {
            activitiesList.addAll(list);
            notifyDataSetChanged();
        }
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
        View textMoneyLogo;
        ShapeRelativeLayout priceContainer;
        GradientBarView bottomContainer;
        View textFreeLogo;
        View itemShadow;
        /**
         * Entity last bound to this holder, used only for the identity check in the color
         * callback.
         */
        Object boundData;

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
            textMoneyLogo = convertView.findViewById(R.id.text_money_logo);
            priceContainer = (ShapeRelativeLayout) convertView.findViewById(R.id.text_price_container);
            bottomContainer = (GradientBarView) convertView.findViewById(R.id.bottom_bg);
            textFreeLogo = convertView.findViewById(R.id.text_free_image);
            itemShadow = convertView.findViewById(R.id.item_back_ground);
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

/*
 * Fills a ListView with activity cards, choosing between a one-time layout for type "10" and a
 * long-term layout, both inside the same inflated item. getView binds text, price and sizes right
 * away, then asks ImageUtils for a dark muted color from the cover image and tints overlays when
 * it arrives. The holder's boundData guards that late callback against recycled rows. setList
 * replaces the backing list, addList appends into that same list, and both call
 * notifyDataSetChanged. Tapping a card opens the detail screen for the item's id.
 */
package com.jalsatia.ui.adapter.activities;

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
import com.jalsatia.bean.activities.ActivitiesList;
import com.jalsatia.ui.activity.ActivitiesDetailActivity;
import com.jalsatia.ui.customview.GradientBarView;
import com.jalsatia.ui.customview.xlistview.ShapeRelativeLayout;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.UiUtils;

import java.util.List;

public class ActivitiesAdapter extends BaseAdapter {

    /**
     * Held by reference from setList and null until then; getCount reports null as zero and
     * addList treats it as a no-op.
     */
    private List<ActivitiesList.Activities> activitiesList;
    private Context context;

    public ActivitiesAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself, so later addList calls append into the caller's list.
     */
    public void setList(List<ActivitiesList.Activities> emptyList) {
        this.activitiesList = emptyList;
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflated with the application context rather than the adapter's context; recycled views
        // skip this and are only rebound below.
        if (convertView == null) {
            convertView = View.inflate(JalsaTiaApplication.getInstance().getApplicationContext(), R.layout.item_activities, null);
        }

        // The holder is cached in the view's tag, so findViewById runs once per inflated view.
        final ViewHolder viewHolder = ViewHolder.getHolder(convertView);
        final ActivitiesList.Activities data = activitiesList.get(position);
        // Records which item this row now shows; the asynchronous color callback compares against
        // it to drop results meant for a row that has since been rebound.
        viewHolder.boundData = data;

        viewHolder.bottomContainer.setmBottomLeftRadius(UiUtils.dpToPx(4));
        viewHolder.bottomContainer.setmBottomRightRadius(UiUtils.dpToPx(4));
        viewHolder.textFree.setRadius(UiUtils.dpToPx(100));
        viewHolder.priceContainer.setmTopLeftRadius(UiUtils.dpToPx(100));
        viewHolder.priceContainer.setmBottomLeftRadius(UiUtils.dpToPx(100));

        // Target size for image requests is five sixths of the screen width and a quarter of its
        // height, e.g. a 1080x1920 screen gives 900x480.
        int width = UiUtils.SCREEN_WIDTH_PIXELS * 5 / 6;
        int height = UiUtils.SCREEN_HEIGHT_PIXELS / 4;

        viewHolder.image.setImageURI(ImageUtils.getQiniuResizeUri(data.avatar, width));
        // With no cover URL the tinted overlays are set transparent; with one, their color comes
        // from the callback below.
        if (data.avatar == null || data.avatar.isEmpty()) {
            viewHolder.bottomContainer.setColor(Color.TRANSPARENT);
            viewHolder.priceContainer.setColor(Color.TRANSPARENT);
            viewHolder.viewMontm.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.textFree.setColor(Color.TRANSPARENT);
        }


        // Runs later with a color taken from the cover image; which views get tinted follows the
        // same type test as the layout branch below.
        ImageUtils.getDarkMutedColor(data.avatar, width, height, new ImageUtils.GetColorListener() {
            @Override
            public void onGetColor(int darkVibrant) {
                // The row was rebound to another item before the color arrived, so applying it
                // would tint the wrong card.
                if (viewHolder.boundData != data) {
                    return;
                }

                if ("10".equals(data.type)) {
                    viewHolder.bottomContainer.setColor(darkVibrant);
                    viewHolder.priceContainer.setColor(darkVibrant);
                } else {
                    viewHolder.viewMontm.setBackgroundColor(darkVibrant);
                }

                // True only when expense parses to exactly zero (at least 0 and not above 0) and a
                // date text is present; the same test sets textFree's visibility further down.
                if (0 <= Double.valueOf(data.expense) && !(0 < Double.valueOf(data.expense)) &&
                        data.dateLimitedForLongtime != null && !data.dateLimitedForLongtime.isEmpty()) {

                    viewHolder.textFree.setColor(darkVibrant);
                }

            }
        });


        // Type "10" uses the one-time layout and hides the long-term one; any other type,
        // including null, takes the else branch.
        if ("10".equals(data.type)) {
            //一次性活动

            viewHolder.oneTimeContainer.setVisibility(View.VISIBLE);
            viewHolder.longTimeContainer.setVisibility(View.GONE);

            viewHolder.textTitle.setText(data.title);
            viewHolder.textType.setText(data.sLocation);

            // A non-empty date text wins; otherwise time is read as a string of epoch seconds,
            // e.g. "1500000000" becomes 1500000000000 ms, and formatted as year-month-day.
            if (data.dateLimitedForLongtime != null && !data.dateLimitedForLongtime.isEmpty()) {
                viewHolder.textTime.setText(data.dateLimitedForLongtime);
            } else {
                viewHolder.textTime.setText(DateUtils.formatDate(Long.decode(data.time) * 1000, "yyyy-MM-dd"));
            }


            // Card height is fixed at 200dp; the first row gets an 11dp top margin and later rows
            // 6dp, with 8dp on both sides.
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) viewHolder.relativeItem.getLayoutParams();
            relativeParams.height = UiUtils.dpToPx(200);
            if (position == 0) {
                relativeParams.setMargins(
                        UiUtils.dpToPx(8), UiUtils.dpToPx(11), UiUtils.dpToPx(8), 0
                );
            } else {
                relativeParams.setMargins(
                        UiUtils.dpToPx(8), UiUtils.dpToPx(6), UiUtils.dpToPx(8), 0
                );
            }

            viewHolder.relativeItem.setLayoutParams(relativeParams);


            // Exactly zero shows the fixed label at 12sp and hides the currency mark; any other
            // value shows the raw expense string at 16sp beside the mark. expense must parse as a
            // number, or parseDouble throws.
            if (Double.parseDouble(data.expense) <= 0 && Double.parseDouble(data.expense) >= 0) {

                viewHolder.textMoneyLogo.setVisibility(View.GONE);
                viewHolder.textPrice.setText("免费");
                viewHolder.textPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            } else {

                viewHolder.textMoneyLogo.setVisibility(View.VISIBLE);
                viewHolder.textPrice.setText(data.expense);
                viewHolder.textPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            }

        } else {
            //长期活动

            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) viewHolder.relativeItem.getLayoutParams();
            // The long-term card is fixed at 187dp tall.
            relativeParams.height = UiUtils.dpToPx(187);
            viewHolder.relativeItem.setLayoutParams(relativeParams);

            viewHolder.oneTimeContainer.setVisibility(View.GONE);
            viewHolder.longTimeContainer.setVisibility(View.VISIBLE);

            viewHolder.textTitleLt.setText(data.title);
            viewHolder.textTypeLt.setText(data.sLocation);
            viewHolder.textFreeLogo.setBackgroundDrawable(JalsaTiaApplication.getInstance().getResources().getDrawable(R.drawable.free_tag));

            if (data.dateLimitedForLongtime != null && !data.dateLimitedForLongtime.isEmpty()) {
                viewHolder.textTimeLt.setText(data.dateLimitedForLongtime);
            } else {
                viewHolder.textTimeLt.setText(DateUtils.formatDate(Long.decode(data.time) * 1000, "yyyy-MM-dd"));
            }


        }

        // Shows textFree only for zero-cost items that also have a date text; all other rows hide
        // it again, which matters when a view is recycled.
        if (0 <= Double.valueOf(data.expense) && !(0 < Double.valueOf(data.expense)) &&
                data.dateLimitedForLongtime != null && !data.dateLimitedForLongtime.isEmpty()) {
            viewHolder.textFree.setVisibility(View.VISIBLE);

        } else {
            viewHolder.textFree.setVisibility(View.GONE);
        }

        // A new listener is set on each bind and captures this row's data, so a recycled row opens
        // the item it now shows.
        viewHolder.relativeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivitiesDetailActivity.invoke(context, data.id);
            }
        });

        return convertView;
    }

    /**
     * Appends into the list given to setList and refreshes; does nothing if setList has not
     * supplied a list yet or if list is null.
     */
    public void addList(List<ActivitiesList.Activities> list) {

        if (activitiesList != null && list != null) {
            activitiesList.addAll(list);
            notifyDataSetChanged();
        }

    }

    /**
     * Caches the views of both layout variants plus the item last bound, and is stored as the
     * row's tag.
     */
    static class ViewHolder {

        SimpleDraweeView image;
        TextView textTitle;
        TextView textType;
        TextView textTime;
        TextView textPrice;
        RelativeLayout relativeItem;
        View oneTimeContainer;
        View longTimeContainer;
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
        ActivitiesList.Activities boundData;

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

        /**
         * Returns the holder stored in the view's tag, creating and attaching one on first use.
         */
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

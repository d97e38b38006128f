/*
 * Shows a user's favorited activities as RecyclerView cards. getRequestUrl and getDataType
 * describe the favorites request, with expand=activity, and the LikeActivities list type its JSON
 * array maps to. setList and addList fill mList, the one list that getItemViewType,
 * onBindViewHolder and getItemCount all read. Each entry binds a cover image, a blurred copy under
 * it, a title, a location, a date and a price, and a tap opens the activity's detail screen; a
 * null entry after the first position becomes an end-of-list footer row.
 */
package com.jalsatia.ui2.adapter.mine;

import android.app.Activity;
import android.graphics.PointF;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.mine.LikeActivities;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.ActivitiesDetailActivity;
import com.jalsatia.ui2.adapter.BaseListAdapter;
import com.jalsatia.ui2.custom.imageview.FlipDraweeView;
import com.jalsatia.utils.Constants;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.UiUtils;
import com.sloop.fonts.FontsManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FavoriteActivitiesAdapter2 extends BaseListAdapter {

    /**
     * Stays null until setList gets a non-null list; addList appends to it in place, so setList
     * must run first.
     */
    private List<LikeActivities> mList;

    public FavoriteActivitiesAdapter2(Activity context) {
        super(context);
    }

    @Override
    protected UrlBuilder getRequestUrl() {
        return new UrlBuilder(ApiManageHelper.POST_ACTIVITIES_FAVORITES).addParams("expand", "activity");
    }

    @Override
    protected Type getDataType() {
        return new TypeToken<ArrayList<LikeActivities>>() {
        }.getType();
    }

    @Override
    protected void setList(List list) {
        // A null list is ignored and keeps the current items rather than clearing them.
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
        // Position 0 is never a footer, so a null there gets a normal card to which
        // onBindViewHolder binds no data.
        return position > 0 && mList.get(position) == null ? -1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View convertView;
        // View type 0 inflates an activity card and -1 the shared end-of-list layout, matching the
        // two values getItemViewType returns.
        switch (viewType) {
            case 0:
                convertView = View.inflate(context, R.layout.item_activities_1, null);
                viewHolder = new FavoriteViewHolder(convertView);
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
        final LikeActivities data = mList.get(position);
        // Clears any listener left from the holder's previous binding, so a reused card whose
        // entry is null or lacks an activity is not clickable.
        viewHolder.itemContainer.setOnClickListener(null);
        if (data != null && data.getActivity() != null) {
            if (data.getActivity().getAvatar() != null && !data.getActivity().getAvatar().trim().isEmpty()) {
                // The cover is requested at three quarters of the screen width, e.g. 810 px on a
                // 1080 px screen, and the background copy at half that, 405 px, before the blur is
                // applied.
                int width = UiUtils.SCREEN_WIDTH_PIXELS * 3 / 4;
                int height = UiUtils.SCREEN_HEIGHT_PIXELS / 4;
                viewHolder.imageContent.setImageURI(ImageUtils.getQiniuResizeUri(data.getActivity().getAvatar(), width));
                viewHolder.bottomBg.setImageURI(Uri.parse(ImageUtils.getQiniuBlurUrl(ImageUtils.getQiniuResizeUrl(data.getActivity().getAvatar(), width / 2), 50, 25)));
                // Puts the crop focus of the blurred background at its bottom-left corner (x 0, y
                // 1).
                viewHolder.bottomBg.getHierarchy().setActualImageFocusPoint(new PointF(0.0f, 1.0f));
            } else {
                // Both images are cleared when the avatar is null or blank, so a recycled card
                // does not keep another activity's pictures.
                viewHolder.imageContent.setImageURI((Uri) null);
                viewHolder.bottomBg.setImageURI((Uri) null);
            }
            viewHolder.textTitle.setText(data.getActivity().getTitle());
            viewHolder.textType.setText(data.getActivity().getS_location());
            // A non-empty date_limited_for_longtime text wins. Otherwise created_at is read as
            // seconds and cast to long before the multiply so it cannot overflow int, e.g.
            // 1500000000 becomes 1500000000000 ms and is shown as yyyy-MM-dd.
            if (data.getActivity().getDate_limited_for_longtime() != null && !data.getActivity().getDate_limited_for_longtime().isEmpty()) {
                viewHolder.textTime.setText(data.getActivity().getDate_limited_for_longtime());
            } else {
                viewHolder.textTime.setText(DateUtils.formatDate(((long) data.getActivity().getCreated_at())
                                * 1000L, "yyyy-MM-dd"));
            }

            // An expense of exactly zero is shown as free
            if (data.getActivity().getExpense() <= 0 && data.getActivity().getExpense() >= 0) {
                // Both branches set the logo visibility and the text size, since a recycled card
                // may come from the other case; the free label uses 12 sp and a numeric price 16
                // sp.
                viewHolder.textMoneyLogo.setVisibility(View.GONE);
                viewHolder.textPrice.setText("免费");
                viewHolder.textPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                viewHolder.textMoneyLogo.setVisibility(View.VISIBLE);
                viewHolder.textPrice.setText(String.valueOf(data.getActivity().getExpense()));
                viewHolder.textPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }

            viewHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this binding's data, so a tap opens the activity id of
                    // the entry most recently bound to this card.
                    ActivitiesDetailActivity.invoke(context, String.valueOf(data.getActivity().getId()));
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // Reports zero rows until setList has installed a list.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up the card's child views once per holder; the price text switches to the DIN font
     * only when Constants.FONTS_TYPE_DIN is set.
     */
    static class FavoriteViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemContainer;
        SimpleDraweeView imageContent;
        FlipDraweeView bottomBg;
        TextView textMoneyLogo;
        TextView textPrice;
        TextView textTitle;
        TextView textType;
        TextView textTime;

        public FavoriteViewHolder(View convertView) {
            super(convertView);
            itemContainer = (RelativeLayout) convertView.findViewById(R.id.item_container);
            imageContent = (SimpleDraweeView) convertView.findViewById(R.id.image_content);
            bottomBg = (FlipDraweeView) convertView.findViewById(R.id.bottom_bg);
            textMoneyLogo = (TextView) convertView.findViewById(R.id.text_money_logo);
            textPrice = (TextView) convertView.findViewById(R.id.text_price);
            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            textType = (TextView) convertView.findViewById(R.id.text_type);
            textTime = (TextView) convertView.findViewById(R.id.text_time);
            if (Constants.FONTS_TYPE_DIN != null)
                FontsManager.changeFonts(textPrice, Constants.FONTS_TYPE_DIN);
        }
    }
}

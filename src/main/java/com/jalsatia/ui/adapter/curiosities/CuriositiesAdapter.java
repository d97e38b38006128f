/*
 * Binds CuriositiesList entries into list rows showing cover, author, title, read count and date,
 * and opens CuriositiesWebActivity with the item's title, URL and id on tap. setList swaps in the
 * caller's list and addList appends to it. Recycled row views carry their ViewHolder as the view
 * tag, so each view's child lookups run once. Every bind restyles the row by position: the first
 * row gets its own background, top margin and shadow, and the last row hides its divider.
 */
package com.jalsatia.ui.adapter.curiosities;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.bean.curiosities.CuriositiesList;
import com.jalsatia.ui.activity.CuriositiesWebActivity;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class CuriositiesAdapter extends BaseAdapter {

    /**
     * This is the caller's list itself, not a copy, and addList appends into it. It stays null
     * until setList is called, and getCount reports 0 meanwhile.
     */
    private List<CuriositiesList> curiositiesList;

    public void setList(List<CuriositiesList> curiositiesList) {
        this.curiositiesList = curiositiesList;
        notifyDataSetChanged();
    }

    private Context context;

    public CuriositiesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return curiositiesList == null ? 0 : curiositiesList.size();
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
            // Inflated with the application context and no parent; the row's layout parameters are
            // set further down on every bind.
            convertView = View.inflate(JalsaTiaApplication.getInstance().getApplicationContext(), R.layout.item_curiosities, null);
        }
        ViewHolder viewHolder = ViewHolder.getHolder(convertView);
        final CuriositiesList data = curiositiesList.get(position);
        if (data != null) {
            // A missing cover clears the image explicitly, because a recycled row would otherwise
            // keep the previous item's picture.
            if (data.cover != null) {
                // Requests 3/11 of the screen width. For example, 1080 pixels gives 3240 / 11 =
                // 294 after integer division.
                int width = UiUtils.SCREEN_WIDTH_PIXELS * 3 / 11;
                int height = UiUtils.SCREEN_HEIGHT_PIXELS / 10;
                viewHolder.image.setImageURI(ImageUtils.getQiniuResizeUri(data.cover, width));
            } else {
                viewHolder.image.setImageURI((Uri) null);
            }
            // A null or blank author falls back to the name "jalsaTia". The text goes through
            // Html.fromHtml, so markup in an author name is rendered.
            viewHolder.textAuth.setText(Html.fromHtml(
                    String.format("by %s", (data.author == null || data.author.trim().isEmpty()) ? "jalsaTia" : data.author)
            ));
            viewHolder.textTitle.setText(data.title);
            // readNum is formatted with %d, so it must be an integral type, and the fixed suffix
            // follows the number.
            viewHolder.textCount.setText(String.format("%d次", data.readNum));
            // dateTime is in seconds. Multiplying by 1000L gives milliseconds in long arithmetic,
            // so large timestamps do not overflow int.
            viewHolder.textDate.setText(DateUtils.formatDate(data.dateTime * 1000L, "MM月dd日"));
            // The listener captures this row's data and is replaced on every bind, so a recycled
            // view opens the item it currently shows.
            viewHolder.relativeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CuriositiesWebActivity.invoke(context, data.title, data.contentUrl, data.id);
                }
            });
            // New params are built on every bind because the first row and the others use
            // different top margins (1 dp against 0), and a recycled view may switch between the
            // two.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (position == 0) {
                viewHolder.relativeItem.setBackgroundResource(R.drawable.item_selector);
                params.setMargins(UiUtils.dpToPx(10), UiUtils.dpToPx(1), UiUtils.dpToPx(10), 0);
                viewHolder.itemShadow.setBackgroundResource(R.drawable.card_list_shadow);
            } else {
                viewHolder.relativeItem.setBackgroundResource(R.drawable.item_selector_square);
                params.setMargins(UiUtils.dpToPx(10), 0, UiUtils.dpToPx(10), 0);
                viewHolder.itemShadow.setBackgroundResource(R.drawable.card_list_shadow2);
            }
            viewHolder.relativeItem.setLayoutParams(params);
            // Only the last row hides its divider. Every other row shows it again, which undoes an
            // earlier hide on a recycled view.
            if (position == curiositiesList.size() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView image;
        TextView textTitle;
        TextView textAuth;
        TextView textDate;
        TextView textCount;
        RelativeLayout relativeItem;
        View divider;
        View itemShadow;

        public ViewHolder(View convertView) {
            image = (SimpleDraweeView) convertView.findViewById(R.id.image_item);
            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            textAuth = (TextView) convertView.findViewById(R.id.text_auth);
            textDate = (TextView) convertView.findViewById(R.id.text_date);
            textCount = (TextView) convertView.findViewById(R.id.text_count);
            relativeItem = (RelativeLayout) convertView.findViewById(R.id.relative_item);
            divider = convertView.findViewById(R.id.line_item_divider);
            itemShadow = convertView.findViewById(R.id.item_back_ground);
        }

        /**
         * Returns the holder stored in the view's tag, or creates one and stores it the first time
         * a view is seen.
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

    public void addList(ArrayList<CuriositiesList> list) {
        // When setList has not been called, the list is null, so the new items are dropped and
        // there is no refresh. setList must come first.
        if (curiositiesList != null) {
            curiositiesList.addAll(list);
            notifyDataSetChanged();
        }
    }

}

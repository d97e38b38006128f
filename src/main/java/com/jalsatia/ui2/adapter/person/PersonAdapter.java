/*
 * Fetches the person article list page by page through BaseListAdapter and binds each article to
 * one of two layouts chosen by the row's parity. Tapping a row opens the article page with the
 * same category used in the request. setList and addList keep the fetched pages in mList, which
 * the view-type, create, bind and count methods all read.
 */
package com.jalsatia.ui2.adapter.person;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean2.news.NewsModel;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui2.activity.CuriositiesWebActivity2;
import com.jalsatia.ui2.adapter.BaseListAdapter;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.UiUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Person stories: articles of category 10, in the two person layouts of the home feed by turns. A
 * null entry is the end-of-list row.
 */
public class PersonAdapter extends BaseListAdapter {
    /**
     * Null until the first setList with a non-null list; getItemCount reports 0 in that case.
     */
    private List<NewsModel> mList;

    public PersonAdapter(Activity context) {
        super(context);
    }

    @Override
    protected UrlBuilder getRequestUrl() {
        // The article list asked for category 10 (person) only.
        return new UrlBuilder(ApiManageHelper.GET_CURIOSITIES_LIST).addParams("cid", "10");
    }

    @Override
    protected Type getDataType() {
        return new TypeToken<ArrayList<NewsModel>>() {
        }.getType();
    }

    /**
     * A null result keeps the old list rather than clearing it.
     */
    @Override
    protected void setList(List list) {
        if (list != null) {
            mList = list;
        }
    }

    /**
     * Appends to mList, so it relies on setList having stored a non-null list first.
     */
    @Override
    protected void addList(List list) {
        if (list != null) {
            mList.addAll(list);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions give 0 and odd ones 1, so rows 0, 1 and 2 use item_person_3,
        // item_person_2 and item_person_3. A null entry gives -1 whatever its position.
        return mList.get(position) == null ? -1 : position % 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            // The end row gets an EndViewHolder, so the instanceof check in onBindViewHolder skips
            // it.
            return new EndViewHolder(View.inflate(context, R.layout.item_list_end, null));
        }
        return new PersonViewHolder(View.inflate(context, viewType == 0 ? R.layout.item_person_3 : R.layout.item_person_2, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final NewsModel data = mList.get(position);
        if (data == null || !(viewHolder instanceof PersonViewHolder)) {
            return;
        }
        PersonViewHolder holder = (PersonViewHolder) viewHolder;
        // One resized image feeds both the foreground and the background view.
        if (!TextUtils.isEmpty(data.guy_cover)) {
            // The cover is requested at a third of the screen width, e.g. 360 px on a 1080 px wide
            // screen.
            Uri uri = ImageUtils.getQiniuResizeUri(data.guy_cover, UiUtils.SCREEN_WIDTH_PIXELS / 3);
            holder.imageItem.setImageURI(uri);
            holder.imageItemBG.setImageURI(uri);
        } else {
            // Both images are cleared explicitly, so a recycled holder does not keep the previous
            // row's cover.
            holder.imageItem.setImageURI((Uri) null);
            holder.imageItemBG.setImageURI((Uri) null);
        }
        holder.textName.setText(TextUtils.isEmpty(data.title) ? "jalsatia" : data.title);
        holder.textDesc.setText(data.desc);
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // data is final, so each listener opens its own row's article; 10 matches the
                // category asked for in getRequestUrl.
                CuriositiesWebActivity2.invoke(context, data.id, 10, data.videoUrl, data.contentUrl);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Finds the row views once. Both person layouts must contain all five ids, because view types
     * 0 and 1 share this holder.
     */
    static class PersonViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageItem;
        SimpleDraweeView imageItemBG;
        TextView textName;
        TextView textDesc;
        View itemContainer;

        public PersonViewHolder(View convertView) {
            super(convertView);
            imageItem = (SimpleDraweeView) convertView.findViewById(R.id.image_item);
            imageItemBG = (SimpleDraweeView) convertView.findViewById(R.id.image_item_bg);
            textName = (TextView) convertView.findViewById(R.id.text_name);
            textDesc = (TextView) convertView.findViewById(R.id.text_desc);
            itemContainer = convertView.findViewById(R.id.item_container);
        }
    }
}

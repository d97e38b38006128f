package com.jalsatia.ui2.adapter.mine;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.notification.MineMessage;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.RouteResolve;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui2.adapter.BaseListAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's notifications and shades the unread ones. A null entry in the list stands for
 * the end-of-list footer row.
 */
public class MessageAdapter2 extends BaseListAdapter {
    private List<MineMessage> mList;
    /**
     * These initializers run only after super(context) has returned, so they read context as the
     * base constructor leaves it. mTransColor holds the white resource and mGrayColor holds the
     * yellow_fefbf2 resource.
     */
    private int mTransColor = context.getResources().getColor(R.color.white);
    private int mGrayColor = context.getResources().getColor(R.color.yellow_fefbf2);

    public MessageAdapter2(Activity context) {
        super(context);
    }

    @Override
    protected UrlBuilder getRequestUrl() {
        // Every notifications request carries subversion 0.1.
        return new UrlBuilder(ApiManageHelper.GET_NOTIFICATIONS).addParams("subversion", "0.1");
    }

    @Override
    protected void setList(List list) {
        if (list != null) {
            // A null list is ignored, so the previous entries stay in place.
            mList = list;
        }
    }

    @Override
    protected void addList(List list) {
        if (list != null) {
            // Appends a further page; a null page leaves the list unchanged.
            mList.addAll(list);
        }
    }

    @Override
    protected Type getDataType() {
        return new TypeToken<ArrayList<MineMessage>>() {
        }.getType();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View convertView;
        switch (viewType) {
            case 0:
                convertView = View.inflate(context, R.layout.item_message_2, null);
                viewHolder = new MessageViewHolder(convertView);
                break;
            case -1:
                convertView = View.inflate(context, R.layout.item_list_end, null);
                viewHolder = new EndViewHolder(convertView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof EndViewHolder) return;
        MessageViewHolder viewHolder = (MessageViewHolder) holder;
        final MineMessage data = mList.get(position);
        if (data == null) return;
        if (data.getSender() != null) {
            if (data.getSender().getAvatar() != null) {
                // The avatar URL is parsed as it is, with no resizing.
                viewHolder.imageItem.setImageURI(Uri.parse(data.getSender().getAvatar()));
            }
            viewHolder.textAuth.setText(data.getSender().getNickname());
            // The time is shown only when a sender is present.
            viewHolder.textTime.setText(data.getCreated_at());
        }
        if (data.getNotification() != null) {
            viewHolder.textContent.setText(data.getNotification().getContent());
        }
        // Defaults to the reply label. Target type 20 keeps it, 40 switches to the comment-reply
        // label, and any other value keeps the default.
        String type = context.getResources().getString(R.string.jalsatia_reply);
        if (data.getNotification() != null) {
            switch (data.getNotification().getTarget_type()) {
                case 20: {
                    type = context.getResources().getString(R.string.jalsatia_reply);
                    break;
                }
                case 40: {
                    type = context.getResources().getString(R.string.reply_comment);
                    break;
                }
            }
        }
        viewHolder.textType.setText(type);
        // Read messages get the plain background and no marker line
        if (data.isIs_read()) {
            viewHolder.line.setVisibility(View.GONE);
            viewHolder.relativeItem.setBackgroundColor(mTransColor);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
            viewHolder.relativeItem.setBackgroundColor(mGrayColor);
        }
        viewHolder.relativeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens when the list, the entry at the bound position, or that entry's
                // route is null.
                if (mList != null && mList.get(position) != null
                        && mList.get(position).getRoute() != null) {
                    context.startActivity(RouteResolve.getPageIntent(data.getRoute().getUrl()));
                }
            }
        });
    }

    // A null entry past the first position is the end-of-list footer (-1)
    @Override
    public int getItemViewType(int position) {
        // A null at position 0 still gets type 0, and binding then returns early because its data
        // is null.
        return position > 0 && mList.get(position) == null ? -1 : 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // There are zero rows until a first non-null list arrives.
        return mList == null ? 0 : mList.size();
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeItem;
        SimpleDraweeView imageItem;
        TextView textTime;
        LinearLayout contentContainer;
        TextView answerType;
        TextView textAuth;
        TextView textContent;
        View line;
        TextView textType;

        public MessageViewHolder(View convertView) {
            super(convertView);
            relativeItem = (RelativeLayout) convertView.findViewById(R.id.relative_item);
            imageItem = (SimpleDraweeView) convertView.findViewById(R.id.image_item);
            textTime = (TextView) convertView.findViewById(R.id.text_time);
            contentContainer = (LinearLayout) convertView.findViewById(R.id.content_container);
            answerType = (TextView) convertView.findViewById(R.id.answer_type);
            textAuth = (TextView) convertView.findViewById(R.id.text_auth);
            textContent = (TextView) convertView.findViewById(R.id.text_content);
            line = convertView.findViewById(R.id.line);
            textType = (TextView) convertView.findViewById(R.id.text_type);


        }
    }
}

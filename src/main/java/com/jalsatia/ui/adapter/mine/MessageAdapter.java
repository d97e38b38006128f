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
import com.jalsatia.bean.notification.MineMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of MineMessage. Unread messages get the gray background and a visible divider line. Read
 * ones get a transparent background with the line hidden.
 */
public class MessageAdapter extends BaseAdapter{

    private Context context;

    private List<MineMessage> mList = new ArrayList<>();

    private int mTransColor;
    private int mGrayColor;

    public MessageAdapter(Context context){
        this.context = context;
        initRes();
    }

    /**
     * The given list is kept by reference, so setList and addList change the caller's list as
     * well.
     */
    public MessageAdapter(Context context, List<MineMessage> messages){
        this.context = context;
        mList = messages;
        initRes();
    }

    /**
     * Colors are resolved once here rather than on every getView call.
     */
    private void initRes() {
        mTransColor = context.getResources().getColor(android.R.color.transparent);
        mGrayColor = context.getResources().getColor(R.color.gray_0af8ac09);
    }

    /**
     * Contents are replaced in place. A null argument is ignored and the current rows stay.
     */
    public void setList(List<MineMessage> tvListBeans) {
        if (tvListBeans != null) {
            mList.clear();
            mList.addAll(tvListBeans);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Rows cannot be looked up through the adapter: every position returns null here and id 0
     * below.
     */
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
        // A recycled view is reused as it is. A new one is inflated without a parent.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_message, null);
        }

        final ViewHolder viewHolder = ViewHolder.getHolder(convertView);

        final MineMessage data = mList.get(position);
        if (data != null) {

            if (data.getSender() != null) {
                //头像
                if (data.getSender().getAvatar() != null)
                    viewHolder.imageItem.setImageURI(Uri.parse(data.getSender().getAvatar()));
                else
                    viewHolder.imageItem.setImageURI((Uri) null);
                //昵称
                viewHolder.textAuth.setText(data.getSender().getNickname());
                //日期
                viewHolder.textTime.setText(data.getCreated_at());
            }

            if (data.getNotification() != null)
                //更新内容
                viewHolder.textContent.setText(data.getNotification().getContent());

            // Both branches set the line and the background, because a recycled view may still
            // carry the state of an earlier message.
            if (data.isIs_read()) {
                viewHolder.line.setVisibility(View.GONE);
                viewHolder.relativeItem.setBackgroundColor(mTransColor);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
                viewHolder.relativeItem.setBackgroundColor(mGrayColor);
            }
        }

        return convertView;
    }

    public void addList(List<MineMessage> list) {
        if (mList != null) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        RelativeLayout relativeItem;
        SimpleDraweeView imageItem;
        TextView textTime;
        LinearLayout contentContainer;
        TextView answerType;
        TextView textAuth;
        TextView textContent;
        View line;

        public ViewHolder(View convertView) {
            relativeItem = (RelativeLayout) convertView.findViewById(R.id.relative_item);
            imageItem = (SimpleDraweeView) convertView.findViewById(R.id.image_item);
            textTime = (TextView) convertView.findViewById(R.id.text_time);
            contentContainer = (LinearLayout) convertView.findViewById(R.id.content_container);
            answerType = (TextView) convertView.findViewById(R.id.answer_type);
            textAuth = (TextView) convertView.findViewById(R.id.text_auth);
            textContent = (TextView) convertView.findViewById(R.id.text_content);
            line = (View) convertView.findViewById(R.id.line);
        }

        //get holder
        public static ViewHolder getHolder(View convertView) {

            // The holder lives in the view's tag, so the findViewById lookups run once per
            // inflated view. The tag must not be used for anything else.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            return holder;
        }
    }
}

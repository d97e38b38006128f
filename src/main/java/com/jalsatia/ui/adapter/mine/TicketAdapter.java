/*
 * Binds a list of ticket orders to list rows. setList replaces the held rows and addList appends
 * more, and each then calls notifyDataSetChanged so the list view asks getView again. getView
 * fills one recycled row through a ViewHolder cached in the view's tag, formats the date, price
 * and payment status, and sets a click that opens the ticket detail screen for that row's order
 * id.
 */
package com.jalsatia.ui.adapter.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsatia.R;
import com.jalsatia.bean.mine.TicketListBean;
import com.jalsatia.ui.activity.TicketsDetailActivity;
import com.jalsatia.ui.customview.line.DottedLine;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class TicketAdapter extends BaseAdapter {

    private Context context;

    /**
     * Owned by the adapter: setList copies the caller's elements in, so later changes to the
     * caller's list do not reach the rows.
     */
    private List<TicketListBean> mTicketList = new ArrayList<>();

    public TicketAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored and the current rows stay, while an empty list clears them.
     */
    public void setList(List<TicketListBean> tvListBeans) {
        if (tvListBeans != null) {
            mTicketList.clear();
            mTicketList.addAll(tvListBeans);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mTicketList == null ? 0 : mTicketList.size();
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
            // Inflated only when the list view has no recycled row to hand over; otherwise the old
            // row is rebound below.
            convertView = View.inflate(context, R.layout.item_ticket, null);
        }

        final ViewHolder viewHolder = ViewHolder.getHolder(convertView);

        // payDate is in seconds and is multiplied by 1000 to give milliseconds before it is
        // formatted as month and day. price is divided by 100.0, so 1250 becomes 12.5 before
        // formatPrice. A price of exactly zero is shown without the ¥ prefix, and any other value
        // gets it.
        final TicketListBean data = mTicketList.get(position);
        //票数
        viewHolder.textNum.setText(String.format("%d张", data.num));
        //支付日期
        viewHolder.textDate.setText(DateUtils.formatDate(data.payDate * 1000L, "MM月dd日"));
        //地点
        viewHolder.textLocation.setText(data.sLocation);
        //订单号
        viewHolder.textOrderNo.setText(data.id);
        //价格
        if (data.price >= 0 && data.price <= 0)
            viewHolder.textPrice.setText(MathUtils.formatPrice(data.price / 100.0));
        else
            viewHolder.textPrice.setText(String.format("¥%s", MathUtils.formatPrice(data.price / 100.0)));

        //标题
        viewHolder.textTitle.setText(data.title);

        //支付状态，0为支付未成功，1为支付成功
        String type = null;
        // Status 0 and status 1 map to the two labels, and any other status leaves type null,
        // which clears the text. paymentType 2 replaces the status label whatever the status is.
        switch (data.status) {

            case 0:
                type = "支付未成功";
                break;
            case 1:
                type = "支付成功";
                break;
        }

        if (data.paymentType == 2)
            type = "线下支付";
        viewHolder.textType.setText(type);


        // Set on every bind so that a recycled row opens the order it now shows, not the one it
        // was inflated for.
        viewHolder.ItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TicketsDetailActivity.invoke(context, data.id);
            }
        });

        return convertView;
    }

    /**
     * Appends to the current rows. mTicketList is created with the adapter, so the check always
     * passes.
     */
    public void addList(List<TicketListBean> list) {
        if (mTicketList != null) {
            mTicketList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    static class ViewHolder {
        TextView textTitle;
        TextView textType;
        TextView textDate;
        TextView textPrice;
        TextView textNum;
        TextView textLocation;
        TextView textOrderNo;
        View ItemContainer;
        DottedLine dotLine;

        public ViewHolder(View convertView) {
            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            textType = (TextView) convertView.findViewById(R.id.text_type);
            textDate = (TextView) convertView.findViewById(R.id.text_date);
            textPrice = (TextView) convertView.findViewById(R.id.text_price);
            textNum = (TextView) convertView.findViewById(R.id.text_num);
            textLocation = (TextView) convertView.findViewById(R.id.text_location);
            textOrderNo = (TextView) convertView.findViewById(R.id.text_order_number);
            ItemContainer = (View) convertView.findViewById(R.id.item_container);
            dotLine = (DottedLine) convertView.findViewById(R.id.line);
        }

        //get holder
        public static ViewHolder getHolder(View convertView) {

            // The tag is empty on a newly inflated row, so the holder is created then and stored,
            // and later binds of the same view reuse it.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            return holder;
        }
    }
}

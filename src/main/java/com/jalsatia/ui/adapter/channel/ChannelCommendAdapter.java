package com.jalsatia.ui.adapter.channel;

import android.content.Context;

import com.jalsatia.bean.channel.ChannelList;
import com.jalsatia.ui.activity.ChannelDetailActivity;

/**
 * Row of recommended channels on the channel page; a tap opens that channel.
 */
public class ChannelCommendAdapter extends CommendAdapter<ChannelList> {

    public ChannelCommendAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getAvatar(ChannelList data) {
        return data.getAvatar();
    }

    @Override
    protected String getName(ChannelList data) {
        return data.getName();
    }

    @Override
    protected void open(ChannelList data) {
        ChannelDetailActivity.invoke(context, data);
    }
}

package com.jalsatia.ui.adapter.channel;

import android.content.Context;

import com.jalsatia.bean.home.TopicList;
import com.jalsatia.ui.activity.TopicDetailActivity;

/**
 * Row of recommended topics on the topic page; a tap opens that topic.
 */
public class TopicCommendAdapter extends CommendAdapter<TopicList> {

    public TopicCommendAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getAvatar(TopicList data) {
        return data.getAvatar();
    }

    @Override
    protected String getName(TopicList data) {
        return data.getName();
    }

    @Override
    protected void open(TopicList data) {
        TopicDetailActivity.invoke(context, data);
    }
}

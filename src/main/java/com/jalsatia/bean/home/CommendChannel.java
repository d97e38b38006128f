package com.jalsatia.bean.home;

/**
 * A channel recommended beside a channel (ChannelDetail.commands); nothing reads its fields.
 */
public class CommendChannel {
}

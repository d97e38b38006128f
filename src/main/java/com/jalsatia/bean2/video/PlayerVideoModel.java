package com.jalsatia.bean2.video;

/**
 * One video of the swipe player.
 */
public class PlayerVideoModel {
    public String id;
}

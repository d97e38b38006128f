package com.jalsatia.bean2.video;

import java.util.List;

/**
 * A window of a video sequence: list[0] is at index position of a sequence of length videos.
 */
public class PlayerVideos {
    public List<PlayerVideoModel> list;
    public int length;
    public int position;
}

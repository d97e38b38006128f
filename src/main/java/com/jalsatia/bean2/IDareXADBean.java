/*
 * Serializable ad payload: a space string and a list of ContentBean entries. Each entry has an
 * image, a link, start and end times, and an index that orders the list and sets its position.
 */
package com.jalsatia.bean2;

import java.io.Serializable;
import java.util.List;

public class IDareXADBean implements Serializable{

    private String space;
    private List<ContentBean> content;

    public String getSpace() {
        return space;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean implements Comparable<ContentBean>{

        private int index;
        private String img;
        private long start_at;
        private long end_at;
        private String link;

        public String getImg() {
            return img;
        }

        public String getLink() {
            return link;
        }

        public long getStart_at() {
            return start_at;
        }

        public long getEnd_at() {
            return end_at;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public int compareTo(ContentBean o) {
            // Orders entries by ascending index. Example: Collections.sort puts index 2 before
            // index 5, because 2 - 5 = -3.
            return index - o.getIndex();
        }
    }
}

/*
 * Stores an advertisement's start_at and end_at values as longs and a list of content strings. The
 * setter keeps the given list reference and the getter hands that same list back. Serializable
 * allows Java serialization of instances.
 */
package com.jalsatia.bean.ads;

import java.io.Serializable;
import java.util.List;

public class Advertisement  implements Serializable {
    private long start_at;
    private long end_at;
    private List<String> content;

    public void setStart_at(long start_at) {
        this.start_at = start_at;
    }

    public void setEnd_at(long end_at) {
        this.end_at = end_at;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }

    public long getStart_at() {
        return start_at;
    }

    public long getEnd_at() {
        return end_at;
    }

    public List<String> getContent() {
        return content;
    }
}

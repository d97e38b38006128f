/*
 * Orders download requests for sorting: a higher priority comes first, and within one priority the
 * lower sequence number comes first, giving first-in-first-out order among equals.
 */
package com.jalsatia.network.download;

public class DownloadRequest implements Comparable<DownloadRequest> {


    /**
     * 请求序列号
     */
    private int mSequenceNumber;

    /**
     * 请求优先级
     */
    private Priority mPriority;


    /**
     * 取得请求序列号
     * @return 请求序列号
     */
    public int getSequenceNumber() {
        return mSequenceNumber;
    }




    /**
     * 取得请求优先级
     * @return 优先级
     */
    protected Priority getPriority() {
        return mPriority;
    }




    /**
     * 请求优先级 序号越大，优先级越高
     */
    public enum Priority {
        /**
         * compareTo uses these ordinals (LOW 0, NORMAL 1, HIGH 2), so reordering the constants
         * changes the sort order.
         */
        LOW,
        NORMAL,
        HIGH
    }



    /**
     * 优先级比较：先比较优先级，优先级高的排在前面；优先级相同时序列号小的排在前面
     * 比较结果：负数表示排在前面，正数表示排在后面
     *
     */
    @Override
    public int compareTo(DownloadRequest other) {

        // Example: this HIGH (2) against other LOW (0) gives 0 - 2 = -2, so this sorts first; with
        // equal priorities, sequence 3 against 5 also gives -2. If only one priority is null,
        // ordinal() throws NullPointerException.
        Priority left = this.getPriority();
        Priority right = other.getPriority();

        // 如果优先级相等，按照序列号顺序（先进先出）
        return left == right ?
                this.getSequenceNumber() - other.getSequenceNumber() : right.ordinal() - left.ordinal();

    }
}

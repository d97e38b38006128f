/*
 * Callbacks BaseListAdapter fires when a page load finishes or fails.
 */
package com.jalsatia.ui2.adapter;

public interface OnDataCompleteListener {
    void onDataComplete();

    void onDataError();
}

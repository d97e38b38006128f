/*
 * Makes a view fully opaque while it holds focus and half transparent once it loses focus.
 */
package com.jalsatia.ui.listener;

import android.view.View;

public class EditBaseOnFocusChangeListener implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setAlpha(1);
        } else {
            v.setAlpha(0.5f);
        }
    }
}

package com.jalsatia.ui2.custom.view;

import android.content.Context;
import android.text.Layout;
import android.widget.TextView;

/**
 * A TextView without the line spacing that some platforms add below its last line, so blocks of
 * spaced text sit as tight as unspaced ones.
 */
public class LineSpaceTextView extends TextView {

    public LineSpaceTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if (layout == null || layout.getLineCount() == 0
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            return;
        }
        int extra = layout.getLineDescent(layout.getLineCount() - 1) - getPaint().getFontMetricsInt().descent;
        if (extra > 0) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() - extra);
        }
    }
}

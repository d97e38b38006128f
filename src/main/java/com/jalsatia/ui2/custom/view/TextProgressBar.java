/*
 * Draws an optional string centred over the normal progress drawing. setProgressText stores the
 * string and invalidates the view, so the next onDraw paints it; null draws no text.
 */
package com.jalsatia.ui2.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.jalsatia.utils.UiUtils;

/**
 * A ProgressBar with a text drawn in its middle (e.g. the seconds left).
 */
public class TextProgressBar extends ProgressBar {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText;

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(UiUtils.dpToPx(12));
    }

    public void setProgressText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mText != null) {
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // The baseline moves down by half of ascent plus descent (ascent is negative), which
            // centres the glyph box vertically. With ascent -11 and descent 3, the baseline sits 4
            // px below the centre.
            canvas.drawText(mText, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }
}

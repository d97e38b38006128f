/*
 * Shows the image upside down: onDraw flips the canvas vertically about a computed pivot before
 * SimpleDraweeView draws, so the drawable is mirrored top to bottom.
 */
package com.jalsatia.ui2.custom.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class FlipDraweeView extends SimpleDraweeView {
    public FlipDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public FlipDraweeView(Context context) {
        super(context);
    }

    public FlipDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FlipDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // A drawable must be set before the first draw, since its bounds are read directly.
        Drawable drawable = getDrawable();
        int height = (drawable).getBounds().height();
        // Pivot y is boundsHeight / 4 + viewHeight / 4 in integer division, and a y scale of -1
        // maps y to 2 * pivot - y. With bounds height 200 and view height 400 the pivot is 150, so
        // rows 0 to 200 land at 300 down to 100.
        canvas.scale(1, -1, getMeasuredWidth() / 2, height / 4 + getMeasuredHeight() / 4);
        super.onDraw(canvas);
    }
}

/*
 * Paints a horizontal bar as a row of 8-pixel vertical strips whose opacity fades from full at the
 * left toward transparent at the right, with optional rounded corners. The radius setters only
 * store values. Nothing is drawn until setColor supplies a color, raises the redraw flag and
 * invalidates the view. onDraw then clamps each radius and walks the strips left to right,
 * shortening the strips near each end and adding quarter arcs at the first and last strip to round
 * the corners.
 */
package com.jalsatia.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GradientBarView extends View {
    private float mTopLeftRadius;
    private float mTopRightRadius;
    private float mBottomLeftRadius;
    private float mBottomRightRadius;
    /**
     * Stays false until setColor runs, so a newly created view draws nothing.
     */
    private boolean isReDraw = false;
    private int mColor;
    Paint paint = new Paint();


    public GradientBarView(Context context) {
        super(context);
    }

    public GradientBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public GradientBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    /**
     * None of the radius setters invalidate; new radii appear on the next draw.
     */
    public void setRadius(float radius){
        mBottomRightRadius = radius;
        mTopRightRadius = radius;
        mTopLeftRadius = radius;
        mBottomLeftRadius = radius;
    }

    public void setmBottomLeftRadius(float mBottomLeftRadius) {
        this.mBottomLeftRadius = mBottomLeftRadius;
    }

    public void setmTopLeftRadius(float mTopLeftRadius) {
        this.mTopLeftRadius = mTopLeftRadius;
    }

    public void setmTopRightRadius(float mTopRightRadius) {
        this.mTopRightRadius = mTopRightRadius;
    }

    public void setmBottomRightRadius(float mBottomRightRadius) {
        this.mBottomRightRadius = mBottomRightRadius;
    }

    private void init(final Context context,final AttributeSet attrs) {
    }

    public void setColor(int color) {
        mColor = color;
        isReDraw = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
            if(isReDraw){
                paint.setColor(mColor);
                // The names are swapped: width holds the vertical extent and height the horizontal
                // one, and every coordinate below follows that swap.
                int width = getMeasuredHeight();
                int height = getMeasuredWidth();
                int minSize = Math.min(width,height);
                int secBar = 8;

                //处理半径过大问题
                if(mBottomLeftRadius>minSize/2)
                    mBottomLeftRadius = minSize/2;
                if(mBottomRightRadius>minSize/2)
                    mBottomRightRadius = minSize/2;
                if(mTopRightRadius>minSize/2)
                    mTopRightRadius = minSize/2;
                if(mTopLeftRadius>minSize/2)
                    mTopLeftRadius = minSize/2;

                //处理圆角后边缘不整齐问题
                for (int i = 0; i < height/secBar;i++){
                    // Alpha falls linearly with the strip's left edge: with a horizontal extent of
                    // 80, strip 5 starts at 40 and gets 255 * (1 - 40/80) = 127.
                    paint.setAlpha((int)(255*(1 - (float)i*secBar/height)));
                    // Strips ending inside a left radius span only the vertical range between the
                    // top-left and bottom-left radii, leaving room for the corner arcs.
                    if(((i+1)*secBar<mBottomLeftRadius)||
                            ((i+1)*secBar<mTopLeftRadius)) {
                        canvas.drawRect(i * secBar, mTopLeftRadius, (i + 1) * secBar,
                                width - mBottomLeftRadius, paint);
                        // The left arcs are drawn once, with the first strip's alpha; useCenter
                        // true fills each quarter as a pie wedge.
                        if(i == 0){
                            //左上角画弧
                            canvas.drawArc(new RectF(0, 0, mTopLeftRadius*2, mTopLeftRadius*2),
                                    180, 90, true, paint);
                            //左下角画弧
                            canvas.drawArc(new RectF(0, width - mBottomLeftRadius*2, mBottomLeftRadius*2, width),
                                    90, 90, true,  paint);
                        }
                    }else if(((i+1)*secBar>height-mTopRightRadius)||
                            ((i+1)*secBar>height-mBottomRightRadius)){
                        canvas.drawRect(i * secBar, mTopRightRadius, (i + 1) * secBar,
                                width-mBottomRightRadius, paint);
                        // The right arcs are drawn only at the last whole strip, index horizontal
                        // extent / 8 - 1, with that strip's alpha.
                        if(i == height/secBar-1){
                            //右上角画弧
                            canvas.drawArc(new RectF(height-mTopRightRadius*2, 0, height, mTopRightRadius*2),
                                    270, 90, true, paint);
                            //右下角画弧
                            canvas.drawArc(new RectF(height-mBottomRightRadius*2, width - mBottomRightRadius*2, height, width),
                                    0, 90, true,  paint);
                        }
                    }else{
                        // Strips clear of every corner span the full vertical extent.
                        canvas.drawRect(i*secBar, 0, (i+1)*secBar, width, paint);
                    }
                }
            }
    }
}

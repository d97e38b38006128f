/*
 * Draws a vertical fade in one color once setColor has been called, from transparent at the top to
 * nearly opaque at the bottom, with optional rounded corners. onDraw paints the view in 2-pixel
 * horizontal bands and narrows the bands near the top or bottom to follow the corner arcs. The
 * radius setters only store values and do not request a redraw, so they take effect at the next
 * draw, such as the one setColor triggers.
 */
package com.jalsatia.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VerticalGradientBarView extends View {
    private int mColor;
    private float mBottomRightRadius;
    private float mTopRightRadius;
    private float mTopLeftRadius;
    private float mBottomLeftRadius;
    /**
     * Stays false until setColor runs, so the view draws nothing before a color is set.
     */
    private boolean isReDraw=false;

    public void setRadius(float radius) {
        this.mBottomRightRadius=radius;
        this.mTopRightRadius=radius;
        this.mTopLeftRadius=radius;
        this.mBottomLeftRadius=radius;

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

    public VerticalGradientBarView(Context context) {
        super(context);
    }

    public VerticalGradientBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VerticalGradientBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){

    }

    public void setColor(int color){
        this.mColor=color;
        this.isReDraw=true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
            if(isReDraw){
            Paint paint = new Paint();
            paint.setColor(mColor);
            int height=getMeasuredHeight();
            int width=getMeasuredWidth();
            int diff=Math.min(height,width);
            // Each radius is capped at half the smaller side using integer division, so a 15-pixel
            // side allows 7. The capped value is written back to the field.
            if(mBottomLeftRadius>diff/2){
                mBottomLeftRadius=diff/2;
            }
            if(mBottomRightRadius>diff/2){
                mBottomRightRadius=diff/2;
            }
            if(mTopRightRadius>diff/2){
                mTopRightRadius=diff/2;
            }
            if(mTopLeftRadius>diff/2){
                mTopLeftRadius=diff/2;
            }
            // Draws one 2-pixel band per step with alpha 255*2i/height. For height 100, band 0 is
            // transparent, band 25 has alpha 127 and band 49 has 249. For an odd height the loop
            // covers height-1 rows.
            for(int i=0;i<height/2;i++){
                paint.setAlpha((int) (255*((float)(i*2)/height)));
                // Integer arithmetic gives 2i+1, the band's middle row.
                float x=(i+1+i)*2/2;
                if((i+1)*2<mTopLeftRadius||(i+1)*2<mTopRightRadius){
                    // Horizontal reach of a circle of radius r at depth x from its top is sqrt(r²
                    // - (r-x)²). With r = 10 and x = 1 it is about 4.36, so the band starts at
                    // 5.64.
                    float topLeftLength = (float) Math.sqrt(Math.pow(mTopLeftRadius, 2) - Math.pow(Math.max(0f, mTopLeftRadius - x), 2));
                    float topRightLength = topLeftLength;
                    if(mTopLeftRadius!=mTopRightRadius){
                        topRightLength = (float) Math.sqrt(Math.pow(mTopRightRadius, 2) - Math.pow(Math.max(0f, mTopRightRadius - x), 2));
                    }
                    canvas.drawRect(mTopLeftRadius-topLeftLength,i*2 ,width-mTopRightRadius+topRightLength, (i+1)*2, paint);
                }else if((i+1)*2>height-mBottomLeftRadius||(i+1)*2>height-mBottomRightRadius){
                    // Uses the same arc width, measured from the bottom edge with height - x as
                    // the depth.
                    float bottomLeftLength = (float) Math.sqrt(Math.pow(mBottomLeftRadius, 2) - Math.pow(Math.max(0f, mBottomLeftRadius - (height - x)), 2));
                    float bottomRightLength = bottomLeftLength;
                    if(mBottomLeftRadius!=mBottomRightRadius){
                        bottomRightLength = (float) Math.sqrt(Math.pow(mBottomRightRadius, 2) - Math.pow(Math.max(0f, mBottomRightRadius - (height - x)), 2));
                    }
                    canvas.drawRect(mBottomLeftRadius-bottomLeftLength, i*2, width-mBottomRightRadius+bottomRightLength, (i+1)*2, paint);
                }else {
                    canvas.drawRect(0,i*2,width, (i+1)*2, paint);

                }
            }
        }
    }

}

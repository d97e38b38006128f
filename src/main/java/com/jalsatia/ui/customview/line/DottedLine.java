/*
 * Draws a dashed or solid line across the view, horizontally or vertically, using a color and dash
 * pattern read from XML attributes. Only the constructors that take attributes run init, which
 * enables drawing, so a view built from a Context alone draws nothing.
 */
package com.jalsatia.ui.customview.line;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalsatia.R;

public class DottedLine extends View {
    private boolean isReDraw = false;
    private int mColor = 0x33FFFFFF;
    private float dashWidth = 10;
    private float dashGap = 10;
    private int mOrientation = 0;   //0 horizontal 1 vertical

    Paint paint = new Paint();


    public DottedLine(Context context) {
        super(context);
    }

    public DottedLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public DottedLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    private void init(final Context context,final AttributeSet attrs) {
        // Attributes are read by index within the DottedLine styleable: 0 color, 1 dash width, 2
        // dash gap, 3 orientation.
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.DottedLine);
        mColor = a.getColor(0,0x33FFFFFF);
        dashGap = a.getDimensionPixelSize(2,10);
        dashWidth = a.getDimensionPixelSize(1,10);
        mOrientation = a.getInt(3,0);
        a.recycle();
        isReDraw = true;
    }

    public DottedLine setOrientation(int orientation){
        mOrientation = orientation;
        return this;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(isReDraw){
            // width holds the vertical extent and height the horizontal one; the rectangles below
            // follow that swap.
            int width = getMeasuredHeight();
            int height = getMeasuredWidth();
            paint.setColor(mColor);
            // A gap of 0 draws one solid rectangle, as does any orientation other than 0 or 1.
            if(dashGap ==0){
                canvas.drawRect(0,0,height,width,paint);
            }else {
                if(mOrientation==1) {
                    float dot = 0;
                    // Dashes start at multiples of dashWidth + dashGap: with 10 and 10 over a
                    // length of 45, they start at 0, 20 and 40, and the last one reaches 50.
                    while (dot<width) {
                        canvas.drawRect(0, dot, height, dot + dashWidth, paint);
                        dot += (dashGap+dashWidth);
                    }
                }else if(mOrientation==0){
                    float dot = 0;
                    while (dot<height) {
                        canvas.drawRect(dot, 0, dot+dashWidth, width, paint);
                        dot += (dashGap+dashWidth);
                    }
                }else{
                    canvas.drawRect(0,0,height,width,paint);
                }
            }
        }
    }
}

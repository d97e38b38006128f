/*
 * Paints a single-colour rounded rectangle behind its children, with a separate radius for each
 * corner. Nothing is drawn, not even the children, until setColor has been called, because
 * dispatchDraw returns early while isReDraw is false. The radius setters only store values, and
 * they take effect on the next draw. On each draw, dispatchDraw limits every radius to half the
 * view's smaller side and writes the limited value back into its field. It then builds the shape
 * from four corner wedges, a central rectangle and thin side strips.
 */
package com.jalsatia.ui.customview.xlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ShapeRelativeLayout extends RelativeLayout {
	private float mTopLeftRadius;
	private float mTopRightRadius;
	private float mBottomLeftRadius;
	private float mBottomRightRadius;
	private int mColor;
	/**
	 * Gate for all drawing in dispatchDraw. Only setColor sets it, so a layout that never receives
	 * a colour shows no background and no children.
	 */
	private boolean isReDraw = false;

	public ShapeRelativeLayout(Context context) {
		super(context);
	}

	public ShapeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	public ShapeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs);
	}

	/**
	 * Sets all four corners but does not invalidate. A new radius appears only on the next redraw,
	 * for example the one triggered by setColor.
	 */
	public void setRadius(float mRadius) {
		this.mTopLeftRadius = mRadius;
		this.mTopRightRadius = mRadius;
		this.mBottomLeftRadius = mRadius;
		this.mBottomRightRadius = mRadius;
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

	private void init(Context context, AttributeSet attrs) {

	}

	/**
	 * Setting any colour enables drawing permanently and requests a redraw.
	 */
	public void setColor(int color) {
		mColor = color;
		isReDraw = true;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (!isReDraw) {
			return;
		}

		Paint paint = new Paint();
		paint.setColor(mColor);

		// Measured size from the last layout pass. Before the first layout both are 0, so every
		// radius limits to 0.
		int h = getMeasuredHeight();
		int w = getMeasuredWidth();
		// Caps each radius at half the shorter side, using integer division. For example, w=200
		// and h=101 give min/2 = 50, so a radius of 80 becomes 50. The capped value replaces the
		// field, so a later larger size does not restore 80.
		int min=Math.min(h, w);
		if (mBottomLeftRadius>min/2) {
			mBottomLeftRadius=min/2;
		}
		if (mBottomRightRadius>min/2) {
			mBottomRightRadius=min/2;
		}
		if (mTopRightRadius>min/2) {
			mTopRightRadius=min/2;
		}
		if (mTopLeftRadius>min/2) {
			mTopLeftRadius=min/2;
		}
		// Square bounding box of each corner's circle, 2r on a side, placed flush in that corner:
		// top-left, bottom-left, top-right, bottom-right.
		RectF rect = new RectF(0, 0, mTopLeftRadius * 2, mTopLeftRadius * 2);

		RectF rect1 = new RectF(0, h - mBottomLeftRadius * 2, mBottomLeftRadius * 2, h);

		RectF rect2 = new RectF(w - mTopRightRadius * 2, 0, w, mTopRightRadius * 2);

		RectF rect3 = new RectF(w - mBottomRightRadius * 2, h - mBottomRightRadius * 2, w, h);

		// With useCenter true, each call draws a filled quarter-circle wedge. Start angles 180,
		// 90, 270 and 0 select the top-left, bottom-left, top-right and bottom-right quadrants.
		canvas.drawArc(rect, 180, 90, true, paint);
		canvas.drawArc(rect1, 90, 90, true, paint);
		canvas.drawArc(rect2, 270, 90, true, paint);
		canvas.drawArc(rect3, 0, 90, true, paint);


		canvas.drawLine(mTopLeftRadius, 0, mTopLeftRadius, mTopLeftRadius, paint);
		canvas.drawLine(mBottomLeftRadius, h - mBottomLeftRadius, mBottomLeftRadius, h, paint);
		canvas.drawLine(w - mTopRightRadius, 0, w - mTopRightRadius, mTopRightRadius, paint);
		canvas.drawLine(w - mBottomRightRadius, h - mBottomRightRadius, w - mBottomRightRadius, h, paint);

		// Full-height band between the left and right corner columns. The +1 starts it one pixel
		// right of the top-left radius.
		canvas.drawRect(mTopLeftRadius + 1, 0, w - mTopRightRadius, h, paint);
		// Fills the left and right columns between the corner wedges with 4-pixel-wide rectangles.
		// Left strips run from mTopLeftRadius down to h - mBottomLeftRadius, and right strips use
		// the right-side radii. For w=200 with all radii 20, i=0..4 covers x 0..20 and i=46..50
		// covers x 184..204.
		for(int i=0;i<=w/4;i++){
			if (i*4<mBottomLeftRadius||i*4<mTopLeftRadius) {
				canvas.drawRect(i*4, mTopLeftRadius,(i+1)*4, h - mBottomLeftRadius, paint);
			}else if (i*4>w-mTopRightRadius||i*4>w-mBottomRightRadius) {
				canvas.drawRect(i*4, mTopRightRadius,(i+1)*4, h - mBottomRightRadius, paint);
			}
		}



		// Children are drawn after the background, so they appear on top of it.
		super.dispatchDraw(canvas);
	}

}

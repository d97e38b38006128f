/*
 * Draws the image inside a frame, using an outline inset one frame width from each edge, with a
 * square notch at the top left and a cut corner at the top right. The inner outline is tinted with
 * mColor at low alpha. The image is clipped to the band between the view edges and that outline,
 * then darkened with translucent black. Two icon bitmaps are placed near the top corners. Every
 * length is a multiple of mFrameWidth, and the paths are rebuilt on each draw from the measured
 * size.
 */
package com.jalsatia.ui2.custom.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.utils.UiUtils;

public class BlurDraweeView extends SimpleDraweeView {
    /**
     * Unit for every offset in onDraw: 10 dp in pixels, for example 30 px on a 3x screen.
     */
    private float mFrameWidth = UiUtils.dpToPx(10.0F);
    private  int mColor = 0xff041713;
    /**
     * Paint and paths are reused across draws; reset() clears the previous frame's outline before
     * it is traced again.
     */
    Paint paint = new Paint();
    Path pathAll =  new Path();
    Path path1 =  new Path();

    public BlurDraweeView(Context context) {
        super(context);
        initDraw();
    }


    public BlurDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDraw();
    }


    public BlurDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDraw();
    }

    public BlurDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDraw();
    }

    public BlurDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        initDraw();
    }

    private void initDraw(){

    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Set again on each draw because the previous draw left the paint black.
        paint.setColor(mColor);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        // When the width or height is at most one inset, nothing is drawn, not even the image.
        if(width <= mFrameWidth || height <= mFrameWidth){
            return;
        }
        // Inner outline, clockwise on screen, with f as mFrameWidth: the top edge at y = f runs
        // from 3f to width - 4f, a 45-degree cut goes down to (width - f, 4f), then come the
        // right, bottom and left edges and a 2f-square notch from (f, f) to (3f, 3f).
        pathAll.reset();
        pathAll.moveTo(3 * mFrameWidth, mFrameWidth);
        pathAll.lineTo(width - 4 * mFrameWidth, mFrameWidth);
        pathAll.lineTo(width - mFrameWidth, mFrameWidth + 3 * mFrameWidth);
        pathAll.lineTo(width - mFrameWidth, height - mFrameWidth);
        pathAll.lineTo(mFrameWidth, height - mFrameWidth);
        pathAll.lineTo(mFrameWidth, mFrameWidth + 2 * mFrameWidth);
        pathAll.lineTo(3 * mFrameWidth, mFrameWidth + 2 * mFrameWidth);
        pathAll.lineTo(3 * mFrameWidth, mFrameWidth);
        pathAll.close();
        // In integer arithmetic 255 * 3 / 10 is 76; this fill comes before the clip, so it covers
        // the whole inner outline.
        paint.setAlpha(255 * 3 / 10);
        canvas.drawPath(pathAll, paint);



        // The same outline, joined by a spoke from (0, 0) to the outer rectangle, which is traced
        // the other way round. Under the default non-zero fill rule the inner area cancels out, so
        // path1 is the band between the view edges and the inner outline.
        path1.reset();
        path1.moveTo(0, 0);
        path1.lineTo(3 * mFrameWidth, mFrameWidth);
        path1.lineTo(width - 4 * mFrameWidth, mFrameWidth);
        path1.lineTo(width - mFrameWidth, mFrameWidth + 3 * mFrameWidth);
        path1.lineTo(width - mFrameWidth, height - mFrameWidth);
        path1.lineTo(mFrameWidth, height - mFrameWidth);
        path1.lineTo(mFrameWidth, mFrameWidth + 2 * mFrameWidth);
        path1.lineTo(3 * mFrameWidth, mFrameWidth + 2 * mFrameWidth);
        path1.lineTo(3 * mFrameWidth, mFrameWidth);
        path1.lineTo(0, 0);
        path1.lineTo(0, height);
        path1.lineTo(width, height);
        path1.lineTo(width, 0);
        path1.lineTo(0, 0);
        path1.close();

        // The image is drawn only inside that band, which is then darkened with black at 102 of
        // 255 alpha.
        canvas.clipPath(path1);
        super.onDraw(canvas);

        paint.setColor(0xff000000);
        paint.setAlpha(255 * 4 / 10);
        canvas.drawPath(path1, paint);

        // The icon is centred at (1.9f, 1.9f), inside the notch; -width / 2 uses integer division,
        // so an odd width rounds toward zero.
        Bitmap bitmap = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.play_tag_no_bg);
        float left = -bitmap.getWidth() / 2 + 3.8f * mFrameWidth/2;
        float top =  -bitmap.getHeight() / 2 + 1.8f * mFrameWidth / 2 + mFrameWidth;
        canvas.drawBitmap(bitmap, left, top, null);
        Bitmap bitmapTime = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.long_time_activity);
        // The second icon is mirrored to the top-right corner. With f = 30 px and a 40 px wide
        // icon, lefttime is -20 + 45 = 25, so the icon is drawn at x = width - 65 and y = 25,
        // leaving 25 px to the right edge and to the top.
        float lefttime = -bitmapTime.getWidth() / 2 + 3 * mFrameWidth /2;
        float toptime = lefttime - mFrameWidth ;
        float right = width  - bitmapTime.getWidth() - lefttime ;
        canvas.drawBitmap(bitmapTime, right, toptime + mFrameWidth, null);

    }
}

package com.jalsatia.ui2.custom.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Image view that shows its drawable in grayscale unless the saturation is set to exactly 1.0.
 */
public class SaturationBgDraweeView extends SimpleDraweeView {

    private float mSaturation = 0.0f;
    /**
     * 增加一个私有变量，避免不断处理饱和度
     */
    private boolean drawFlag = false;


    public SaturationBgDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public SaturationBgDraweeView(Context context) {
        super(context);
    }

    public SaturationBgDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaturationBgDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SaturationBgDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setSaturation(float saturation) {
        this.mSaturation = saturation;
        // The next draw decides the filter again.
        drawFlag = false;
        if (getDrawable() != null) {
            getDrawable().clearColorFilter();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // mSaturation only decides whether the filter is applied; the matrix always uses
        // saturation 0. The flag is cleared by setSaturation only, so a new drawable after the
        // first draw does not change the filter.
        if(mSaturation != 1.0f && !drawFlag){
            drawFlag = true;
            Drawable drawable = getDrawable();
            ColorMatrix cMatrix = new ColorMatrix();
            cMatrix.setSaturation(0.0f);
            drawable.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        }
        super.onDraw(canvas);
    }
}

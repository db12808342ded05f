/*
 * Measures to the largest box of the chosen ratio inside the parent's size, over a black
 * background.
 */
package com.views.medias;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * The surface the video is shown on, sized inside its parent by the aspect ratio: 4 fits 16:9,
 * 5 fits 4:3, anything else fills the parent.
 */
public final class RenderView extends View {
    public static final int AR_16_9_FIT_PARENT = 4;
    public static final int AR_4_3_FIT_PARENT = 5;
    public int aspectRatio = AR_16_9_FIT_PARENT;

    public RenderView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Ratio 0 for any other value skips the fit, as does a zero width or height.
        float ratio = aspectRatio == AR_16_9_FIT_PARENT ? 16f / 9 : aspectRatio == AR_4_3_FIT_PARENT ? 4f / 3 : 0;
        if (ratio > 0 && width > 0 && height > 0) {
            // Example: 1920x1200 at 16:9 is narrower than 1200*16/9 = 2133, so the height becomes
            // 1920*9/16 = 1080; 1920x1080 at 4:3 exceeds 1440, so the width becomes 1440.
            if (width > height * ratio) {
                width = (int) (height * ratio);
            } else {
                height = (int) (width / ratio);
            }
        }
        setMeasuredDimension(width, height);
    }
}

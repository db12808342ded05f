/*
 * Custom view that draws a diagonal light band over a source bitmap. onSizeChanged renders the
 * band into a shimmer bitmap the size of the view and sets mOffset one width to the left. onDraw
 * draws that bitmap at mOffset on an offscreen layer and then composites the source bitmap with
 * it, so the light appears only inside the source's shape. onDraw needs the shimmer bitmap built
 * by a nonzero onSizeChanged.
 */
package com.peldarel.scanning.library;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * This view draws a bitmap with a light effect.
 */

public class ScanningImageView extends View {

    public Paint mLayerPaint, mShimmerPaint;
    /**
     * The three-argument constructor reads this from the lightColor attribute; the one-argument
     * constructor keeps white. It is read only when onSizeChanged builds the gradient, so a later
     * change takes effect on the next size change.
     */
    public int mLightColor = Color.WHITE;
    public Bitmap mSrcBitmap;
    public Bitmap mShimmerBitmap;
    public PorterDuffXfermode mXferMode;
    /**
     * Horizontal position of the shimmer bitmap in pixels: -width hides it fully to the left of
     * the view and 0 lines it up with the view.
     */
    public float mOffset;

    public ScanningImageView(Context context) {
        super(context);
        initPaints();
    }

    public final void initPaints() {
        mLayerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLayerPaint.setDither(true);
        mLayerPaint.setFilterBitmap(true);

        mShimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShimmerPaint.setDither(true);
        mShimmerPaint.setStyle(Paint.Style.FILL);
        mShimmerPaint.setColor(Color.WHITE);
        mShimmerPaint.setFilterBitmap(true);

        mXferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
    }

    public ScanningImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanningImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScanningImageView);
        mLightColor = typedArray.getColor(R.styleable.ScanningImageView_lightColor, Color.WHITE);
        typedArray.recycle();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int sc = canvas.saveLayer(0f, 0f, getWidth(), getHeight(), mLayerPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(mShimmerBitmap, mOffset, 0, mLayerPaint);
        // Without a source bitmap the shimmer stays as drawn, without clipping.
        if (mSrcBitmap != null) {
            // DST_ATOP keeps the source bitmap's alpha and lays the shimmer already in the layer
            // over it, so light outside the source's opaque pixels is dropped and the source shows
            // where the shimmer is transparent.
            mLayerPaint.setXfermode(mXferMode);
            canvas.drawBitmap(mSrcBitmap, 0, 0, mLayerPaint);
            // mLayerPaint is also used for the layer and the shimmer draw, so the mode is cleared
            // before the next frame.
            mLayerPaint.setXfermode(null);
        }
        canvas.restoreToCount(sc);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // createBitmap throws if either dimension is 0, so a zero size keeps the last bitmap.
        if (w == 0 || h == 0) {
            return;
        }
        // The band runs along the diagonal from top left to bottom right: transparent up to 30
        // percent, mLightColor at 50 percent and transparent again from 70 percent, with CLAMP
        // keeping both ends transparent. In a 200 by 100 view the brightest point falls at (100,
        // 50).
        Shader shader = new LinearGradient(
                0, 0, getWidth(), getHeight(),
                new int[]{Color.TRANSPARENT, mLightColor, Color.TRANSPARENT},
                new float[]{0.3f, 0.5f, 0.7f}, Shader.TileMode.CLAMP);
        mShimmerPaint.setShader(shader);
        mShimmerBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mShimmerBitmap);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mShimmerPaint);
        mOffset = -w;
    }

    public Bitmap getSrcBitmap() {
        return mSrcBitmap;
    }

    /**
     * Sets the bitmap drawn under the light. Does not invalidate the view.
     */
    public void setSrcBitmap(Bitmap srcBitmap) {
        mSrcBitmap = srcBitmap;
    }

    /**
     * The listener is ignored.
     */
    public void setAnimatorListener(Animator.AnimatorListener listener) {
    }
}

/*
 * Plain view whose only content is a light image clipped to a rounded rectangle the size of the
 * view. The constructors pick the light drawable and radius, then initPaints decodes the image and
 * places it one image width to the left. onSizeChanged rebuilds a white rounded-rectangle mask,
 * and onDraw draws the light at mOffset on an offscreen layer and keeps only the part under the
 * mask, above the background that View draws before onDraw.
 */
package com.peldarel.scanning.library;

import display.DisplayUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * ScanningRoundView 是一个带光效的圆角View
 */

public class ScanningRoundView extends View {

    public Paint mLayerPaint, mMaskPaint;
    public Bitmap mLightBitmap;
    public Bitmap mMaskBitmap;
    public PorterDuffXfermode mXferMode;
    public float mOffset;

    /**
     * Decoded by initPaints, so the three-argument constructor reads it from attributes before it
     * calls initPaints.
     */
    public int mLightImageRes;
    /**
     * Left at 0 by the one-argument constructor, so that path draws square corners.
     */
    public int mRadius;

    public ScanningRoundView(Context context) {
        super(context);
        mLightImageRes = R.drawable.round_light;
        initPaints();
    }

    public final void initPaints() {
        mLightBitmap = BitmapFactory.decodeResource(getResources(), mLightImageRes);
        // mOffset is the light's left edge in pixels: minus the image width puts it just left of
        // the view, and 0 lines it up with the left edge.
        mOffset = -mLightBitmap.getWidth();

        mLayerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLayerPaint.setDither(true);
        mLayerPaint.setFilterBitmap(true);

        mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMaskPaint.setDither(true);
        mMaskPaint.setStyle(Paint.Style.FILL);
        mMaskPaint.setColor(Color.WHITE);
        mMaskPaint.setFilterBitmap(true);

        mXferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    public ScanningRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanningRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScanningRoundView);
        mLightImageRes = typedArray.getResourceId(R.styleable.ScanningRoundView_roundLightImage, R.drawable.round_light);
        // The radius is read as pixels, with a default of 7dp, and the mask is drawn with it as is.
        mRadius = typedArray.getDimensionPixelOffset(R.styleable.ScanningRoundView_roundRadius, (int) DisplayUtils.dpToPx(context, 7));
        typedArray.recycle();

        initPaints();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layer keeps the DST_IN step to the light and mask alone, so the background below is
        // not affected until the restore.
        int sc = canvas.saveLayer(0f, 0f, getWidth(), getHeight(), mLayerPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(mLightBitmap, mOffset, 0, mLayerPaint);
        // DST_IN scales the light by the mask's alpha: it is kept inside the rounded rectangle and
        // cleared outside it, including the corners.
        mLayerPaint.setXfermode(mXferMode);
        canvas.drawBitmap(mMaskBitmap, 0, 0, mLayerPaint);
        mLayerPaint.setXfermode(null);
        canvas.restoreToCount(sc);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The mask is rebuilt on every size change to match the new bounds. createBitmap throws if
        // either dimension is 0, so a zero size keeps the last mask.
        if (w == 0 || h == 0) {
            return;
        }
        mMaskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mMaskBitmap);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                mRadius,
                mRadius, mMaskPaint);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}

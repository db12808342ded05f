/*
 * View that draws a light image as a band tilted to the slope of the view's diagonal. initBitmap
 * decodes the image and starts it one image height above the origin. onSizeChanged derives the
 * tilt angle and a destination rectangle three times the larger side wide. onDraw rotates the
 * canvas, shifts it by half the width and the current offset, and stretches the image into that
 * rectangle.
 */
package com.peldarel.scanning.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * ScanningView draws a rotated light image.
 * You can set your own light picture.
 */

public class ScanningView extends View {

    public Bitmap scanBitmap;  //The bitmap of the light
    public Paint paint;

    public Rect srcRect;   //Rect of the scanBitmap
    public RectF dstRect;  //Rect the light is drawn into

    public float lightWidth;
    public float offset;   //The offset of Canvas

    public double angle;   //The angle that the canvas needs to rotate

    public int lightImageRes;  //The resource id of the light image
    public ValueAnimator animator;
    public float initialOffset;

    public ScanningView(Context context) {
        super(context);
        lightImageRes = R.drawable.scanning_view_light;
        initBitmap();
    }

    public final void initBitmap() {
        scanBitmap = BitmapFactory.decodeResource(getResources(), lightImageRes);
        srcRect = new Rect(0, 0, scanBitmap.getWidth(), scanBitmap.getHeight());
        dstRect = new RectF();
        initialOffset = -scanBitmap.getHeight();
        offset = initialOffset;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
    }

    public ScanningView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScanningView);
        lightImageRes = typedArray.getResourceId(R.styleable.ScanningView_lightImage, R.drawable.scanning_view_light);
        typedArray.recycle();
        initBitmap();
    }


    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The canvas turns about its origin, the top-left corner; the negative angle tilts the
        // band counterclockwise.
        canvas.rotate((float) -angle);
        // -getWidth() / 2 uses integer division, so a width of 401 shifts by -200.
        canvas.translate(-getWidth() / 2, offset);
        canvas.drawBitmap(scanBitmap, srcRect, dstRect, paint);
        canvas.restore();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a 400 by 300 view, atan(300 / 400) is about 36.87 degrees, the slope of the
        // diagonal.
        angle = Math.toDegrees(Math.atan(h / (double) w));
        // For the same view, 2 * 400 * sin(36.87 degrees) is 480.
        lightWidth = (float) (2 * w * Math.sin(Math.atan(h / (double) w)));
        int max = Math.max(w, h);
        // The rectangle spans -max to 2 * max, for example -400 to 800 when max is 400, so it
        // reaches well past both sides of the view after the rotation.
        dstRect.set(-max, 0, 2 * max, scanBitmap.getHeight());
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }
}

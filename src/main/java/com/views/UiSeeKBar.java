/*
 * Draws numText centred over the track position that curProgress gives, at the top of the bar;
 * curProgress is set apart from the SeekBar's own progress.
 */
package com.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar that also shows a text (the play time) above the point curProgress marks.
 */
public class UiSeeKBar extends SeekBar {
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int curProgress;
    public String numText;

    public UiSeeKBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(20);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCurProgress(int curProgress) {
        this.curProgress = curProgress;
        invalidate();
    }

    public void setNumText(String numText) {
        this.numText = numText;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (numText != null && getMax() > 0) {
            int track = getWidth() - getPaddingLeft() - getPaddingRight();
            // Width 520 with padding 10 on each side gives a track of 500; max 100 and curProgress
            // 25 put x at 10 + 125 = 135.
            float x = getPaddingLeft() + track * (float) curProgress / getMax();
            // A baseline at -ascent puts the top of the text at the view's top edge.
            canvas.drawText(numText, x, -textPaint.ascent(), textPaint);
        }
    }
}

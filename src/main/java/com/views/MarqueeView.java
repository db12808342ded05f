/*
 * Draws one line of content at a horizontal offset and moves it with a ScrollTask on a single
 * daemon worker thread, which lowers offset and calls postInvalidate so onDraw runs on the UI
 * thread. setContent first calls cancelScroll, so the previous task's owner is cleared and its
 * future interrupted before a new task is submitted. offset and isRunning are volatile because the
 * worker writes values the UI thread reads.
 */
package com.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One line of text scrolling from right to left, over and over. The scrolling runs as a
 * ScrollTask on executor until cancelScroll.
 */
public class MarqueeView extends View {
    public final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "MarqueeView");
        t.setDaemon(true);
        return t;
    });
    public volatile boolean isRunning;
    public Future<?> scrollFuture;
    public ScrollTask scrollTask;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String content = "";
    /**
     * x of the text's left edge.
     */
    public volatile float offset;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
    }

    public void setTextSize(float px) {
        paint.setTextSize(px);
        requestLayout();
    }

    /**
     * Shows content from the right edge and starts scrolling it.
     */
    public void setContent(String content) {
        cancelScroll();
        this.content = content == null ? "" : content;
        // Putting the text's left edge at the view's right edge makes it enter from off-screen
        // right.
        offset = getWidth();
        isRunning = true;
        scrollFuture = executor.submit(scrollTask = new ScrollTask(this));
    }

    public void cancelScroll() {
        isRunning = false;
        if (scrollTask != null) {
            scrollTask.owner = null;
            scrollTask = null;
        }
        if (scrollFuture != null) {
            scrollFuture.cancel(true);
            scrollFuture = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Width follows the parent's spec; the height asked for is the font's ascent-to-descent
        // span, rounded up.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                resolveSize((int) Math.ceil(fm.descent - fm.ascent), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The baseline centres the text vertically because ascent is negative: height 40, ascent
        // -22 and descent 6 give (40+22-6)/2 = 28, so the glyphs span 6 to 34.
        canvas.drawText(content, offset, (getHeight() - fm.ascent - fm.descent) / 2, paint);
    }

    /**
     * Moves the text 2 px every 16 ms; once it has left on the left it comes back on the right.
     */
    public static final class ScrollTask implements Runnable {
        public volatile MarqueeView owner;

        public ScrollTask(MarqueeView owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            MarqueeView view = owner;
            if (view != null) {
                view.isRunning = true;
            }
            // The loop ends when cancelScroll clears owner or when cancel(true) interrupts the
            // thread; an interrupt during sleep returns at once.
            while ((view = owner) != null && !Thread.currentThread().isInterrupted()) {
                float next = view.offset - 2;
                // Wraps once the right edge has passed the left: with view width 1000 and text 300
                // wide, starting at 1000 it takes 651 steps, about 10.4 s, before resetting to
                // 1000.
                view.offset = next < -view.paint.measureText(view.content) ? view.getWidth() : next;
                view.postInvalidate();
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}

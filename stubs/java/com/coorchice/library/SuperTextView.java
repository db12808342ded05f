// Stand-in for SuperTextView (com.coorchice.library, not served by any registry): a TextView that
// can draw a state drawable, centred over its text, while its show state is on.
package com.coorchice.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class SuperTextView extends TextView {
    private Drawable drawable;
    private boolean showState;

    public SuperTextView(Context context) {
        super(context);
    }

    /**
     * Only TextView reads attrs here, so the library's own layout attributes, such as corner,
     * stroke and state drawable, are ignored; the real class applies them.
     */
    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTextView setDrawable(int resId) {
        drawable = getContext().getDrawable(resId);
        invalidate();
        return this;
    }

    public SuperTextView setShowState(boolean showState) {
        this.showState = showState;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showState && drawable != null) {
            int w = Math.min(getWidth(), drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth());
            int h = Math.min(getHeight(), drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight());
            int l = (getWidth() - w) / 2, t = (getHeight() - h) / 2;
            drawable.setBounds(l, t, l + w, t + h);
            drawable.draw(canvas);
        }
    }
}

/*
 * Every touch on a view is fed through a GestureDetector, and long presses and flings become calls
 * to overridable methods that do nothing by default. The constructor wires the handler, the
 * listener and the detector in that order, and it replaces the view's touch listener. Subclasses
 * override only the gestures they care about.
 */
package app.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gestures on a view: a long press and flings, the flings named by where they move the list
 * (down towards later rows, up towards earlier ones). The view keeps its own touch handling.
 */
public abstract class GestureHandler {
    public View view;
    public GestureListener listener;

    public GestureHandler(View owner) {
        view = owner;
        listener = new GestureListener(this);
        // The detector is assigned only after the listener exists, because the listener is the
        // detector's callback. Until then, onTouch skips events while detector is null.
        listener.detector = new GestureDetector(owner.getContext(), listener);
        owner.setOnTouchListener(listener);
    }

    public void onLongPress() {
    }

    public void onFlingLeft() {
    }

    public void onFlingRight() {
    }

    public void onFlingUp() {
    }

    public void onFlingDown() {
    }

    public static final class GestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        public GestureHandler handler;
        public GestureDetector detector;

        public GestureListener(GestureHandler handler) {
            this.handler = handler;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (detector != null) detector.onTouchEvent(event);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (handler != null) handler.onLongPress();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (handler == null) return false;
            // The faster axis decides, and equal speeds count as vertical. For example, velocities
            // (-900, 300) call onFlingLeft, while (200, -800) is vertical with a negative y and
            // calls onFlingDown.
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                if (velocityX < 0) handler.onFlingLeft();
                else handler.onFlingRight();
            } else if (velocityY < 0) {
                handler.onFlingDown();
            } else {
                handler.onFlingUp();
            }
            return true;
        }
    }
}

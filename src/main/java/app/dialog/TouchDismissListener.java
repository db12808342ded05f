/*
 * Touch handler that sets the CardRegisterDialog's ready flag, clears paying and dismisses it on
 * any touch, leaving the event unconsumed.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.View;

public final class TouchDismissListener implements View.OnTouchListener {

    public final CardRegisterDialog owner;

    public TouchDismissListener(CardRegisterDialog owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        owner.ready = true;
        owner.paying = false;
        owner.dismiss();
        return false;
    }
}

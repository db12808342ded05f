/*
 * Touch handler that, on a touch while ready is unset, sets ready, empties cardPsInput and toggles
 * the soft keyboard.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.View;

public final class ClearTextTouchListener implements View.OnTouchListener {

    public final CardRegisterDialog owner;

    public ClearTextTouchListener(CardRegisterDialog owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (owner.ready) {
            return false;
        }
        owner.ready = true;
        owner.cardPsInput.setText("");
        owner.inputMethodManager.toggleSoftInput(0, 2);
        // Returns false so the touch is not consumed and the view's own handling still runs.
        return false;
    }
}

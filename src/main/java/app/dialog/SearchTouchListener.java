/*
 * Touch handler that, on a touch while ready is unset, sets ready, empties cardIdInput and toggles
 * the soft keyboard. Further touches are ignored until ready is cleared.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.View;

public final class SearchTouchListener implements View.OnTouchListener {

    public final CardRegisterDialog owner;

    public SearchTouchListener(CardRegisterDialog owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (owner.ready) {
            return false;
        }
        owner.ready = true;
        owner.cardIdInput.setText("");
        owner.inputMethodManager.toggleSoftInput(0, 2);
        // false leaves the event unconsumed.
        return false;
    }
}

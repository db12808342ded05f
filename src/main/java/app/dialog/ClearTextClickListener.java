/*
 * Click handler for the dialog's cardPsInput that, while ready is unset, empties the field and
 * toggles the soft keyboard.
 */
package app.dialog;

import android.view.View;

public final class ClearTextClickListener implements View.OnClickListener {

    public final CardRegisterDialog owner;

    public ClearTextClickListener(CardRegisterDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (!owner.ready) {
            owner.cardPsInput.setText("");
            owner.inputMethodManager.toggleSoftInput(0, 2);
        }
        // ready is reset after every click, so a click that follows a touch which set it only
        // clears the flag.
        owner.ready = false;
    }
}

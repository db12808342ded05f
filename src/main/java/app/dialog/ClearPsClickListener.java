/*
 * Click handler for the password field of a ChangePsDialog, using that dialog's shared input
 * method manager.
 */
package app.dialog;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Clicking the password field empties it, then toggles the keyboard.
 */
public final class ClearPsClickListener implements View.OnClickListener {
    public final ChangePsDialog dialog;

    public ClearPsClickListener(ChangePsDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.psInput.setText("");
        InputMethodManager imm = this.dialog.inputMethodManager;
        // Toggling shows the keyboard if hidden and hides it otherwise, unless it was shown
        // forcibly.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}

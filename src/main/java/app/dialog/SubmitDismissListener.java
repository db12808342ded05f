/*
 * Submit button handler that only dismisses its ChangePsDialog; the dialog's onStop then applies
 * the entered id and password.
 */
package app.dialog;

import android.view.View;

public final class SubmitDismissListener implements View.OnClickListener {
    public final ChangePsDialog dialog;

    public SubmitDismissListener(ChangePsDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}

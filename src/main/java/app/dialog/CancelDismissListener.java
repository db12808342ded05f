/*
 * Cancel button handler that dismisses its ChangePsDialog, which still runs that dialog's onStop
 * and so applies the fields just as submit does.
 */
package app.dialog;

import android.view.View;

public final class CancelDismissListener implements View.OnClickListener {
    public final ChangePsDialog dialog;

    public CancelDismissListener(ChangePsDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}

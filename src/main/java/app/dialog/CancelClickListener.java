/*
 * Click handler that, unless the owning CardRegisterDialog's ready flag is set, clears its paying
 * flag and dismisses the dialog.
 */
package app.dialog;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {

    public final CardRegisterDialog owner;

    public CancelClickListener(CardRegisterDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        if (!owner.ready) {
            owner.paying = false;
            owner.dismiss();
        }
    }
}

/*
 * Click handler that, unless the owner's ready flag is set, marks the CardRegisterDialog as paying
 * and dismisses it.
 */
package app.dialog;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {

    public final CardRegisterDialog owner;

    public ConfirmClickListener(CardRegisterDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        if (!owner.ready) {
            owner.paying = true;
            owner.dismiss();
        }
    }
}

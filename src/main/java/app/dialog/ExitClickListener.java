/*
 * Click handler that ends the process with status -1 on any click.
 */
package app.dialog;

import android.view.View;

public final class ExitClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        System.exit(-1);
    }
}

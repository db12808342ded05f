/*
 * Click handler that only closes the dialog it was attached to.
 */
package app.dalretix;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

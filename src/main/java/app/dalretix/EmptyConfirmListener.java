/*
 * Confirm handler for emptying the whole list of the selected kind. It shows a non-cancelable
 * progress dialog in place of any open one and asks VodDataManager to save with no movie. It
 * clears the fragment's loaded movies and closes the dialog.
 */
package app.dalretix;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.android.vod.hd.R;

import app.vod.loader.VodDataManager;

public final class EmptyConfirmListener implements DialogInterface.OnClickListener {
    public final DalreTixFragment owner;

    public EmptyConfirmListener(DalreTixFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String title = owner.getString(R.string.emptying);
        if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
            owner.progressDialog = null;
        }
        owner.progressDialog = ProgressDialog.show(owner.getActivity(), "", title);
        owner.progressDialog.setCancelable(false);
        owner.progressDialog.show();
        // Unlike a single delete, the movie argument here is null, and the result is delivered
        // through the fragment's uiHandler.
        VodDataManager.getInstance().saveDalreTix(owner.getContext(), owner.kindLeftAdapter.getSelectedKind(), null, false, false, owner.uiHandler);
        owner.loadedMovies.clear();
        dialog.dismiss();
    }
}

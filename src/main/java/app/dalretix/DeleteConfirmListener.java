/*
 * Positive-button handler for deleting one movie from the fragment's list for the selected kind.
 * It replaces any open progress dialog with a non-cancelable one and hands the selected kind and
 * movie to VodDataManager.saveDalreTix. The reply goes to the fragment's uiHandler, and the
 * fragment's loaded list is cleared.
 */
package app.dalretix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.vod.hd.R;
import com.datas.VODKind;
import com.datas.VODMovie;

import app.vod.loader.VodDataManager;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final DalreTixFragment owner;

    public DeleteConfirmListener(DalreTixFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String title = owner.getString(R.string.deling);
        // The old progress dialog is dismissed first so that two overlapping dialogs never stay on
        // screen.
        if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
            owner.progressDialog = null;
        }
        owner.progressDialog = ProgressDialog.show(owner.getActivity(), "", title);
        // Being non-cancelable, the dialog can't be closed with the back key and stays up until
        // other code dismisses it.
        owner.progressDialog.setCancelable(false);
        owner.progressDialog.show();

        VodDataManager loader = VodDataManager.getInstance();
        Context context = owner.getContext();
        VODKind kind = owner.kindLeftAdapter.getSelectedKind();

        int index = owner.contentAdapter.selectedIndex;
        VODMovie movie = null;
        // Any failure in the lookup, such as an index outside the list or an item that is not a
        // VODMovie, is swallowed and leaves movie null, which is then passed on unchanged.
        try {
            movie = (VODMovie) owner.contentAdapter.movies.get(index);
        } catch (Exception e) {

        }

        loader.saveDalreTix(context, kind, movie, false, false, owner.uiHandler);
        // The reloaded page replaces the shown one, as EmptyConfirmListener does.
        owner.loadedMovies.clear();
        dialog.dismiss();
    }
}

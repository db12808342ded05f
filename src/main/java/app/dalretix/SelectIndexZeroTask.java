/*
 * Runnable that re-enables focus in the content area and then focuses its first item through
 * focusItem(0).
 */
package app.dalretix;

import android.view.ViewGroup;

public final class SelectIndexZeroTask implements Runnable {
    public final DalreTixFragment.EmptyMovieListener holder;

    public SelectIndexZeroTask(DalreTixFragment.EmptyMovieListener holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        holder.fragment.contentAdapter.focusItem(0);
    }
}

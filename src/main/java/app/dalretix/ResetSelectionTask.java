/*
 * Runnable that re-enables focus inside the search results container and then selects its first
 * movie at position 0.
 */
package app.dalretix;

import android.view.ViewGroup;

public final class ResetSelectionTask implements Runnable {
    public final SearchFragment.KeyItemListener holder;

    public ResetSelectionTask(SearchFragment.KeyItemListener holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.fragment.moviesContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        holder.fragment.movieAdapter.selectPosition(0);
    }
}

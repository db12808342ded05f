/*
 * Runnable that re-enables focus in the search keyboard container and then focuses its first key
 * through focusFirstItem(0).
 */
package app.dalretix;

import android.view.ViewGroup;

public final class SelectFirstTask implements Runnable {
    public final SearchFragment.MovieItemListener holder;

    public SelectFirstTask(SearchFragment.MovieItemListener holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.fragment.keyboardContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        holder.fragment.keyAdapter.focusFirstItem(0);
    }
}

/*
 * Posted task that sets the adapter's selectedPosition to 0 and, if the adapter has items, reads
 * its parent's descendant focusability.
 */
package app.vod.ui;

public final class FocusResetTask implements Runnable {
    public final int position;
    public final SearchMovieAdapter adapter;

    public FocusResetTask(SearchMovieAdapter adapter) {
        this.adapter = adapter;
        this.position = 0;
    }

    @Override
    public void run() {
        adapter.selectedPosition = position;

        if (adapter.itemCount > 0) {
            adapter.parent.getDescendantFocusability();
        }
    }
}

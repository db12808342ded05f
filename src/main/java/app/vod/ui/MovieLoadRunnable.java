/*
 * Prepares a MovieAdapter after its data changes. It scrolls to the top when the first-load flag
 * changes and clamps selectedIndex into range. If items exist and the parent lets focus into the
 * list, it then focuses the selected movie through focusItem.
 */
package app.vod.ui;

import android.view.ViewGroup;

import com.rendara.utils.MLog;

public final class MovieLoadRunnable implements Runnable {
    public final MovieAdapter adapter;
    public final boolean firstLoad;

    public MovieLoadRunnable(MovieAdapter adapter, boolean isFirstLoad) {
        this.adapter = adapter;
        this.firstLoad = isFirstLoad;
    }

    public final void run() {
        String tag = "g";
        int scrollPos = MovieAdapter.noPosition;
        MLog.d(tag, "loadDatas " + this.adapter.selectedIndex);
        boolean isFirstLoad = this.adapter.firstLoad;
        boolean isFirstLoadInput = this.firstLoad;
        // scrollToPosition(0) is called only when the flag changes; the new value is stored at the end.
        if (isFirstLoad != isFirstLoadInput) {
            this.adapter.recyclerView.scrollToPosition(0);
        }
        // Clamping examples: -1 becomes 0; with 10 items, 12 becomes 9; with 0 items, 3 becomes
        // -1, and focusing is then skipped.
        if (this.adapter.selectedIndex < 0) {
            this.adapter.selectedIndex = 0;
        } else {
            int itemCount = this.adapter.itemCount;
            int startPos = this.adapter.selectedIndex;
            if (startPos >= itemCount) {
                this.adapter.selectedIndex = itemCount - 1;
            }
        }
        if (this.adapter.itemCount > 0 && this.adapter.parent.getDescendantFocusability() != ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
            MovieAdapter movieAdapter = this.adapter;
            movieAdapter.focusItem(movieAdapter.selectedIndex);
        }
        this.adapter.firstLoad = isFirstLoadInput;
    }
}

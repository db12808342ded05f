/*
 * Resets a KindAdapter's selection to its first kind (kindIndex is always 0), writing
 * selectedIndex even when the list is empty. With items present, it highlights that kind if the
 * parent blocks descendant focus, and otherwise delegates to scrollToAndFocus.
 */
package app.vod.ui;

import android.view.ViewGroup;

public final class KindRestoreRunnable implements Runnable {
    public final KindAdapter adapter;
    public final int kindIndex;

    public KindRestoreRunnable(KindAdapter adapter) {
        this.adapter = adapter;
        this.kindIndex = 0;
    }

    public final void run() {
        KindAdapter kindAdapter = this.adapter;
        int targetIndex = this.kindIndex;
        kindAdapter.selectedIndex = targetIndex;
        if (kindAdapter.itemCount > 0) {
            boolean descendantsBlocked = kindAdapter.parent.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS;
            if (descendantsBlocked) {
                kindAdapter.highlightSelected();
            } else {
                kindAdapter.scrollToAndFocus(targetIndex);
            }
        }
    }
}

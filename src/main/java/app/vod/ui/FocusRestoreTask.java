/*
 * Applies a MainKindAdapter's starting selection when run. If the adapter has items, it only
 * recolours the selected row when the parent blocks descendant focus, and otherwise it selects
 * position 0. In either case selectedPosition becomes 0, because position is always 0.
 */
package app.vod.ui;

import android.view.ViewGroup;

public final class FocusRestoreTask implements Runnable {
    public final int position;
    public final MainKindAdapter owner;

    public FocusRestoreTask(MainKindAdapter kindAdapter) {
        this.owner = kindAdapter;
        position = 0;
    }

    @Override
    public void run() {
        int count = this.owner.itemCount;
        int target = this.position;
        if (count > 0) {
            int focusability = this.owner.parent.getDescendantFocusability();
            if (focusability == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                this.owner.applySelectedColor();
            } else {
                this.owner.selectPosition(target);
            }
        }
        this.owner.selectedPosition = target;
    }


}

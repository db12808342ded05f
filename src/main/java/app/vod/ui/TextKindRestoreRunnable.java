/*
 * Moves a TextKindAdapter's selection to its first label (kindIndex is always 0). It highlights
 * that label when the parent blocks descendant focus, and focuses it when its holder is laid out.
 * Otherwise it scrolls and posts one TextKindScrollRunnable retry.
 */
package app.vod.ui;

import android.view.ViewGroup;

import helper.ViewUtils;

public final class TextKindRestoreRunnable implements Runnable {
    public final TextKindAdapter textAdapter;
    public final int kindIndex;

    public TextKindRestoreRunnable(TextKindAdapter adapter) {
        this.textAdapter = adapter;
        this.kindIndex = 0;
    }

    public final void run() {
        TextKindAdapter adapter = this.textAdapter;
        int targetIndex = this.kindIndex;
        // Written before any check, so an empty list still ends with selectedIndex 0.
        adapter.selectedIndex = targetIndex;
        if (adapter.itemCount > 0) {
            boolean descendantsBlocked = adapter.parent.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS;
            if (descendantsBlocked) {
                adapter.highlightSelected();
            } else if (targetIndex >= 0 && targetIndex < adapter.itemCount) {
                TextKindAdapter.TextKindViewHolder holder = (TextKindAdapter.TextKindViewHolder) adapter.recyclerView.findViewHolderForAdapterPosition(targetIndex);
                boolean needScroll = holder == null;
                if (needScroll) {
                    adapter.recyclerView.scrollToPosition(targetIndex);
                    adapter.recyclerView.post(new TextKindScrollRunnable(adapter, targetIndex));
                    // Returns after posting; the retry sets selectedIndex again and focuses only
                    // if the scroll produced a holder.
                    return;
                }
                adapter.selectedIndex = targetIndex;
                ViewUtils.focusView(holder.label, true, true);
            }
        }
    }
}

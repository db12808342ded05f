/*
 * Moves focus to the first entry (kindIndex is always 0) of a DalreTixKindAdapter list when run.
 * With no items, it only writes selectedPosition. If the parent blocks descendant focus, it only
 * calls updateSelectedTextColor. Otherwise it focuses the laid-out holder's text view, or scrolls
 * and posts one ChannelScrollRunnable retry.
 */
package app.vod.ui;

import android.view.ViewGroup;

import helper.ViewUtils;

public final class ChannelSelectRunnable implements Runnable {
    public final DalreTixKindAdapter adapter;
    public final int kindIndex;

    public ChannelSelectRunnable(DalreTixKindAdapter adapter) {
        this.adapter = adapter;
        this.kindIndex = 0;
    }

    public final void run() {
        DalreTixKindAdapter localAdapter = this.adapter;
        int itemCount = localAdapter.count;
        int targetIndex = this.kindIndex;
        if (itemCount > 0) {
            boolean descendantsBlocked = localAdapter.parent.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS;
            if (descendantsBlocked) {
                localAdapter.updateSelectedTextColor();
            } else if (targetIndex >= 0 && targetIndex < localAdapter.count) {
                DalreTixKindAdapter.KindViewHolder holder = (DalreTixKindAdapter.KindViewHolder) localAdapter.recyclerView.findViewHolderForAdapterPosition(targetIndex);
                boolean needScroll = holder == null;
                if (needScroll) {
                    localAdapter.recyclerView.scrollToPosition(targetIndex);
                    localAdapter.recyclerView.post(new ChannelScrollRunnable(localAdapter, targetIndex));
                } else {
                    localAdapter.selectedPosition = targetIndex;
                    ViewUtils.focusView(holder.textView, true, true);
                }
            }
        }
        // Runs on every path, so selectedPosition becomes the target even when the list is empty
        // or the posted retry later finds no holder.
        localAdapter.selectedPosition = targetIndex;
    }
}

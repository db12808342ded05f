package app.vod.ui;

import helper.ViewUtils;

public final class ChannelScrollRunnable implements Runnable {
    public final DalreTixKindAdapter adapter;
    public final int kindIndex;

    public ChannelScrollRunnable(DalreTixKindAdapter adapter, int index) {
        this.adapter = adapter;
        this.kindIndex = index;
    }

    /**
     * Retry after scrollToPosition. If there is still no holder, focus does not move, though
     * ChannelSelectRunnable has already set selectedPosition.
     */
    public final void run() {
        DalreTixKindAdapter.KindViewHolder holder = (DalreTixKindAdapter.KindViewHolder) this.adapter.recyclerView.findViewHolderForAdapterPosition(this.kindIndex);
        if (holder != null) {
            this.adapter.selectedPosition = this.kindIndex;
            ViewUtils.focusView(holder.textView, true, true);
        }
    }
}

package app.vod.ui;

import helper.ViewUtils;

public final class TextKindScrollRunnable implements Runnable {
    public final TextKindAdapter textAdapter;
    public final int kindIndex;

    public TextKindScrollRunnable(TextKindAdapter adapter, int index) {
        this.textAdapter = adapter;
        this.kindIndex = index;
    }

    /**
     * Retry after scrollToPosition. If a holder exists now, it is selected and focused; otherwise nothing happens
     * and no further retry is posted.
     */
    public final void run() {
        TextKindAdapter.TextKindViewHolder holder = (TextKindAdapter.TextKindViewHolder) this.textAdapter.recyclerView.findViewHolderForAdapterPosition(this.kindIndex);
        if (holder != null) {
            this.textAdapter.selectedIndex = this.kindIndex;
            ViewUtils.focusView(holder.label, true, true);
        }
    }
}

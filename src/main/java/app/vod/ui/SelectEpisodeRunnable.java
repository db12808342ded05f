/*
 * Posted task that looks up the EpisodeNumberAdapter holder at position, stores it as
 * selectedHolder and focuses its item view.
 */
package app.vod.ui;

import helper.ViewUtils;

public final class SelectEpisodeRunnable implements Runnable {
    public final EpisodeNumberAdapter adapter;
    public final int position;

    public SelectEpisodeRunnable(EpisodeNumberAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        adapter.selectedHolder = (EpisodeNumberAdapter.EpisodeNumberViewHolder)adapter.recyclerView
                .findViewHolderForAdapterPosition(position);
        // selectedHolder is overwritten even with null when the position is not laid out at run
        // time. Focus is given only when a holder is found.
        if (adapter.selectedHolder != null) {
            ViewUtils.focusView(adapter.selectedHolder.itemView, true, true);
        }
    }
}

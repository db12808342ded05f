/*
 * Runnable that syncs the episode list with the movie's saved play position. It then moves the
 * focus to the index given to the constructor.
 */
package app.dalretix;

import android.graphics.Color;

import app.vod.ui.EpisodeListAdapter;

public final class SeekPositionTask implements Runnable {
    public final VodDetailFragment owner;
    public final int index;

    public SeekPositionTask(VodDetailFragment owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        int playPos = owner.movie.getPlayPos();
        // The position is reduced to a slot within a block of 40, so a playPos of 85 selects 5.
        // Math.max turns a negative remainder such as -3 into 0.
        owner.episodeAdapter.setSelection(Math.max((playPos % 40), 0));
        EpisodeListAdapter.EpisodeViewHolder holder = owner.episodeAdapter.focusedHolder;
        if (holder != null) {
            holder.textView.setTextColor(Color.WHITE);
        }
        owner.episodeAdapter.setFocusPosition(index);
    }
}

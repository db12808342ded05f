/*
 * Restores focus on the detail screen for the current play state. In full-screen mode it focuses
 * the video view and stops. Otherwise it first makes the episode group and episode lists match the
 * playing episode. It then takes focus off the video view and puts it on the play button or, when
 * the episode list accepts focus, on the playing episode through a posted SeekPositionTask.
 */
package app.dalretix;

import android.graphics.Color;
import android.view.ViewGroup;

import helper.ViewUtils;

public class PlaybackFocusTask implements Runnable {
	public final VodDetailFragment fragment;
	public final boolean fullScreen;

	public PlaybackFocusTask(VodDetailFragment fragment, boolean fullScreen) {
		this.fragment = fragment;
		this.fullScreen = fullScreen;
	}

	@Override
	public void run() {
		if (this.fullScreen) {
			ViewUtils.setFocus(fragment.videoView, true, true);
			return;
		}
		int pos = fragment.movie.getPlayPos();
		//每组40集
		int playGroup = pos / 40;
		// For example, play position 85 falls in group 2 (85 / 40). The lists are rebuilt only
		// when that group differs from the one currently shown.
		if (fragment.groupAdapter.sourceIndex != playGroup) {
			if (fragment.groupAdapter.selectedHolder != null) {
				fragment.groupAdapter.selectedHolder.textView.setTextColor(Color.WHITE);
			}
			fragment.groupAdapter.setSourceIndex(playGroup);
			fragment.groupAdapter.setSelectedIndex(-1);
			if (fragment.episodeAdapter.focusedHolder != null) {
				fragment.episodeAdapter.focusedHolder.textView.setTextColor(Color.WHITE);
			}
			if (fragment.groupClickListener != null) {
				// Integer division truncates toward zero, so playGroup is negative only for
				// positions of -40 or less, and Math.max clamps that to group 0.
				fragment.groupClickListener.onItemSelected(Math.max(playGroup, 0));
			}
		}
		ViewUtils.setFocus(fragment.videoView, false, false);
		if (fragment.focusedView ==  fragment.playButton || fragment.focusedView ==  fragment.fullScreenButton) {
			ViewUtils.setFocus( fragment.playButton, true, true);
		} else if ( fragment.downListRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
			// Posting runs the seek on a later pass of the UI loop, after the group change above
			// has been handled.
			fragment.downListRoot.post(new SeekPositionTask(fragment, pos));
		}
	}
}

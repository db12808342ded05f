/*
 * Runnable that hands focus back to part of the detail fragment once posted, with the
 * constructor's type choosing which part. Type 0 reopens the episode list at its current
 * selection. Any other value restores focus to the operation area.
 */
package app.dalretix;

import android.view.ViewGroup;

import app.vod.ui.EpisodeListAdapter;
import helper.ViewUtils;

public final class DeferredFocusTask implements Runnable {
    public final int type;
    public final VodDetailFragment.GroupItemListener owner;

    public DeferredFocusTask(VodDetailFragment.GroupItemListener owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                // Descendant focus must be allowed again before reselecting, or the episode rows
                // could not take focus.
                owner.owner.downListRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                EpisodeListAdapter a = owner.owner.episodeAdapter;
                a.setSelection(a.selectedPosition);
                break;
            }
            default: {
                // If no view was remembered, focus falls back to jujiButton, so the request below
                // never gets a null target.
                if(owner.owner.focusedView == null) owner.owner.focusedView = owner.owner.jujiButton;
                owner.owner.opRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                ViewUtils.requestFocus(owner.owner.focusedView, true, true);
                break;
            }
        }
    }
}

/*
 * Posted by KindListener on the right key: restores focus to the right list's selected item, then
 * lets the right pane's descendants take focus.
 */
package app.dalretix;

import android.view.ViewGroup;

public final class KindFocusRunnable implements Runnable {
    public final DalreTixFragment.KindListener owner;

    public KindFocusRunnable(DalreTixFragment.KindListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.kindRightAdapter.restoreSelectedFocus();
        owner.fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }
}

/*
 * Posted when the left key leaves the grid's first column. Reopens descendant focus on the right
 * pane first, then restores its selected item's focus, the reverse of KindFocusRunnable's order.
 */
package app.dalretix;

import android.view.ViewGroup;

public final class RightPaneFocusRunnable implements Runnable {
    public final DalreTixFragment.MovieListener owner;

    public RightPaneFocusRunnable(DalreTixFragment.MovieListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        owner.fragment.kindRightAdapter.restoreSelectedFocus();
    }
}

/*
 * Gives focus to one KindAdapter holder's label when posted, so restoreSelectedFocus requests
 * focus after its color change instead of during it.
 */
package app.vod.ui;

import helper.ViewUtils;

public final class KindHolderFocusRunnable implements Runnable {
    public final KindAdapter.KindViewHolder holder;

    public KindHolderFocusRunnable(KindAdapter.KindViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        ViewUtils.focusView(this.holder.label, true, true);
    }
}

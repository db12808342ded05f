/*
 * Requests focus for one TextKindAdapter holder's label when posted;
 * TextKindAdapter.restoreSelectedFocus queues it after resetting the label color.
 */
package app.vod.ui;

import helper.ViewUtils;

public final class TextKindHolderFocusRunnable implements Runnable {
    public final TextKindAdapter.TextKindViewHolder holder;

    public TextKindHolderFocusRunnable(TextKindAdapter.TextKindViewHolder holder) {
        this.holder = holder;
    }

    public final void run() {
        ViewUtils.focusView(holder.label, true, true);
    }
}

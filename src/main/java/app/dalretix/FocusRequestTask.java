/*
 * Runnable that re-enables descendant focus on the search keyboard root and then moves focus onto
 * it, in that order, so the request can reach it.
 */
package app.dalretix;

import android.view.ViewGroup;

import helper.ViewUtils;

public final class FocusRequestTask implements Runnable {
    public final SearchFragment.KeyItemListener holder;

    public FocusRequestTask(SearchFragment.KeyItemListener holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.fragment.keyRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        ViewUtils.requestFocus(holder.fragment.keyRoot, true, true);
    }
}

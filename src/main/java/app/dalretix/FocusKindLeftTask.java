/*
 * Run later, this reopens focus inside kindLeftRoot. It then turns the label at the adapter's
 * selectedPosition white and applies ViewUtils.setViewState to it.
 */
package app.dalretix;

import android.graphics.Color;
import android.view.ViewGroup;

import app.vod.ui.MainKindAdapter;
import helper.ViewUtils;

/**
 * Gives the focus back to the left kind list, on its selected kind.
 */
public final class FocusKindLeftTask implements Runnable {
    public final MainFragment fragment;

    public FocusKindLeftTask(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment == null || fragment.kindLeftAdapter == null) return;
        fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        MainKindAdapter a = fragment.kindLeftAdapter;
        // The lookup gives null when selectedPosition is not laid out; then only the focusability
        // change takes effect.
        MainKindAdapter.KindHolder holder = (MainKindAdapter.KindHolder) fragment.kindLeftList.findViewHolderForAdapterPosition(a.selectedPosition);
        if (holder != null) {
            holder.label.setTextColor(Color.WHITE);
            ViewUtils.setViewState(holder.label, true, true);
        }
    }
}

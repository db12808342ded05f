/*
 * Runnable that brings focus back to the kind list on the left and marks the selected kind's row
 * with white text.
 */
package app.dalretix;

import android.graphics.Color;
import android.view.ViewGroup;

import app.vod.ui.DalreTixKindAdapter;
import helper.ViewUtils;

public final class HighlightCurrentTask implements Runnable {
    public final DalreTixFragment.EmptyMovieListener holder;

    public HighlightCurrentTask(DalreTixFragment.EmptyMovieListener holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        DalreTixKindAdapter a = holder.fragment.kindLeftAdapter;
        // findViewHolderForAdapterPosition returns null when the selected row is not laid out, for
        // example when it is off screen. In that case nothing is recolored or focused.
        DalreTixKindAdapter.KindViewHolder hk = (DalreTixKindAdapter.KindViewHolder) a.recyclerView.findViewHolderForAdapterPosition(a.selectedPosition);
        if (hk != null) {
            hk.textView.setTextColor(Color.WHITE);
            ViewUtils.requestFocus(hk.textView, true, true);
        }
    }
}

package app.dalretix;

import android.graphics.Color;
import android.view.ViewGroup;

import app.vod.ui.KindAdapter2;
import helper.ViewUtils;

public final class HighlightCurrentTask implements Runnable {
    public final DalreTixFragment.EmptyMovieListener holder;

    public HighlightCurrentTask(DalreTixFragment.EmptyMovieListener holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        // Unblock kindLeftRoot's children first, so the focus request below can land.
        holder.fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        KindAdapter2 a = holder.fragment.kindLeftAdapter;
        KindAdapter2.KindViewHolder hk = (KindAdapter2.KindViewHolder) a.recyclerView.findViewHolderForAdapterPosition(a.selectedPosition);
        // If no holder comes back for selectedPosition, nothing is highlighted or focused.
        if (hk != null) {
            hk.textView.setTextColor(Color.WHITE);
            ViewUtils.requestFocus(hk.textView, true, true);
        }
    }
}

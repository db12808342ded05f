/*
 * Intercepts D-pad UP and DOWN before normal focus search. From the focused child's adapter
 * position it computes the item one row away, using the grid's span count. If that item has no
 * view holder yet, it scrolls there, consumes the key and later passes the index to each
 * registered select listener so they can move focus. Otherwise the key goes to RecyclerView's own
 * handling.
 */
package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A RecyclerView for the remote: when UP or DOWN leads to a row that is not laid out yet, it
 * scrolls there itself and tells its select listeners which index to focus.
 */
public class MRecyclerView extends RecyclerView {
    public final ArrayList<OnSelectIndexListener> selectListeners = new ArrayList<>();
    /**
     * Counts the entries of selectListeners: addSelectListener increments it with each add, and
     * the posted loop iterates up to it.
     */
    public final AtomicInteger selectListenerCount = new AtomicInteger();

    public MRecyclerView(Context context) {
        super(context);
    }

    public MRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSelectListener(OnSelectIndexListener listener) {
        if (listener != null && !selectListeners.contains(listener)) {
            selectListeners.add(listener);
            selectListenerCount.incrementAndGet();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        View focused = getFocusedChild();
        if (event.getAction() == KeyEvent.ACTION_DOWN && focused != null && getAdapter() != null
                && (key == KeyEvent.KEYCODE_DPAD_DOWN || key == KeyEvent.KEYCODE_DPAD_UP)) {
            // Layout managers other than a grid count as one item per row, so UP and DOWN then
            // move by a single position.
            int span = getLayoutManager() instanceof GridLayoutManager
                    ? ((GridLayoutManager) getLayoutManager()).getSpanCount() : 1;
            int count = getAdapter().getItemCount();
            int pos = getChildAdapterPosition(focused);
            int target = key == KeyEvent.KEYCODE_DPAD_DOWN ? pos + span : pos - span;
            // DOWN into a shorter last row goes to its last item.
            if (key == KeyEvent.KEYCODE_DPAD_DOWN && target >= count && pos / span < (count - 1) / span) {
                target = count - 1;
            }
            // Only a target without a bound view holder is handled here; a laid-out target, a
            // NO_POSITION focus or an index outside 0..count-1 leaves the key to super.
            if (pos != NO_POSITION && target >= 0 && target < count && findViewHolderForAdapterPosition(target) == null) {
                scrollToPosition(target);
                final int index = target;
                // The listeners run on a later turn of the UI thread's message loop, after this
                // key event and the scroll request have returned.
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < selectListenerCount.get(); i++) {
                            selectListeners.get(i).onSelectIndex(index);
                        }
                    }
                });
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public interface OnSelectIndexListener {
        void onSelectIndex(int index);
    }
}

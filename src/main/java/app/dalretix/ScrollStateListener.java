/*
 * Scroll listener for the content list that puts the focus back on the selected item after
 * scrolling stops. Scroll-state changes are logged, and other states and onScrolled do nothing.
 */
package app.dalretix;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rendara.utils.MLog;

public final class ScrollStateListener extends RecyclerView.OnScrollListener {
    public final DalreTixFragment owner;

    public ScrollStateListener(DalreTixFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        MLog.d("l", "newState selIndex=" + newState);
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE: {
                MLog.d("l", "IDLE selIndex=" + owner.contentAdapter.selectedIndex);
                // The focus moves only if the list both allows descendant focus and is focused
                // itself. A scroll that ends while focus sits elsewhere therefore doesn't pull
                // focus into the list.
                if (owner.contentList.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS && owner.contentList.isFocused()) {
                    owner.contentAdapter.focusItem(owner.contentAdapter.selectedIndex);
                }
                break;
            }
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }
}

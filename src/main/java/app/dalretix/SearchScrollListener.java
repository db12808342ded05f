package app.dalretix;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Watches the search screen's movie list: when a scroll comes to rest while the list has the
 * focus, the selected movie takes it again.
 */
public final class SearchScrollListener extends RecyclerView.OnScrollListener {
    public final SearchFragment owner;

    public SearchScrollListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && owner.movieAdapter != null
                && owner.moviesContainer.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS
                && owner.contentList.hasFocus()) {
            owner.movieAdapter.selectPosition(owner.movieAdapter.selectedPosition);
        }
    }
}

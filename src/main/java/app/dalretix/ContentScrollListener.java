/*
 * Checks, on each scroll-state change of a MainFragment's movie grid, how close the last fully
 * visible item is to the end of the adapter's items. Within 30 items of the end it does one of two
 * things. It shows a last-page toast at the bottom right. Or, when both movie scans report done
 * and the fragment holds fewer movies than the current kind's total, it requests another scan and
 * shows the loading view. onScrolled does nothing.
 */
package app.dalretix;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;
import com.rendara.utils.MLog;

import app.dialog.FilterWindow;
import helper.ViewUtils;

public final class ContentScrollListener extends RecyclerView.OnScrollListener {
    public final MainFragment owner;

    public ContentScrollListener(MainFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        // The list must use a GridLayoutManager or a subclass, otherwise this cast throws.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemIndex = layoutManager.findLastCompletelyVisibleItemPosition();
        final int totalItemCount = layoutManager.getItemCount();
        MLog.d("p", "IDLE totalItemCount=" + totalItemCount);
        MLog.d("p", "IDLE lastVisibleItem=" + lastVisibleItemIndex);
        // Counts the items after the last fully visible one, using the adapter's itemCount;
        // totalItemCount is only logged. Example: itemCount 100 and last visible 69 give remain
        // 30, the first value that acts, and last visible 99 gives 0. With no fully visible item
        // the position is -1 and remain equals itemCount.
        int remain = owner.movieAdapter.itemCount - lastVisibleItemIndex - 1;
        if (remain <= 30) {
            // At the very end, the last-page toast shows once the kind has no more movies to load.
            if (remain == 0 && (owner.currentKind == null || owner.movies.size() >= owner.currentKind.getTotalMovieNum())) {
                final Resources resources = owner.getResources();
                final int gravity = Gravity.RIGHT | Gravity.BOTTOM;
                final int x = (int) resources.getDimension(R.dimen.main_movie_last_page_tips_xoffset);
                final int y = (int) resources.getDimension(R.dimen.main_movie_last_page_tips_yoffset);
                final int size = (int) resources.getDimension(R.dimen.main_movie_page_tips_textsize);
                ViewUtils.showToast(owner.getContext(), owner.getString(R.string.last_page_tips), gravity, x, y, size);
            }
            else if (owner.dataManager.isScanMoviesDone() && owner.dataManager.isScanMoviesForServerDone() && owner.currentKind != null && owner.movies.size() < owner.currentKind.getTotalMovieNum()) {
                // yearCondition stays empty without a filter dialog, otherwise it takes the
                // dialog's kidFilter.
                boolean allYear = true;
                FilterWindow fd = owner.filterDialog;
                if (fd == null) {
                    allYear = false;
                }
                String yearCondition = "";
                if (allYear) {
                    yearCondition = fd.kidFilter;
                }
                owner.dataManager.scanMovies(owner.currentKind, owner.getContext(), false, false, owner.messageHandler, 3, yearCondition);
                owner.loadingView.setVisibility(View.VISIBLE);
                owner.loadingIndicator.show();
            }
        }
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
    }
}

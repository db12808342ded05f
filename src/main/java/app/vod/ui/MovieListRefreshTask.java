/*
 * Compares the first pid of the new list with the adapter's currentPid. If they differ, it scrolls
 * the grid to the top and sets focusedPosition to targetPosition, which is always 0. If the grid
 * has items and is focusable, focus then moves to focusedPosition. Last, currentPid is taken from
 * the adapter's own list.
 */
package app.vod.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.datas.VODMovie;
import com.rendara.utils.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reconciles focus after the movie list changes. An empty list leaves everything as it is.
 */
public final class MovieListRefreshTask implements Runnable {
   public final List movies;
   public final int targetPosition;
   public final MovieGridAdapter adapter;

   @Override
   public void run() {
      if (this.movies.isEmpty()) {
         return;
      }
      VODMovie firstMovie = (VODMovie)this.movies.get(0);
      firstMovie.getPid();
      int currentPid = this.adapter.currentPid;
      Object first = this.movies.get(0);
      RecyclerView recyclerView = this.adapter.recyclerView;
      if (currentPid != ((VODMovie)first).getPid()) {
         recyclerView.scrollToPosition(0);
         // Example: a currentPid of 0 and a first pid of 7 differ, so the grid scrolls to the top
         // and the focus target becomes 0. A matching pid keeps the previous focusedPosition, and
         // if that is -1, setFocusPosition does nothing.
         this.adapter.focusedPosition = this.targetPosition;
      }

      if (this.adapter.itemCount > 0) {
         int defaultIndex = MovieGridAdapter.DEFAULT_INDEX;
         MLog.d("u", "rv.isFocusable " + recyclerView.isFocusable());
         if (recyclerView.isFocusable()) {
            this.adapter.setFocusPosition(this.adapter.focusedPosition);
         }
      }

      ArrayList adapterMovies = this.adapter.movies;
      if (!adapterMovies.isEmpty()) {
         // Read from adapter.movies, not from the task's list, so the next comparison uses what
         // the adapter actually holds.
         this.adapter.currentPid = ((VODMovie)adapterMovies.get(0)).getPid();
      }

   }

   public MovieListRefreshTask(MovieGridAdapter adapter, ArrayList movies) {
      this.adapter = adapter;
      this.movies = movies;
      this.targetPosition = 0;
   }
}

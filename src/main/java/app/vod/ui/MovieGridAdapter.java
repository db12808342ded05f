/*
 * Shows movies as a grid of posters and titles and passes clicks, key presses and focus gains,
 * with the row's adapter position, to registered RvItemListeners. The RecyclerView is fixed at
 * construction, which also reads the grid's span count and creates a click, key and focus listener
 * shared by all rows. On a focus change the row's title is marked selected, the focused holder is
 * remembered, and a scanning animation inside the row starts or stops. setFocusPosition moves
 * focus by position and scrolls first when the row is not laid out. Callers fill movies and set
 * itemCount, and getItemCount returns itemCount unchanged.
 */
package app.vod.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;
import com.bumptech.glide.Glide;
import com.peldarel.scanning.library.ScanningView;
import com.datas.VODMovie;
import com.rendara.utils.MLog;
import com.views.MRecyclerView;

import java.util.ArrayList;

import listener.RvItemListener;
import scanning.ScanningStartTask;
import helper.ViewUtils;
import utils.AppMain;

public final class MovieGridAdapter extends RecyclerView.Adapter {
   public static final int DEFAULT_INDEX = 0;
   /**
    * Pid of the first movie that MovieListRefreshTask last saw; the task uses it to tell a new
    * list from the same one.
    */
   public int currentPid = 0;
   /**
    * Filled by callers; onBindViewHolder reads movies.get(i) for every i below itemCount, so
    * itemCount must not exceed movies.size().
    */
   public final ArrayList movies = new ArrayList();
   public final RecyclerView recyclerView;
   public MovieClickListener clickListener;
   public MovieKeyListener keyListener;
   public MovieFocusListener focusListener;
   public final ArrayList listeners;
   public int listenerCount;

   /**
    * Set separately from movies; getItemCount returns it unchanged.
    */
   public int itemCount;
   /**
    * Span count read from the GridLayoutManager when the adapter is built.
    */
   public final int columnCount;
   /**
    * Starts at -1; changed only when setFocusPosition actually requests focus, and by
    * MovieListRefreshTask.
    */
   public int focusedPosition;
   /**
    * Set by the focus listener on every focus change and by setFocusPosition, so it is null when
    * that row is not laid out.
    */
   public MovieGridAdapter.MovieViewHolder focusedHolder;
   /**
    * Built once from the application context and reused for every row.
    */
   public final LayoutInflater inflater;


   @Override
   public int getItemCount() {
      return this.itemCount;
   }

   public void addRvItemListener(RvItemListener listener) {
      // Null and duplicate listeners are ignored, so each registered listener gets one call per
      // event.
      if (listener != null && this.listeners != null && this.listeners.indexOf(listener) < 0) {
         this.listeners.add(listener);
         ++this.listenerCount;
      }

   }

   public void removeRvItemListener(RvItemListener listener) {
      if (listener != null && this.listeners != null && this.listeners.indexOf(listener) >= 0) {
         this.listeners.remove(listener);
         --this.listenerCount;
      }

   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
      MovieGridAdapter.MovieViewHolder holderView = (MovieGridAdapter.MovieViewHolder)holder;
      VODMovie movie = (VODMovie)this.movies.get(i);
      View itemView = holderView.itemView;
      Context context = itemView.getContext();
      // Glide shows the placeholder drawable while loading and the same drawable if the load
      // fails, so a recycled poster does not keep the previous movie's image.
      Glide.with(context).load(movie.getImg()).placeholder(R.drawable.linkvod).error(R.drawable.linkvod).into(holderView.poster);


      holderView.titleView.setText(movie.getTitle());
      // Clears the selected state left from an earlier focus; the focus listener sets it again
      // when this row gains focus.
      holderView.titleView.setSelected(false);

      if (itemView != null) {
         // One listener of each kind is shared by all rows; the position is worked out when the
         // event fires.
         itemView.setOnClickListener(this.clickListener);
         itemView.setOnFocusChangeListener(this.focusListener);
         itemView.setOnKeyListener(this.keyListener);
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      return new MovieGridAdapter.MovieViewHolder(inflater.inflate(R.layout.main_movie_item, viewGroup, false));
   }

   public static final class MovieViewHolder extends RecyclerView.ViewHolder {
      public final ImageView poster;
      public final TextView titleView;


      public MovieViewHolder(View view) {
         super(view);

         // Views are found by id in main_movie_item; a layout without them leaves these fields
         // null, and binding then throws.
         this.poster = (ImageView)view.findViewById(R.id.main_movie_img_v);
         this.titleView = (TextView)view.findViewById(R.id.main_movie_text_v);
         FrameLayout container = (FrameLayout)view.findViewById(R.id.container);
      }
   }

   public static final class MovieClickListener implements View.OnClickListener {
      public MovieGridAdapter owner;

      public MovieClickListener(MovieGridAdapter owner) {
         this.owner = owner;
      }

      @Override
      public void onClick(View view) {
         if (this.owner != null) {
            try {
               RecyclerView recyclerView = this.owner.recyclerView;
               recyclerView.getClass();
               // Found on each click because one listener serves every recycled row; a view that
               // is not attached gives RecyclerView.NO_POSITION.
               int pos = recyclerView.getChildAdapterPosition(view);
               int count = this.owner.listenerCount;
               for(int index = 0; index < count; ++index) {
                  ArrayList listeners = this.owner.listeners;
                  RvItemListener listener = (RvItemListener)listeners.get(index);
                  listener.onItemClick(view, pos);
               }
            } catch (Exception ignored) {
            }

         }
      }
   }

   public static final class MovieKeyListener implements View.OnKeyListener {
      public MovieGridAdapter owner;

      public MovieKeyListener(MovieGridAdapter owner) {
         this.owner = owner;
      }

      @Override
      public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
         // Down and repeat events go to listeners; the up event does not.
         if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
            if (this.owner != null) {
               try {
                  RecyclerView recyclerView = this.owner.recyclerView;
                  recyclerView.getClass();
                  int pos = recyclerView.getChildAdapterPosition(view);
                  int count = this.owner.listenerCount;
                  for(int index = 0; index < count; ++index) {
                     ArrayList listeners = this.owner.listeners;
                     RvItemListener listener = (RvItemListener)listeners.get(index);
                     listener.onItemKey(pos, keyCode);
                  }
               } catch (Exception ignored) {
               }
            }

         }

         // Never consumes the key, so the grid's own focus navigation still runs.
         return false;
      }
   }

   public static final class MovieFocusListener implements View.OnFocusChangeListener {
      public MovieGridAdapter owner;

      public MovieFocusListener(MovieGridAdapter owner) {
         this.owner = owner;
      }

      @Override
      public void onFocusChange(View view, boolean hasFocus) {
         if (this.owner != null) {
            try {
               RecyclerView recyclerView = this.owner.recyclerView;
               recyclerView.getClass();
               int pos = recyclerView.getChildAdapterPosition(view);
               MovieGridAdapter adapter = this.owner;
               // Updated on both gain and loss of focus, so after a loss it points to the row that
               // just lost focus.
               adapter.focusedHolder = (MovieViewHolder)adapter.recyclerView.findViewHolderForAdapterPosition(pos);
               MovieGridAdapter.MovieViewHolder holder = this.owner.focusedHolder;
               if (holder != null) {
                  // Copies focus onto the title's selected state, which onBindViewHolder resets on
                  // rebind.
                  holder.titleView.setSelected(hasFocus);
               }

               // Listeners hear only focus gains, and they are notified before the scanning view
               // is looked up, so a row without that view still reports focus.
               if (hasFocus) {
                  int count = this.owner.listenerCount;
                  for(int index = 0; index < count; ++index) {
                     ArrayList listeners = this.owner.listeners;
                     RvItemListener listener = (RvItemListener)listeners.get(index);
                     listener.onItemFocus(pos);
                  }
               }
                  // Found by tag, not by id; if the row has no such view, scanningView is null and
                  // the exception that follows is caught, which skips only the animation.
                  ScanningView scanningView = view.findViewWithTag("scanning_view");
                  if (hasFocus) {
                     scanningView.getClass();
                     // Starting is posted to the scanning view's queue, so it runs after this
                     // focus callback returns.
                     scanningView.post(new ScanningStartTask(scanningView));
                  } else {
                     // stop the running scan animation and reset its position
                     ValueAnimator animator = scanningView.animator;
                     if (animator != null && animator.isRunning()) {
                        scanningView.animator.cancel();
                     }
                     // Restoring initialOffset and invalidating redraws the scan at its starting
                     // point, ready for the next focus.
                     scanningView.offset = scanningView.initialOffset;
                     scanningView.postInvalidate();
                  }
            } catch (Exception ignored) {
            }

         }
      }
   }

   public final void setFocusBorderVisibility(boolean visible) {
      MLog.d("u", "setFocusBorderVisibility " + visible);
   }

   public final void setFocusPosition(final int position) {
      // Positions outside 0 to itemCount - 1 are ignored.
      if (position >= 0 && position < this.itemCount) {
         final RecyclerView recyclerView = this.recyclerView;
         MovieGridAdapter.MovieViewHolder holder = (MovieGridAdapter.MovieViewHolder)recyclerView.findViewHolderForAdapterPosition(position);
         // Set at once, so it is null while the row is not laid out, until the posted retry runs.
         this.focusedHolder = holder;

         if (holder == null) {
            // Scrolling brings the row into layout; the posted runnable then tries once more and
            // does nothing if the row is still missing.
            recyclerView.scrollToPosition(position);
            recyclerView.post(new Runnable() {
               @Override
               public final void run() {
                  MovieGridAdapter.MovieViewHolder postedHolder = (MovieGridAdapter.MovieViewHolder)recyclerView.findViewHolderForAdapterPosition(position);
                  focusedHolder = postedHolder;

                  if (postedHolder != null) {
                     focusedPosition = position;
                     ViewUtils.focusView(postedHolder.itemView, true, true);
                     postedHolder.titleView.setSelected(true);
                  }

               }
            });
         } else {
            // focusedPosition changes only here and in the retry, that is, only when focus is
            // actually requested.
            this.focusedPosition = position;
            ViewUtils.focusView(holder.itemView, true, true);
            holder.titleView.setSelected(true);
         }
      }

   }

   public MovieGridAdapter(MRecyclerView recyclerView) {
      RecyclerView gridRec = recyclerView;
      this.recyclerView = gridRec;
      ViewGroup parent = (ViewGroup)recyclerView.getParent();
      // The view's layout manager must already be a GridLayoutManager; otherwise the cast fails
      // and construction throws.
      this.columnCount = ((GridLayoutManager)gridRec.getLayoutManager()).getSpanCount();
      this.inflater = LayoutInflater.from(AppMain.ctx());
      if (this.clickListener != null) {
         MovieGridAdapter.MovieClickListener oldClickListener = this.clickListener;
         oldClickListener.owner = null;
         oldClickListener = null;
         this.clickListener = oldClickListener;
      }

      if (this.keyListener != null) {
         MovieGridAdapter.MovieKeyListener oldKeyListener = this.keyListener;
         oldKeyListener.owner = null;
         oldKeyListener = null;
         this.keyListener = oldKeyListener;
      }

      if (this.focusListener != null) {
         MovieGridAdapter.MovieFocusListener oldFocusListener = this.focusListener;
         oldFocusListener.owner = null;
         oldFocusListener = null;
         this.focusListener = oldFocusListener;
      }

      // Each listener keeps this adapter as its owner so it can reach recyclerView, listeners and
      // focusedHolder.
      this.clickListener = new MovieGridAdapter.MovieClickListener(this);
      this.keyListener = new MovieGridAdapter.MovieKeyListener(this);
      this.focusListener = new MovieGridAdapter.MovieFocusListener(this);
      this.listeners = new ArrayList();
      // -1 means no row has been focused yet; setFocusPosition ignores it because it is below 0.
      focusedPosition = -1;
   }


}

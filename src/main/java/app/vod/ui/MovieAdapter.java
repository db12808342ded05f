/*
 * Feeds a grid RecyclerView of VODMovie posters and titles, and passes item clicks, key presses
 * and focus gains to registered RvItemListener objects with the item's adapter position. One
 * shared click, key and focus listener serves every item view. The focus listener also marks the
 * title view selected while its item holds focus, and stores that holder in selectedHolder.
 * focusItem moves focus to a position, scrolling and retrying once when the holder is not laid
 * out; MovieLoadRunnable clamps selectedIndex before calling it.
 */
package app.vod.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;
import com.bumptech.glide.Glide;
import com.datas.VODMovie;
import com.rendara.utils.MLog;
import com.views.MRecyclerView;

import java.util.ArrayList;

import helper.ViewUtils;
import listener.RvItemListener;
import utils.AppMain;
import utils.MGridLayoutManager;

public final class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MovieViewHolder> {
    /**
     * Raw list of VODMovie entries; onBindViewHolder casts each one, so any other element type
     * throws ClassCastException during binding.
     */
    public final ArrayList movies;
    public final LayoutInflater inflater;
    public final MRecyclerView recyclerView;
    public final ViewGroup parent;
    public final int spanCount;
    public MovieClickListener clickListener;
    public MovieKeyListener keyListener;
    public MovieFocusListener focusListener;
    public final ArrayList listeners;
    /**
     * Starts at -1 for no selection. MovieLoadRunnable clamps it into range before focusing, and
     * focusItem updates it only when a holder receives focus.
     */
    public int selectedIndex;
    /**
     * Holder of the last item whose focus changed or that focusItem targeted; null when that
     * position had no laid-out holder.
     */
    public MovieViewHolder selectedHolder;
    /**
     * Compared with the flag passed to MovieLoadRunnable, which scrolls to the top when the two
     * differ and then stores the new value.
     */
    public Boolean firstLoad;
    /**
     * Reported by getItemCount instead of movies.size(); it must not exceed the list size, or
     * binding throws IndexOutOfBoundsException.
     */
    public int itemCount;
    public int listenerCount;
    public static final int noPosition;
    public int scrollPos;

    public MovieAdapter(MRecyclerView recyclerView) {
        this.movies = new ArrayList();
        this.firstLoad = true;
        this.recyclerView = recyclerView;
        this.parent = (ViewGroup) recyclerView.getParent();
        // The layout manager must be an MGridLayoutManager, or this cast throws. Its span count is read
        // once.
        this.spanCount = ((MGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        // Inflates with the context returned by AppMain.ctx() rather than the RecyclerView's own
        // context.
        this.inflater = LayoutInflater.from(AppMain.ctx());

        if (this.clickListener != null) {
            this.clickListener.adapter = null;
            this.clickListener = null;
        }
        if (this.keyListener != null) {
            this.keyListener.adapter = null;
            this.keyListener = null;
        }

        if (this.focusListener != null) {
            this.focusListener.adapter = null;
            this.focusListener = null;
        }
        // One instance of each listener serves all item views and is set again on every bind.
        this.clickListener = new MovieClickListener(this);
        this.keyListener = new MovieKeyListener(this);
        this.focusListener = new MovieFocusListener(this);

        this.listeners = new ArrayList();

        this.selectedIndex = -1;
    }

    public static final class MovieViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final ImageView imageView;

        public MovieViewHolder(View view) {
            super(view);
            // The item layout must contain both ids; otherwise findViewById returns null and
            // binding throws on that field.
            this.imageView = (ImageView) view.findViewById(R.id.main_movie_img_v);
            this.titleView = (TextView) view.findViewById(R.id.main_movie_text_v);
        }
    }

    public static final class MovieClickListener implements View.OnClickListener {
        public MovieAdapter adapter;

        public MovieClickListener(MovieAdapter adapter) {
            this.adapter = adapter;
        }

        public final void onClick(View view) {
            MovieAdapter localAdapter = this.adapter;
            if (localAdapter == null) return;
            try {
                localAdapter.recyclerView.getClass();
                // RecyclerView returns NO_POSITION (-1) when the view has no adapter position, and
                // listeners receive that value unchanged. An exception from any listener ends the
                // loop and is discarded.
                int position = localAdapter.recyclerView.getChildAdapterPosition(view);
                int count = localAdapter.listenerCount;
                for (int i = 0; i < count; i++) {
                    ((RvItemListener) localAdapter.listeners.get(i)).onItemClick(view, position);
                }
            } catch (Exception exception) {
            }
        }
    }

    public static final class MovieKeyListener implements View.OnKeyListener {
        public MovieAdapter adapter;

        public MovieKeyListener(MovieAdapter adapter) {
            this.adapter = adapter;
        }

        public final boolean onKey(View view, int keyCode, KeyEvent event) {
            // Key-up events are dropped before dispatch, so listeners hear each press on key down
            // only.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            } else {
                MovieAdapter localAdapter = this.adapter;
                if (localAdapter != null) {
                    try {
                        localAdapter.recyclerView.getClass();
                        int position = localAdapter.recyclerView.getChildAdapterPosition(view);
                        int count = localAdapter.listenerCount;
                        for (int i = 0; i < count; i++) {
                            ((RvItemListener) localAdapter.listeners.get(i)).onItemKey(position, keyCode);
                        }
                    } catch (Exception exception) {
                    }
                }
                // Returning false leaves the event unconsumed, so default handling such as focus
                // movement still follows.
                return false;
            }
        }
    }

    public static final class MovieFocusListener implements View.OnFocusChangeListener {
        public MovieAdapter adapter;

        public MovieFocusListener(MovieAdapter adapter) {
            this.adapter = adapter;
        }

        public final void onFocusChange(View view, boolean focused) {
            MovieAdapter localAdapter = this.adapter;
            if (localAdapter == null) return;
            try {
                localAdapter.recyclerView.getClass();
                int position = localAdapter.recyclerView.getChildAdapterPosition(view);
                // Runs for both gain and loss, so selectedHolder ends up pointing at whichever
                // item last changed focus.
                localAdapter.selectedHolder = (MovieViewHolder) localAdapter.recyclerView.findViewHolderForAdapterPosition(position);
                if (localAdapter.selectedHolder != null) {
                    // Selection mirrors focus: it is set on gain and cleared on loss, and
                    // onBindViewHolder clears it again for recycled views.
                    localAdapter.selectedHolder.titleView.setSelected(focused);
                }
                // Only gains are relayed to listeners.
                if (focused) {
                    int count = localAdapter.listenerCount;
                    for (int i = 0; i < count; i++) {
                        ((RvItemListener) localAdapter.listeners.get(i)).onItemFocus(position);
                    }
                }
            } catch (Exception exception) {
            }
        }
    }

    @Override
    public final int getItemCount() {
        return this.itemCount;
    }

    @Override
    public final MovieViewHolder onCreateViewHolder(ViewGroup parentLayout, int viewType) {
        LayoutInflater inflater = this.inflater;
        View rootView = inflater.inflate(R.layout.main_movie_item, parentLayout, false);
        return new MovieViewHolder(rootView);
    }

    @Override
    public final void onBindViewHolder(MovieViewHolder holder, int position) {
        VODMovie movie = (VODMovie) movies.get(position);
        View rootView = holder.itemView;
        Context context = rootView.getContext();
        // The same drawable serves as the placeholder while loading and as the fallback when the
        // image load fails.
        Glide.with(context).load(movie.getImg()).placeholder(R.drawable.linkvod).error(R.drawable.linkvod).into(holder.imageView);
        String title = movie.getTitle();
        holder.titleView.setText(title);
        // Clears a selected state that a recycled view may keep from an earlier focused item.
        holder.titleView.setSelected(false);

        if (rootView != null) {
            rootView.setOnClickListener(clickListener);
            rootView.setOnFocusChangeListener(focusListener);
            rootView.setOnKeyListener(keyListener);
        }
    }

    public void addRvItemListener(RvItemListener listener) {
        if (listener != null && listeners != null && listeners.indexOf(listener) < 0) {
            listeners.add(listener);
            listenerCount += 1;
        }
    }

    public void removeRvItemListener(RvItemListener listener) {
        if (listener != null && listeners != null && listeners.indexOf(listener) >= 0) {
            listeners.remove(listener);
            listenerCount -= 1;
        }
    }

    /**
     * Only logs the requested visibility; no view is changed.
     */
    public final void setFocusBorderVisibility(boolean visible) {
        String tag = "g";
        MLog.d(tag, "setFocusBorderVisibility " + visible);
    }

    /**
     * Ignores positions outside 0 to itemCount-1; for example, with 12 items, focusItem(12)
     * changes nothing. Focus goes to the whole item view, and the title is marked selected.
     */
    public final void focusItem(int position) {
        if (position >= 0 && position < itemCount) {
            final int focusPosition = position;
            MovieViewHolder holder = (MovieViewHolder) this.recyclerView.findViewHolderForAdapterPosition(focusPosition);
            this.selectedHolder = holder;
            // With no holder, scrollToPosition is called and one retry is posted. selectedIndex changes only if
            // that retry finds a holder.
            if (holder == null) {
                this.recyclerView.scrollToPosition(focusPosition);
                this.recyclerView.post(new Runnable() {
                    @Override
                    public final void run() {
                        MovieViewHolder targetHolder = (MovieViewHolder) MovieAdapter.this.recyclerView.findViewHolderForAdapterPosition(focusPosition);
                        // Overwritten even when null, so a failed retry leaves selectedHolder
                        // null.
                        MovieAdapter.this.selectedHolder = targetHolder;
                        if (targetHolder != null) {
                            MovieAdapter.this.selectedIndex = focusPosition;
                            ViewUtils.focusView(targetHolder.itemView, true, true);
                            targetHolder.titleView.setSelected(true);
                        }
                    }
                });
            } else {
                this.selectedIndex = focusPosition;
                ViewUtils.focusView(holder.itemView, true, true);
                holder.titleView.setSelected(true);
            }
        }
    }

    static {
        noPosition = 0;
    }
}

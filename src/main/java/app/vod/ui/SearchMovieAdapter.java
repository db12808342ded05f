/*
 * Fills a grid of VODMovie search results; each cell shows a cover loaded with Glide and a title.
 * Callers fill movies and set itemCount. Three shared listener objects pass clicks, focus gains
 * and non-up key events, with the cell's adapter position, to each registered RvItemListener. On
 * focus changes they also point selectedHolder at the cell concerned, copy focus into the title's
 * selected state, and start or reset the cell's scanning-line animation. selectPosition focuses a
 * cell and records selectedPosition and selectedHolder, scrolling and retrying in a posted task
 * when the cell isn't laid out.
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

import java.util.ArrayList;

import listener.RvItemListener;
import scanning.ScanningStartTask;
import utils.AppMain;
import helper.ViewUtils;

public final class SearchMovieAdapter extends RecyclerView.Adapter {
    //RecyclerView父布局
    public final ViewGroup parent;

    //总    共条目
    public int itemCount;
    //每行显示个数
    public final int spanCount;
    //选中的位置
    public int selectedPosition;
    /*RecyclerView*/
    public final RecyclerView recyclerView;
    public final LayoutInflater inflater;
    //被选中的Holder
    public MovieHolder selectedHolder;
    //数据集合
    public final ArrayList<VODMovie> movies;

    //监听事件
    public final ArrayList<RvItemListener> listeners;
    //监听个数
    public int listenerCount;

    public ClickListener clickListener;
    public KeyListener keyListener;
    public FocusListener focusListener;

    /**
     * selectedPosition starts at -1, which means no cell has been selected yet. The RecyclerView
     * must already have a GridLayoutManager and a ViewGroup parent, because both are cast here.
     * spanCount is read only once, so a later change to the manager's span count won't show up in
     * this field.
     */
    public SearchMovieAdapter(RecyclerView recyclerView) {
        this.movies = new ArrayList<>();
        this.selectedPosition = -1;

        this.recyclerView = recyclerView;
        //获取父布局
        parent = (ViewGroup) recyclerView.getParent();

        GridLayoutManager glm = (GridLayoutManager) recyclerView.getLayoutManager();
        spanCount = glm.getSpanCount();

        inflater = LayoutInflater.from(AppMain.ctx());

        // bindEventListeners runs before listeners is assigned; the listener objects read it only
        // when an event arrives. On this first call there is nothing to detach.
        bindEventListeners();

        listeners = new ArrayList<>();
    }

    /**
     * Earlier listener objects get their adapter cleared so views still holding them stop dispatching. Fresh
     * shared instances replace them.
     */
    private void bindEventListeners() {
        if (clickListener != null) {
            clickListener.adapter = null;
            clickListener = null;
        }

        if (keyListener != null) {
            keyListener.adapter = null;
            keyListener = null;
        }

        if (focusListener != null) {
            focusListener.adapter = null;
            focusListener = null;
        }

        //子View单击点击事件
        clickListener = new SearchMovieAdapter.ClickListener(this);
        //子Movie盒子监听按键事件
        keyListener = new SearchMovieAdapter.KeyListener(this);
        //子Movier焦点改变事件
        focusListener = new SearchMovieAdapter.FocusListener(this);
    }

    @Override
    public final int getItemCount() {
        return itemCount;
    }

    /**
     * 增加监听
     *
     * @param listener
     */
    public void addRvItemListener(RvItemListener listener) {
        // An equal listener already in the list is not added again. listenerCount always matches
        // the number of entries and bounds the dispatch loops.
        if (listener != null && listeners != null) {
            int index = listeners.indexOf(listener);
            if (index < 0) {
                listeners.add(listener);
                listenerCount++;
            }
        }
    }

    /**
     * 移除监听
     *
     * @param listener
     */
    public void removeRvItemListener(RvItemListener listener) {
        // Removes the first equal entry; a listener that isn't registered leaves the list and
        // listenerCount untouched.
        if (listener != null && listeners != null) {
            int index = listeners.indexOf(listener);
            if (index >= 0) {
                listeners.remove(listener);
                listenerCount--;
            }
        }
    }

    @Override
    public final MovieHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every result cell uses search_movie_item.
        View view = this.inflater.inflate(R.layout.search_movie_item, parent, false);
        return new MovieHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {
        // Each bound position below itemCount is read from movies, so the list must hold at least
        // itemCount entries.
        VODMovie movie = this.movies.get(pos);
        MovieHolder holder = (MovieHolder) h;

        //设置映像
        String url = movie.getImg();
        View v = holder.itemView;

        Context ctx = v.getContext();

        // Glide shows the linkvod drawable while the cover loads and again if the load fails.
        Glide.with(ctx).load(url).placeholder(R.drawable.linkvod).error(R.drawable.linkvod).into(holder.cover);

        //设置标题
        holder.title.setText(movie.getTitle());
        // The title's selected flag is cleared on every bind, so a reused view drops the state of
        // the cell it showed before. FocusListener and selectPosition set the flag again for the
        // focused cell.
        holder.title.setSelected(false);

        if (v != null) {
            // Listeners are reattached on each bind; they hold no position and look it up when an
            // event arrives.
            v.setOnClickListener(clickListener);
            v.setOnFocusChangeListener(focusListener);
            v.setOnKeyListener(keyListener);
        }
    }


    public final void selectPosition(final int pos) {
        // Out-of-range positions are ignored, and neither selectedPosition nor selectedHolder
        // changes.
        if (pos >= 0 && pos < itemCount) {
            final MovieHolder holder = (MovieHolder) recyclerView.findViewHolderForAdapterPosition(pos);
            // selectedHolder is overwritten even when no holder is found, so it stays null until the
            // posted retry finds a holder.
            this.selectedHolder = holder;
            if (holder == null) {
                // With no holder, scrollToPosition(pos) is called and the lookup is retried in a posted Runnable.
                // selectedPosition changes only if that retry succeeds.
                recyclerView.scrollToPosition(pos);

                recyclerView.post(new Runnable() {
                    public void run() {
                        MovieHolder h = (MovieHolder) recyclerView.findViewHolderForAdapterPosition(pos);
                        // The retry reassigns selectedHolder even when it finds no holder, which
                        // leaves it null.
                        selectedHolder = h;
                        if (h != null) {
                            selectedPosition = pos;
                            ViewUtils.focusView(h.itemView, true, true);
                            h.title.setSelected(true);
                        }
                    }
                });
            } else {
                // When the holder is found at once, the position is recorded, the cell is focused
                // and its title is marked selected, with no scroll or posting.
                this.selectedPosition = pos;
                ViewUtils.focusView(holder.itemView, true, true);
                holder.title.setSelected(true);
            }
        }
    }


    public static final class ClickListener implements View.OnClickListener {
        public SearchMovieAdapter adapter;

        public ClickListener(SearchMovieAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * The cell's adapter position is -1 (NO_POSITION) when the view is no longer a child; it
         * is passed to listeners unchanged.
         */
        public final void onClick(View view) {
            if (this.adapter == null) {
                return;
            }

            // An exception from any listener ends dispatch for this click and is dropped.
            try {
                int position = this.adapter.recyclerView.getChildAdapterPosition(view);

                for (int i = 0, j = this.adapter.listenerCount; i < j; i++) {
                    this.adapter.listeners.get(i).onItemClick(view, position);
                }
            } catch (Exception e) {

            }
        }
    }

    public static final class FocusListener implements View.OnFocusChangeListener {
        public SearchMovieAdapter adapter;

        public FocusListener(SearchMovieAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Unlike the other listeners, this one acts on focus loss as well. selectedHolder is
         * reassigned on every change to the holder of the cell whose focus changed.
         */
        public final void onFocusChange(View v, boolean hasFocus) {
            if (this.adapter == null) {
                return;
            }

            try {
                int position = this.adapter.recyclerView.getChildAdapterPosition(v);

                MovieHolder h = (MovieHolder) this.adapter.recyclerView.findViewHolderForAdapterPosition(position);
                this.adapter.selectedHolder = h;

                if (h != null) {
                    TextView tv = h.title;
                    // The title's selected state follows focus: true on gain, false on loss.
                    tv.setSelected(hasFocus);
                }

                // Listeners are notified before the animation step, so an exception from one of
                // them skips the scanning update for this change.
                if (hasFocus) {
                    for (int i = 0, j = this.adapter.listenerCount; i < j; i++) {
                        this.adapter.listeners.get(i).onItemFocus(position);
                    }
                }

                    //画线的动画效果
                    ScanningView scan_view = v.findViewWithTag("scanning_view");


                    // The scanning view is found inside the cell by its tag. If no such view
                    // exists, the null dereference that follows is caught and the animation step
                    // is skipped.
                    if (hasFocus) {
                        // Starting is posted as a ScanningStartTask, so the animation begins on a
                        // later pass of the UI thread's message queue, not during the focus
                        // callback.
                        scan_view.post(new ScanningStartTask(scan_view));
                    } else {
                        // On focus loss a running animator is cancelled and offset is set back to
                        // initialOffset; postInvalidate then asks for a redraw so the line is
                        // drawn at its start position.
                        ValueAnimator va = scan_view.animator;
                        if (va != null && va.isRunning()) {
                            scan_view.animator.cancel();
                        }

                        scan_view.offset = scan_view.initialOffset;
                        scan_view.postInvalidate();
                    }

            } catch (Exception e) {

            }
        }
    }

    public static final class KeyListener implements View.OnKeyListener {
        public SearchMovieAdapter adapter;

        public KeyListener(SearchMovieAdapter adapter) {
            this.adapter = adapter;
        }

        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            // Every action except ACTION_UP is forwarded, so held keys report each repeat as
            // another down event.
            if (event.getAction() != KeyEvent.ACTION_UP && this.adapter != null) {
                try {
                    int position = this.adapter.recyclerView.getChildAdapterPosition(v);

                    for (int i = 0, j = this.adapter.listenerCount; i < j; i++) {
                        this.adapter.listeners.get(i).onItemKey(position, keyCode);
                    }
                } catch (Exception e) {

                }
            }

            // Returning false lets default handling, such as moving focus across the grid, still
            // run.
            return false;
        }
    }

    /**
     * The cover and title views are found by id once, when the holder is created, and reused on
     * every bind.
     */
    public static final class MovieHolder extends RecyclerView.ViewHolder {
        public final ImageView cover;
        public final TextView title;

        public MovieHolder(View view) {
            super(view);

            this.cover = view.findViewById(R.id.search_movie_img_v);
            this.title = view.findViewById(R.id.search_movie_text_v);
            FrameLayout container = view.findViewById(R.id.container);
        }
    }
}

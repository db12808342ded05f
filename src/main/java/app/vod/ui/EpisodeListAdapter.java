/*
 * Pages episode numbers into a RecyclerView and passes row clicks, key presses and focus gains to
 * every registered RvItemListener. loadDatas sets the page window, the absolute focused episode
 * and the page-relative selection, then rebinds. onBindViewHolder turns each adapter position into
 * an absolute index and colours the focused row. After binding, setFocusPosition recolours a row
 * by absolute index and setSelection moves keyboard focus by page-relative index. All three
 * listener objects find the row's position when the event fires and read the shared listeners list
 * and listenerCount, so listeners registered after binding still get events.
 */
package app.vod.ui;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;
import com.rendara.utils.MLog;

import java.util.ArrayList;

import listener.RvItemListener;
import helper.ViewUtils;
import utils.AppMain;

/**
 * Shows one page of episode numbers, from startIndex (inclusive) to endIndex (exclusive). Row i
 * shows number startIndex + i + 1, and the row whose absolute index equals focusPosition is drawn
 * in focusColor.
 */
public final class EpisodeListAdapter extends RecyclerView.Adapter {
    /**
     * Read once from resources in the constructor; rows that do not match focusPosition are drawn
     * white instead.
     */
    public final int focusColor;
    public ArrayList listeners;
    /**
     * Kept equal to listeners.size() by the add and remove methods; the event loops count up to
     * this value rather than the list size.
     */
    public int listenerCount;
    public EpisodeClickListener clickListener;
    public EpisodeKeyListener keyListener;
    public EpisodeFocusListener focusListener;
    public EpisodeViewHolder focusedHolder;
    /**
     * Absolute episode index, not page-relative; the -1 that loadDatas can store leaves every row
     * white while startIndex is not negative.
     */
    public int focusPosition;
    /**
     * Page-relative index, seeded by loadDatas and set again by setSelection only when focus is
     * actually requested.
     */
    public int selectedPosition;
    /**
     * Set only by onAttachedToRecyclerView; loadDatas, setFocusPosition and setSelection
     * dereference it, so the adapter must be attached before they are called.
     */
    public RecyclerView recyclerView;
    public int startIndex;
    public int endIndex;
    public int itemCount;


    @Override
    public int getItemCount() {
        return itemCount;
    }

    public static final class EpisodeClickListener implements View.OnClickListener {
        public EpisodeListAdapter owner;

        public EpisodeClickListener(EpisodeListAdapter owner) {
            this.owner = owner;
        }


        @Override
        public void onClick(View view) {
            if (owner == null) return;
            try {
                // getClass() throws NullPointerException while the adapter is not yet attached,
                // and the catch below swallows it, so no listener is called.
                owner.recyclerView.getClass();
                // The position is looked up at click time because one listener instance serves
                // every recycled row; a view that is no longer bound gives
                // RecyclerView.NO_POSITION, which is passed on unchanged.
                int pos = owner.recyclerView.getChildAdapterPosition(view);
                int count = owner.listenerCount;
                RvItemListener listener;
                for (int i = 0; i < count; i++) {
                    listener = (RvItemListener) owner.listeners.get(i);
                    listener.onItemClick(view, pos);
                }

            } catch (Exception ignored) {
            }
        }
    }

    public EpisodeListAdapter() {
        if (clickListener != null) {
            clickListener.owner = null;
            clickListener = null;
        }

        if (keyListener != null) {
            keyListener.owner = null;
            keyListener = null;
        }

        if (focusListener != null) {
            focusListener.owner = null;
            focusListener = null;
        }

        clickListener = new EpisodeClickListener(this);
        keyListener = new EpisodeKeyListener(this);
        focusListener = new EpisodeFocusListener(this);

        listeners = new ArrayList();
        focusColor = AppMain.res().getColor(R.color.main_kind_text_color);
    }

    public void addRvItemListener(RvItemListener listener) {
        if (listener != null && listeners != null) {
            // Duplicate registrations are ignored, so each listener is notified once per event and
            // listenerCount stays in step with the list.
            if (listeners.indexOf(listener) < 0) {
                this.listeners.add(listener);
                listenerCount++;
            }
        }
    }

    public void removeRvItemListener(RvItemListener listener) {
        if (listener != null && listeners != null) {
            // Only a listener that is present lowers the count, so removing an unknown listener
            // leaves listenerCount unchanged.
            if (listeners.indexOf(listener) >= 0) {
                this.listeners.remove(listener);
                listenerCount--;
            }
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static final class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public EpisodeViewHolder(View view) {
            super(view);
            textView = (TextView) view;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup
                                                                 viewGroup, int i) {
        return new EpisodeViewHolder(LayoutInflater.from(AppMain.ctx()).inflate(R.layout.juji_item_layout, viewGroup, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        EpisodeViewHolder episodeHolder = (EpisodeViewHolder) holder;
        // Example: with startIndex 40, adapter position 3 is absolute index 43, and the row shows
        // "44".
        int pos = (i + startIndex);
        episodeHolder.textView.setText(String.valueOf(pos + 1));
        boolean sel = (pos == focusPosition);
        if (sel) {
            // Kept so the focused row's view can be reached without a lookup; loadDatas clears it
            // before each rebind.
            focusedHolder = (EpisodeViewHolder) holder;
        }
        // Rebinding resets a recycled view that was last drawn in the focus colour.
        episodeHolder.textView.setTextColor(sel ? focusColor : Color.WHITE);
        TextView textView = episodeHolder.textView;
        if (textView != null) {
            // The same three listener instances are attached to every row, so binding allocates
            // nothing per row.
            textView.setOnClickListener(clickListener);
            textView.setOnFocusChangeListener(focusListener);
            textView.setOnKeyListener(keyListener);
        }
    }


    public void loadDatas(int start, int end, int initPos) {
        MLog.d("q", String.format("loadDatas start=%d end=%d initPos=%d reqFocus=%b",
                start, end, initPos, false));
        // Cleared before notifyDataSetChanged so the next bind pass sets it again for the new
        // page.
        focusedHolder = null;
        startIndex = start;
        endIndex = end;
        itemCount = end - start;
        // Example: start 40, end 80 and initPos 45 give itemCount 40, selectedPosition 45 % 40 = 5
        // and focusPosition 45; initPos -1 gives selectedPosition 0.
        selectedPosition = initPos != -1 ? initPos % 40 : 0;
        focusPosition = initPos;
        notifyDataSetChanged();
        // Queued on the RecyclerView's message queue, so the selection runs after this call
        // returns rather than inside it.
        recyclerView.post(new DelayedSelectRunnable(this, initPos));
    }

    public void setFocusPosition(int position) {
        focusPosition = position;
        // The window check uses absolute indices, and position % 40 turns the index into an
        // adapter position: for page 40..80, position 45 looks up row 5. A row that is off the
        // page or not bound is left alone here, and onBindViewHolder colours it later because
        // focusPosition is already stored.
        if (position >= startIndex && position < endIndex) {
            focusedHolder = (EpisodeListAdapter.EpisodeViewHolder) recyclerView.findViewHolderForAdapterPosition(position % 40);
            if (focusedHolder != null) focusedHolder.textView.setTextColor(focusColor);
        }
    }

    public void setSelection(final int position) {
        MLog.d("q", String.format("setSelection %d", new Object[]{position}));
        // position is page-relative, from 0 to itemCount - 1; any other value is ignored.
        if (position >= 0 && position < itemCount) {
            EpisodeViewHolder holder = (EpisodeViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (holder == null) {
                // A row that is not bound has no view to focus, so the list scrolls to create it
                // and tries once more on the next message; if the row is still not bound then,
                // nothing changes.
                recyclerView.scrollToPosition(position);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        final EpisodeViewHolder holder = (EpisodeViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                        if (holder != null) {
                            selectedPosition = position;
                            ViewUtils.focusView(holder.itemView, true, true);
                        }
                    }
                });
            } else {
                selectedPosition = position;
                ViewUtils.focusView(holder.itemView, true, true);
            }
        }
    }

    public static final class EpisodeKeyListener implements View.OnKeyListener {
        public EpisodeListAdapter owner;

        public EpisodeKeyListener(EpisodeListAdapter owner) {
            this.owner = owner;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Down events, including auto-repeats, are passed on, but the matching up event is
            // not, so a plain key press reaches listeners once.
            if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                if (owner != null) {
                    try {
                        owner.recyclerView.getClass();
                        int pos = owner.recyclerView.getChildAdapterPosition(view);
                        int count = owner.listenerCount;
                        RvItemListener listener;
                        for (int i = 0; i < count; i++) {
                            listener = (RvItemListener) owner.listeners.get(i);
                            listener.onItemKey(pos, keyCode);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the view's default handling, such as
            // focus navigation, still runs.
            return false;
        }

    }

    public static final class EpisodeFocusListener implements View.OnFocusChangeListener {
        public EpisodeListAdapter owner;

        public EpisodeFocusListener(EpisodeListAdapter owner) {
            this.owner = owner;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (owner == null) return;
            // Losing focus notifies nobody; only the row that gains focus reports its position.
            if (hasFocus) {
                try {
                    owner.recyclerView.getClass();
                    int pos = owner.recyclerView.getChildAdapterPosition(view);
                    int count = owner.listenerCount;
                    RvItemListener listener;
                    for (int i = 0; i < count; i++) {
                        listener = (RvItemListener) owner.listeners.get(i);
                        listener.onItemFocus(pos);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }
}

/*
 * Feeds a RecyclerView of plain text labels and passes item clicks, key presses and focus gains to
 * registered RvItemListener objects with the item's adapter position. Every item view shares one
 * click, key and focus listener, and each resolves the position through recyclerView.
 * highlightSelected shows selectedIndex as a highlight color, and restoreSelectedFocus turns it
 * back into focus. Moving to a new index is done by TextKindRestoreRunnable and
 * TextKindScrollRunnable, which write selectedIndex directly.
 */
package app.vod.ui;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;
import com.coorchice.library.SuperTextView;
import com.rendara.utils.MLog;

import java.util.ArrayList;
import java.util.List;

import listener.RvItemListener;
import utils.AppMain;

public final class TextKindAdapter extends RecyclerView.Adapter<TextKindAdapter.TextKindViewHolder> {
    /**
     * Callers set itemCount to match; each bind reads texts.get(position), so a shorter list
     * throws during layout.
     */
    public List<String> texts;
    public int itemCount;
    /**
     * Adapter position of the selected label. The restore and scroll runnables write it, and the
     * highlight and restore methods read it.
     */
    public int selectedIndex;
    public RecyclerView recyclerView;
    /**
     * Captured at construction; runnables check its descendant focusability to choose between
     * highlighting and focusing.
     */
    public final ViewGroup parent;
    public LayoutInflater inflater;
    public TextKindClickListener clickListener;
    public TextKindKeyListener keyListener;
    public TextKindFocusListener focusListener;
    public final ArrayList listeners;
    /**
     * Resolved once through AppMain.res(); binding resets labels to white, so only
     * highlightSelected shows this color.
     */
    public final int highlightColor;
    public int listenerCount;

    public TextKindAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.parent = (ViewGroup) recyclerView.getParent();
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
        // One instance of each listener serves all item views and keeps a back-reference to this
        // adapter.
        this.clickListener = new TextKindClickListener(this);
        this.keyListener = new TextKindKeyListener(this);
        this.focusListener = new TextKindFocusListener(this);

        this.listeners = new ArrayList();

        this.highlightColor = AppMain.res().getColor(R.color.main_kind_text_color);
    }

    public static final class TextKindViewHolder extends RecyclerView.ViewHolder {
        public final SuperTextView label;

        public TextKindViewHolder(View view) {
            super(view);
            // The item root must be a SuperTextView, or this cast throws ClassCastException.
            this.label = (SuperTextView) view;
        }
    }

    public static final class TextKindClickListener implements View.OnClickListener {
        public TextKindAdapter adapter;

        public TextKindClickListener(TextKindAdapter adapter) {
            this.adapter = adapter;
        }

        public final void onClick(View view) {
            TextKindAdapter localAdapter = this.adapter;
            if (localAdapter == null) return;
            try {
                localAdapter.recyclerView.getClass();
                // Listeners get NO_POSITION (-1) when RecyclerView cannot resolve the view. An
                // exception from any listener ends this loop and is discarded.
                int position = localAdapter.recyclerView.getChildAdapterPosition(view);
                int count = localAdapter.listenerCount;
                for (int i = 0; i < count; i++) {
                    ((RvItemListener) localAdapter.listeners.get(i)).onItemClick(view, position);
                }
            } catch (Exception exception) {
            }
        }
    }

    public static final class TextKindKeyListener implements View.OnKeyListener {
        public TextKindAdapter adapter;

        public TextKindKeyListener(TextKindAdapter adapter) {
            this.adapter = adapter;
        }

        public final boolean onKey(View view, int keyCode, KeyEvent event) {
            // Key-up events are not relayed, so each press reaches listeners on key down only.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            } else {
                TextKindAdapter localAdapter = this.adapter;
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
                // Always false, leaving default key handling such as focus movement in place.
                return false;
            }
        }
    }

    public static final class TextKindFocusListener implements View.OnFocusChangeListener {
        public TextKindAdapter adapter;

        public TextKindFocusListener(TextKindAdapter adapter) {
            this.adapter = adapter;
        }

        public final void onFocusChange(View view, boolean focused) {
            TextKindAdapter localAdapter = this.adapter;
            if (localAdapter == null) return;
            try {
                // Focus losses are ignored.
                if (focused) {
                    localAdapter.recyclerView.getClass();
                    int position = localAdapter.recyclerView.getChildAdapterPosition(view);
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
        // Uses itemCount, not texts.size(); the two must agree.
        return this.itemCount;
    }

    @Override
    public final TextKindViewHolder onCreateViewHolder(ViewGroup parentLayout, int viewType) {
        LayoutInflater inflater = this.inflater;
        View view = inflater.inflate(R.layout.main_ckind_item, parentLayout, false);
        return new TextKindViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(TextKindViewHolder holder, int position) {
        String text = texts.get(position);
        holder.label.setText(text);
        // Clears any highlight left on a recycled label.
        holder.label.setTextColor(Color.WHITE);

        View itemView = holder.label;
        if (itemView != null) {
            itemView.setOnClickListener(clickListener);
            itemView.setOnFocusChangeListener(focusListener);
            itemView.setOnKeyListener(keyListener);
        }
    }

    public void addRvItemListener(RvItemListener listener) {
        // Duplicates by equals are skipped, keeping listenerCount equal to the list size for the
        // dispatch loops.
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
     * Only the holder currently laid out at selectedIndex is colored; otherwise nothing changes.
     */
    public final void highlightSelected() {
        MLog.d("e", "marketFocusV selIndex " + selectedIndex);
        TextKindViewHolder holder = (TextKindViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedIndex);
        if (holder != null) {
            holder.label.setTextColor(highlightColor);
        }
    }

    /**
     * Resets the label to white and posts TextKindHolderFocusRunnable, so focus is requested on a
     * later message rather than during this call.
     */
    public final void restoreSelectedFocus() {
        MLog.d("e", "resumeFocusV selIndex " + selectedIndex);
        TextKindViewHolder holder = (TextKindViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedIndex);
        if (holder != null) {
            holder.label.setTextColor(Color.WHITE);
            holder.label.post(new TextKindHolderFocusRunnable(holder));
        }
    }
}

/*
 * Feeds a RecyclerView of VODKind names and passes item clicks, key presses and focus gains to
 * registered RvItemListener objects, along with the item's adapter position. Every item view
 * shares one click, one key and one focus listener, and each listener resolves the position
 * through recyclerView. selectedIndex is shown as a highlight color when the parent blocks
 * descendant focus, or as real focus via scrollToAndFocus, which retries once on a later message
 * if the holder is not laid out yet.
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
import com.datas.VODKind;
import com.rendara.utils.MLog;

import java.util.ArrayList;
import java.util.List;

import helper.ViewUtils;
import listener.RvItemListener;

public final class KindAdapter extends RecyclerView.Adapter<KindAdapter.KindViewHolder> {
    /**
     * Callers fill this list and set itemCount to match. Binding reads kinds.get(position) for
     * every position below itemCount, so a shorter list throws IndexOutOfBoundsException during
     * layout.
     */
    public List<VODKind> kinds;
    public int itemCount;
    /**
     * Adapter position of the selected kind. scrollToAndFocus sets it only once a holder exists,
     * and highlightSelected and restoreSelectedFocus read it.
     */
    public int selectedIndex;
    public RecyclerView recyclerView;
    /**
     * Captured once at construction; runnables read its descendant focusability to choose between
     * highlighting and focusing.
     */
    public final ViewGroup parent;
    public LayoutInflater inflater;
    public KindClickListener clickListener;
    public KindKeyListener keyListener;
    public KindFocusListener focusListener;
    /**
     * Registered RvItemListener objects without duplicates. listenerCount must equal the list
     * size, because the dispatch loops iterate by that count.
     */
    public final ArrayList listeners;
    public int listenerCount;
    /**
     * Color resolved once from resources. highlightSelected applies it, and each bind resets
     * labels to white.
     */
    public final int highlightColor;

    public KindAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.parent = (ViewGroup) recyclerView.getParent();
        this.inflater = LayoutInflater.from(recyclerView.getContext());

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
        // A single instance of each listener serves all item views and is set again on every bind;
        // each keeps a back-reference to this adapter.
        this.clickListener = new KindClickListener(this);
        this.keyListener = new KindKeyListener(this);
        this.focusListener = new KindFocusListener(this);

        this.listeners = new ArrayList();

        this.highlightColor = recyclerView.getContext().getResources().getColor(R.color.main_kind_text_color);
    }

    public static final class KindViewHolder extends RecyclerView.ViewHolder {
        public final SuperTextView label;

        public KindViewHolder(View view) {
            super(view);
            // The item layout's root must be a SuperTextView, or this cast throws.
            this.label = (SuperTextView) view;
        }
    }

    public static final class KindClickListener implements View.OnClickListener {
        public KindAdapter adapter;

        public KindClickListener(KindAdapter adapter) {
            this.adapter = adapter;
        }

        public final void onClick(View view) {
            KindAdapter localAdapter = this.adapter;
            if (localAdapter == null) return;
            try {
                localAdapter.recyclerView.getClass();
                // Position comes from the clicked view, so it follows the item after moves.
                // RecyclerView returns NO_POSITION (-1) when it cannot resolve one, and listeners
                // receive that value unchanged.
                int position = localAdapter.recyclerView.getChildAdapterPosition(view);
                int count = localAdapter.listenerCount;
                // An exception from any listener ends the loop for this event and is discarded, so
                // listeners after it are not called.
                for (int i = 0; i < count; i++) {
                    ((RvItemListener) localAdapter.listeners.get(i)).onItemClick(view, position);
                }
            } catch (Exception exception) {
            }
        }
    }

    public static final class KindKeyListener implements View.OnKeyListener {
        public KindAdapter adapter;

        public KindKeyListener(KindAdapter adapter) {
            this.adapter = adapter;
        }

        public final boolean onKey(View view, int keyCode, KeyEvent event) {
            // Key-up events reach no listener, so each press is reported on key down only; held
            // keys repeat as further downs.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            } else {
                KindAdapter localAdapter = this.adapter;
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
                // Always false, so the event is never consumed and default handling such as focus
                // movement still applies after the listeners run.
                return false;
            }
        }
    }

    public static final class KindFocusListener implements View.OnFocusChangeListener {
        public KindAdapter adapter;

        public KindFocusListener(KindAdapter adapter) {
            this.adapter = adapter;
        }

        public final void onFocusChange(View view, boolean focused) {
            KindAdapter localAdapter = this.adapter;
            if (localAdapter == null) return;
            try {
                // Only focus gains are relayed; losses are ignored.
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
        // Taken from itemCount rather than from kinds, so both must be updated together.
        return this.itemCount;
    }

    @Override
    public final KindViewHolder onCreateViewHolder(ViewGroup parentLayout, int viewType) {
        LayoutInflater inflater = this.inflater;
        View view = inflater.inflate(R.layout.main_ckind_item, parentLayout, false);
        return new KindViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(KindViewHolder holder, int position) {
        VODKind kind = kinds.get(position);
        holder.label.setText(kind.getName());
        // Resets any highlight color left on a recycled label; highlightSelected reapplies it only
        // to the holder at selectedIndex.
        holder.label.setTextColor(Color.WHITE);

        View itemView = holder.label;
        if (itemView != null) {
            itemView.setOnClickListener(clickListener);
            itemView.setOnFocusChangeListener(focusListener);
            itemView.setOnKeyListener(keyListener);
        }
        kind.getName();
    }

    /**
     * Returns null for an out-of-range index, a null list or a null entry; toString throws on a
     * null entry, and the catch turns that into null.
     */
    public final VODKind getKind(int position) {
        try {
            VODKind kind = kinds.get(position);
            kind.toString();
            return kind;
        } catch (Exception exception) {
            return null;
        }
    }

    public void addRvItemListener(RvItemListener listener) {
        // indexOf uses equals, so an equal listener is not added twice and the count stays in step
        // with the list.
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
     * Colors the selected label when focus cannot enter the list; if selectedIndex is not laid
     * out, nothing changes.
     */
    public final void highlightSelected() {
        MLog.d("b", "marketFocusV selIndex " + selectedIndex);
        KindViewHolder holder = (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedIndex);
        if (holder != null) {
            holder.label.setTextColor(highlightColor);
        }
    }

    /**
     * Turns the selected label back to white and requests its focus on a later message through
     * KindHolderFocusRunnable. With no laid-out holder, it does nothing.
     */
    public final void restoreSelectedFocus() {
        MLog.d("b", "resumeFocusV selIndex " + selectedIndex);
        KindViewHolder holder = (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedIndex);
        if (holder != null) {
            holder.label.setTextColor(Color.WHITE);
            holder.label.post(new KindHolderFocusRunnable(holder));
        }
    }

    /**
     * Indices outside 0 to itemCount-1 are ignored. For example, with 4 items, an index of 4 or -1
     * leaves focus and selectedIndex as they were.
     */
    public final void scrollToAndFocus(int kindIndex) {
        if (kindIndex >= 0 && kindIndex < itemCount) {
            final int targetIndex = kindIndex;
            KindViewHolder holder = (KindViewHolder) this.recyclerView.findViewHolderForAdapterPosition(targetIndex);
            // With no holder, scrollToPosition is called and one retry is posted. If the retry still finds none,
            // selectedIndex is left unchanged.
            if (holder == null) {
                this.recyclerView.scrollToPosition(targetIndex);
                this.recyclerView.post(new Runnable() {
                    @Override
                    public final void run() {
                        KindViewHolder targetHolder = (KindViewHolder) KindAdapter.this.recyclerView.findViewHolderForAdapterPosition(targetIndex);
                        if (targetHolder != null) {
                            KindAdapter.this.selectedIndex = targetIndex;
                            ViewUtils.focusView(targetHolder.label, true, true);
                        }
                    }
                });
            } else {
                this.selectedIndex = targetIndex;
                ViewUtils.focusView(holder.label, true, true);
            }
        }
    }
}

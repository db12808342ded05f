/*
 * Adapter for a row of fixed-width episode-number items: the first item shows firstLabel and the
 * others count down from maxNumber. Item views forward clicks, focus gains and key-down events,
 * with their adapter position, to the registered RvItemListener objects. This happens through one
 * shared listener object of each kind, which reaches the adapter via owner. The item at
 * selectedIndex is drawn in selectedColor and remembered in selectedHolder when bound. Callers set
 * count, firstLabel and maxNumber, and recyclerView is known only after the adapter is attached.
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

import java.util.ArrayList;

import listener.RvItemListener;

public class EpisodeNumberAdapter extends RecyclerView.Adapter
{
    public String firstLabel;
    public int maxNumber;
    public int count;
    public  final int selectedColor;
    public int listenerCount;
    public EpisodeNumberClickListener clickListener;
    public EpisodeNumberKeyListener keyListener;
    public EpisodeNumberFocusListener focusListener;
    public final ArrayList listeners;
    public final int itemWidth;
    /**
     * Starts at -1, so no item is highlighted until a caller sets an index.
     */
    public int selectedIndex;

    /**
     * Assigned in onBindViewHolder when the selected position is bound, and by
     * SelectEpisodeRunnable. It is not cleared here, so it holds the holder from the latest such
     * assignment.
     */
    public EpisodeNumberViewHolder selectedHolder;
    public RecyclerView recyclerView;

    public static final class EpisodeNumberViewHolder extends RecyclerView.ViewHolder {

        public final TextView textView;

        public EpisodeNumberViewHolder(View view) {

            super(view);
            textView = (TextView) view.findViewById(R.id.vod_filter_category_item_text_v);
        }
    }

    /**
     * w is the layout-params width, in pixels, forced on every item view in onCreateViewHolder.
     */
    public EpisodeNumberAdapter(final int w) {

        itemWidth = w;

        selectedIndex = -1;

        if(clickListener != null) {
            clickListener.owner = null;
        }
        clickListener = null;

        if(keyListener != null) {
            keyListener.owner = null;
        }
        keyListener = null;

        if(focusListener != null) {
            focusListener.owner = null;
        }
        focusListener = null;

        clickListener = new EpisodeNumberClickListener(this);
        keyListener = new EpisodeNumberKeyListener(this);
        focusListener = new EpisodeNumberFocusListener(this);

        listeners = new ArrayList();

        selectedColor = Color.parseColor("#2cfcf9");
    }

    @Override
    public final int getItemCount() {
        return count;
    }

    public void addRvItemListener(final RvItemListener l) {

        if(l == null) {
            return;
        }

        final ArrayList ls = listeners;

        if(ls == null) {
            return;
        }

        if(ls.indexOf(l) >=0 ) {

            return;
        }

        ls.add(l);

        ++listenerCount;
    }

    /**
     * Until this runs, recyclerView is null. The event listeners' position lookups then throw, the
     * exception is swallowed, and no listener is notified.
     */
    @Override
    public final void onAttachedToRecyclerView(final RecyclerView rv) {
        recyclerView = rv;
    }

    public void removeRvItemListener(final RvItemListener l) {

        if(l != null) {

            final ArrayList ls = listeners;

            if(ls !=null ) {

                if(ls.indexOf(l) >= 0) {

                    ls.remove(l);

                    --listenerCount;
                }
            }
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {
        // Example with maxNumber 40: position 0 shows firstLabel, 1 shows "40" and 2 shows "39",
        // since 40 - (2 - 1) = 39. With count equal to maxNumber + 1, the last item shows "1".
        final EpisodeNumberViewHolder kvh = (EpisodeNumberViewHolder)holder;
        // first item shows the label, the rest count down from maxNumber
        kvh.textView.setText(pos == 0? firstLabel: String.valueOf(maxNumber - (pos - 1)));

        final boolean sel = (pos == selectedIndex);

        // Every bind sets the color explicitly, so a recycled holder does not keep another
        // position's highlight.
        kvh.textView.setTextColor(sel? selectedColor : Color.WHITE);

        final View itemView = kvh.itemView;

        //父视图item数据的回调接口
        if (itemView != null) {
            itemView.setOnClickListener(clickListener);
            itemView.setOnFocusChangeListener(focusListener);
            itemView.setOnKeyListener(keyListener);
        }

        if(sel) {
            selectedHolder = kvh;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup rv, int viewType)
    {
        // Inflating with the parent but without attaching gives the view layout params from the
        // parent. getLayoutParams is therefore non-null, and only the width is overridden.
        final View v = LayoutInflater.from( rv.getContext() ).inflate(R.layout.vod_filter_category_item, rv, false);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = itemWidth;
        v.setLayoutParams(lp);
        return new EpisodeNumberViewHolder(v);
    }

    public final static class EpisodeNumberClickListener implements View.OnClickListener {

        public EpisodeNumberAdapter owner;

        public EpisodeNumberClickListener(EpisodeNumberAdapter o){
            owner = o;
        }

        @Override
        public final void onClick(View view){

            if(owner == null) {
                return;
            }

            try {
                // A view without a bound position yields RecyclerView.NO_POSITION (-1), which is
                // passed on as is.
                final int p = owner.recyclerView.getChildAdapterPosition(view);

                final int lcount = owner.listenerCount;

                // Iterates up to listenerCount. An exception from any listener ends the loop for
                // this event.
                for (int i = 0; i < lcount; i++) {

                    ((RvItemListener) owner.listeners.get(i)).onItemClick(view, p);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public final static class EpisodeNumberFocusListener implements View.OnFocusChangeListener{

        public EpisodeNumberAdapter owner;

        public EpisodeNumberFocusListener(EpisodeNumberAdapter o){
            owner = o;
        }

        @Override
        public final void onFocusChange(final View view , final boolean hasFocus){

            if(owner == null) {
                return;
            }

            // Focus loss is not reported.
            if(hasFocus) {

                try {
                    final int p = owner.recyclerView.getChildAdapterPosition(view);

                    final int lcount = owner.listenerCount;

                    for (int i = 0; i < lcount; i++) {

                        ((RvItemListener) owner.listeners.get(i)).onItemFocus(p);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public final static class EpisodeNumberKeyListener implements View.OnKeyListener {
        public EpisodeNumberAdapter owner;

        public EpisodeNumberKeyListener(EpisodeNumberAdapter o){
            owner = o;
        }

        @Override
        public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {

            // Down and repeated-down events are forwarded; key releases are not.
            if ( event.getAction() != KeyEvent.ACTION_UP) {

                if(owner != null) {

                    try {
                        final int p = owner.recyclerView.getChildAdapterPosition(v);

                        final int lcount = owner.listenerCount;

                        for (int i = 0; i < lcount; i++) {

                            ((RvItemListener) owner.listeners.get(i)).onItemKey(p, keyCode);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }


            // Returning false leaves the key unconsumed, so default focus navigation still
            // follows.
            return false;
        }
    }
}

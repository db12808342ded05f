/*
 * Adapter for a RecyclerView list of VODKind names, each shown in a SuperTextView. Every item
 * forwards clicks, focus gains and key-down events, with its adapter position, to the registered
 * RvItemListener objects. One click, one focus and one key listener object are created per adapter
 * and shared by every bound item; each reaches back through owner to the adapter's recyclerView
 * and listener list. The item count comes from count, not from kinds, so callers set both.
 * selectedPosition picks the kind returned by getSelectedKind and the item recolored by
 * updateSelectedTextColor.
 */
package app.vod.ui;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;
import com.coorchice.library.SuperTextView;
import com.datas.VODKind;

import java.util.ArrayList;
import java.util.List;

import listener.RvItemListener;
import utils.AppMain;

public final class DalreTixKindAdapter extends RecyclerView.Adapter
{

    /**
     * Number of items reported to RecyclerView. onBindViewHolder reads kinds.get(pos) for every
     * pos below it, so kinds must hold at least count entries.
     */
    public int count;

    /**
     * The add and remove methods keep this equal to listeners.size(). The dispatch loops iterate
     * up to this value.
     */
    public int listenerCount;

    public KindClickListener clickListener;

    public KindKeyListener keyListener;

    public KindFocusListener focusListener;

    public RecyclerView recyclerView;

    public int selectedPosition;

    public final int textColor;

    public final ArrayList listeners;

    public List<VODKind> kinds;

    public LayoutInflater inflater;

    public final ViewGroup parent;

    public DalreTixKindAdapter(final RecyclerView rv) {

        recyclerView = rv;
        parent = (ViewGroup)rv.getParent();

        inflater = LayoutInflater.from(AppMain.ctx());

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

        clickListener = new KindClickListener(this);
        keyListener = new KindKeyListener(this);
        focusListener = new KindFocusListener(this);

        listeners = new ArrayList();

        textColor = AppMain.res().getColor(R.color.main_kind_text_color);
    }

    @Override
    public final int getItemCount() {
        return count;
    }

    /**
     * Registers a listener once; null is ignored. An object already present (by equals) is also
     * ignored, so listenerCount is never incremented twice for it.
     */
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
     * Removes a registered listener and decrements listenerCount only when the listener was found,
     * which keeps the count equal to the list size.
     */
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
        KindViewHolder kvh = (KindViewHolder)holder;
        kvh.textView.setText(kinds.get(pos).getName());

        // The holder's text view is its item view, so the shared listeners are attached to the
        // whole item.
        final View itemView = kvh.textView;

        //父视图item数据的回调接口
        if (itemView != null) {
            itemView.setOnClickListener(clickListener);
            itemView.setOnFocusChangeListener(focusListener);
            itemView.setOnKeyListener(keyListener);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup rv, int viewType)
    {
        // Inflated without attaching to the parent. The root view of main_kind_item must be a
        // SuperTextView, because KindViewHolder casts it directly.
        return new KindViewHolder(inflater.inflate(R.layout.main_kind_item, rv, false));
    }

    public static final class KindViewHolder extends RecyclerView.ViewHolder {

        public final SuperTextView textView;

        public KindViewHolder(View view) {
            super(view);
            textView = ((SuperTextView) view);

        }
    }

    public final static class KindClickListener implements View.OnClickListener {

        public DalreTixKindAdapter owner;
        public KindClickListener(DalreTixKindAdapter o){
            owner = o;
        }

        @Override
        public final void onClick(View view){

            if(owner == null) {
                return;
            }

            try {
                // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view with no
                // bound adapter position, and listeners receive that value unchanged.
                final int p = owner.recyclerView.getChildAdapterPosition(view);

                final int lcount = owner.listenerCount;

                // Any exception, whether from a null recyclerView or thrown by a listener, is
                // caught outside the loop. It ends dispatch, so later listeners miss that click.
                for (int i = 0; i < lcount; i++) {

                    ((RvItemListener) owner.listeners.get(i)).onItemClick(view, p);
                }
            } catch (Exception e) {
            }
        }
    }

    public final static class KindFocusListener implements View.OnFocusChangeListener{

        public DalreTixKindAdapter owner;
        public KindFocusListener(DalreTixKindAdapter o){
            owner = o;
        }

        @Override
        public final void onFocusChange(final View view , final boolean hasFocus){

            if(owner == null) {
                return;
            }

            // Only focus gains are reported; losing focus notifies no listener.
            if(hasFocus) {

                try {
                    final int p = owner.recyclerView.getChildAdapterPosition(view);

                    final int lcount = owner.listenerCount;

                    for (int i = 0; i < lcount; i++) {

                        ((RvItemListener) owner.listeners.get(i)).onItemFocus(p);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public final static class KindKeyListener implements View.OnKeyListener {

        public DalreTixKindAdapter owner;

        public KindKeyListener(DalreTixKindAdapter o){
            owner = o;
        }

        @Override
        public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {

            // Every action except ACTION_UP is forwarded, so a held key calls onItemKey again for
            // each repeated down event.
            if ( event.getAction() != KeyEvent.ACTION_UP) {

                if(owner != null) {
                    try {
                        final int p = owner.recyclerView.getChildAdapterPosition(v);

                        final int lcount = owner.listenerCount;

                        for (int i = 0; i < lcount; i++) {

                            ((RvItemListener) owner.listeners.get(i)).onItemKey(p, keyCode);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            
            // Returning false leaves the event unconsumed, so the view's default key handling,
            // such as focus movement, still runs after the listeners.
            return false;
        }
    }

    public VODKind getSelectedKind() {

        // Null when kinds is null or selectedPosition lies outside the list. The exception from
        // get is caught rather than checked in advance.
        VODKind k = null;

        try {
            k = kinds.get(selectedPosition);
        } catch (Exception e) { }

        return k;
    }

    public void updateSelectedTextColor() {
        // Only a holder currently laid out at selectedPosition is found. When that item is off
        // screen the lookup gives null and nothing is recolored.
        KindViewHolder kvh = (KindViewHolder)recyclerView.findViewHolderForAdapterPosition(selectedPosition);

        if(kvh != null) {
            kvh.textView.setTextColor(textColor);
        }
    }
}

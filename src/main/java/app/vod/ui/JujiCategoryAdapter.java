/*
 * Adapter for a list of text labels that tracks two positions: sourceIndex, the item drawn in
 * selectedColor, and selectedIndex, the position last focused or chosen. setSourceIndex moves the
 * color directly on visible holders. setSelection focuses an item, scrolling to it first when it
 * is not laid out, and setSelectedIndex only records a position. Each item forwards clicks, focus
 * gains and key-down events, with its adapter position, to the registered RvItemListener objects
 * through shared listener objects holding owner. Callers set labels and count, and recyclerView is
 * known only after attach.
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
import java.util.List;

import listener.RvItemListener;
import utils.AppMain;
import helper.ViewUtils;

public class JujiCategoryAdapter extends RecyclerView.Adapter
{
    /**
     * Item count reported to RecyclerView. labels must have at least this many entries, since
     * binding reads labels.get(pos).
     */
    public int count;
    public  final int selectedColor;
    public int listenerCount;
    public JujiCategoryClickListener clickListener;
    public JujiCategoryKeyListener keyListener;
    public JujiCategoryFocusListener focusListener;
    public ArrayList listeners;
    public int selectedIndex;
    /**
     * -1 after construction, so no item is colored until setSourceIndex runs.
     */
    public int sourceIndex;

    /**
     * Assigned when the sourceIndex position is bound; setSourceIndex does not update it.
     */
    public JujiCategoryViewHolder selectedHolder;
    public RecyclerView recyclerView;
    public List<String> labels;

    public static final class JujiCategoryViewHolder extends RecyclerView.ViewHolder {

        public final TextView textView;

        /**
         * The item view itself is the TextView, so the root view of juji_cate_layout must be a
         * TextView.
         */
        public JujiCategoryViewHolder(final View vh) {
            super(vh);
            textView = (TextView) vh;
        }
    }

    public JujiCategoryAdapter() {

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

        clickListener = new JujiCategoryClickListener(this);
        keyListener = new JujiCategoryKeyListener(this);
        focusListener = new JujiCategoryFocusListener(this);

        listeners = new ArrayList();

        selectedColor = AppMain.res().getColor(R.color.main_kind_text_color);

        sourceIndex = -1;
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
     * recyclerView is null before this runs. setSourceIndex and setSelection call it directly, so
     * they must run only after attach.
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
        final JujiCategoryViewHolder kvh = (JujiCategoryViewHolder)holder;
        // The highlight follows sourceIndex, not selectedIndex. Each bind sets the color either
        // way, so recycled holders do not keep a stale highlight.
        final boolean sel = (pos == sourceIndex);
        if(sel) {
            selectedHolder = kvh;
        }
        kvh.textView.setTextColor(sel? selectedColor : Color.WHITE);
        kvh.textView.setText(labels.get(pos));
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
        final View v = LayoutInflater.from( AppMain.ctx() ).inflate(R.layout.juji_cate_layout, rv, false);
        return new JujiCategoryViewHolder(v);
    }

    public final static class JujiCategoryClickListener implements View.OnClickListener {

        public JujiCategoryAdapter owner;

        public JujiCategoryClickListener(JujiCategoryAdapter o){
            owner = o;
        }

        @Override
        public final void onClick(final View view){

            if(owner == null) {
                return;
            }

            try {
                // Gives RecyclerView.NO_POSITION (-1) for a view with no bound position; listeners
                // receive it unchanged.
                final int p = owner.recyclerView.getChildAdapterPosition(view);

                final int lcount = owner.listenerCount;

                for (int i = 0; i < lcount; i++) {

                    ((RvItemListener) owner.listeners.get(i)).onItemClick(view, p);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public final static class JujiCategoryFocusListener implements View.OnFocusChangeListener{

        public JujiCategoryAdapter owner;

        public JujiCategoryFocusListener(JujiCategoryAdapter o){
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

    public final static class JujiCategoryKeyListener implements View.OnKeyListener {
        public JujiCategoryAdapter owner;

        public JujiCategoryKeyListener(JujiCategoryAdapter o){
            owner = o;
        }

        @Override
        public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {

            // Every action except ACTION_UP is forwarded.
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


            // Returning false keeps the key unconsumed, so default focus navigation still runs.
            return false;
        }
    }

    /**
     * Only holders currently laid out are recolored. An off-screen old or new item gets the right
     * color when it is next bound, since onBindViewHolder compares against sourceIndex. Example:
     * moving from 2 to 5 turns item 2 white, colors item 5 and sets both indexes to 5.
     */
    public void setSourceIndex(final int idx) {
        MLog.d("o", String.format("setSrcSelIndex %d", idx));
        JujiCategoryViewHolder old = (JujiCategoryViewHolder)recyclerView.findViewHolderForAdapterPosition(sourceIndex);
        if( old != null ) {
            old.textView.setTextColor(Color.WHITE);
        }
        sourceIndex = idx;
        selectedIndex = sourceIndex;
        JujiCategoryViewHolder vh = (JujiCategoryViewHolder)recyclerView.findViewHolderForAdapterPosition(sourceIndex);
        if( vh != null ) {
            vh.textView.setTextColor(selectedColor);
        }
    }

    public void setSelection(final int idx) {
        MLog.d("o", String.format("setSelection %d", idx));
        // Out-of-range indices are ignored: with count 10, only 0 to 9 are acted on.
        if(idx < 0 || idx >= count) {
            return;
        }

        JujiCategoryViewHolder vh = (JujiCategoryViewHolder)recyclerView.findViewHolderForAdapterPosition(idx);
        if( vh == null) {
            // item not laid out yet: scroll to it and focus once it exists
            recyclerView.scrollToPosition(idx);
            final int p = idx;
            // If the holder is still missing when the posted task runs, nothing is focused and
            // selectedIndex stays unchanged.
            recyclerView.post(new Runnable() {
                public void run() {

                    JujiCategoryViewHolder vh = (JujiCategoryViewHolder)recyclerView.findViewHolderForAdapterPosition(p);
                    if( vh != null) {
                        // On this path selectedIndex changes only after a holder was found to
                        // focus.
                        selectedIndex = p;
                        ViewUtils.focusView(vh.itemView, true, true);
                    }
                }
            });
        }
        else {
            selectedIndex = idx;
            ViewUtils.focusView(vh.itemView, true, true);
        }
    }

    /**
     * Records the position without focusing, scrolling or recoloring anything; sourceIndex is left
     * as it is.
     */
    public void setSelectedIndex(final int p) {
        MLog.d("o", String.format("setSelIndex %d", p));
        selectedIndex = p;
    }
}

/*
 * Adapter for a row of fixed-width VODKind category items whose names come from categories; the
 * item at selectedIndex is drawn in selectedColor. setCategories swaps the list, sets count from
 * it, highlights the first item and rebinds every item. getCategory reads by index, checking
 * bounds against count. Each item forwards clicks, focus gains and key-down events, with its
 * adapter position, to the registered RvItemListener objects through shared listener objects that
 * reach the adapter via owner. The focus listener also mirrors focus into the text view's selected
 * state. recyclerView is set only on attach.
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
import com.datas.VODKind;

import java.util.ArrayList;

import listener.RvItemListener;

public class FilterCategoryAdapter extends RecyclerView.Adapter
{
    public ArrayList<VODKind> categories;
    /**
     * setCategories keeps this equal to categories.size(), or 0 for a null list; getItemCount and
     * getCategory both rely on it.
     */
    public int count;
    public  final int selectedColor;
    public int listenerCount;
    public FilterCategoryClickListener clickListener;
    public FilterCategoryKeyListener keyListener;
    public FilterCategoryFocusListener focusListener;
    public final ArrayList listeners;
    public final int itemWidth;
    /**
     * -1 after construction; setCategories sets it to 0.
     */
    public int selectedIndex;

    /**
     * Holder last bound at selectedIndex; only onBindViewHolder and SelectItemRunnable assign it.
     */
    public FilterCategoryViewHolder selectedHolder;
    public RecyclerView recyclerView;

    public static final class FilterCategoryViewHolder extends RecyclerView.ViewHolder {

        public final TextView textView;

        public FilterCategoryViewHolder(View view) {

            super(view);
            textView = (TextView) view.findViewById(R.id.vod_filter_category_item_text_v);
        }
    }

    public FilterCategoryAdapter(final int w) {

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

        clickListener = new FilterCategoryClickListener(this);
        keyListener = new FilterCategoryKeyListener(this);
        focusListener = new FilterCategoryFocusListener(this);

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
     * The listeners' position lookups use this field. Before attach they throw, the exception is
     * swallowed, and no listener hears the event.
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
        final FilterCategoryViewHolder kvh = (FilterCategoryViewHolder)holder;
        // categories must hold at least count entries; setCategories keeps the two in step.
        kvh.textView.setText(categories.get(pos).getName());

        final boolean sel = (pos == selectedIndex);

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
        // Inflated with the parent but not attached, so layout params exist and only the width is
        // replaced by itemWidth.
        final View v = LayoutInflater.from( rv.getContext() ).inflate(R.layout.vod_filter_category_item, rv, false);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = itemWidth;
        v.setLayoutParams(lp);
        return new FilterCategoryViewHolder(v);
    }

    public final static class FilterCategoryClickListener implements View.OnClickListener {

        public FilterCategoryAdapter owner;

        public FilterCategoryClickListener(FilterCategoryAdapter o){
            owner = o;
        }

        @Override
        public final void onClick(View view){

            if(owner == null) {
                return;
            }

            try {
                final int p = owner.recyclerView.getChildAdapterPosition(view);

                final int lcount = owner.listenerCount;

                for (int i = 0; i < lcount; i++) {

                    ((RvItemListener) owner.listeners.get(i)).onItemClick(view, p);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public final static class FilterCategoryFocusListener implements View.OnFocusChangeListener{

        public FilterCategoryAdapter owner;

        public FilterCategoryFocusListener(FilterCategoryAdapter o){
            owner = o;
        }

        @Override
        public final void onFocusChange(final View view , final boolean hasFocus){

            if(owner == null) {
                return;
            }

            try {
                final int p = owner.recyclerView.getChildAdapterPosition(view);
                // The holder is looked up from the position rather than taken from the view. It is
                // null when the view has no bound position or the item is not laid out.
                FilterCategoryViewHolder kvh = (FilterCategoryViewHolder) owner.recyclerView.findViewHolderForAdapterPosition(p);
                if (kvh != null) {

                    TextView v = kvh.textView;
                    // Selected state follows focus in both directions: it is set on gain and
                    // cleared on loss. The listeners below hear only gains.
                    v.setSelected(hasFocus);
                }

                if(hasFocus) {

                    final int lcount = owner.listenerCount;


                    for (int i = 0; i < lcount; i++) {

                        ((RvItemListener) owner.listeners.get(i)).onItemFocus(p);

                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    public final static class FilterCategoryKeyListener implements View.OnKeyListener {
        public FilterCategoryAdapter owner;

        public FilterCategoryKeyListener(FilterCategoryAdapter o){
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


            // Returning false lets the key still reach default handling, such as focus movement.
            return false;
        }
    }

    /**
     * Returns null for an index below 0 or at or beyond count. For example, with count 5, indices
     * 0 to 4 return a category and 5 returns null.
     */
    public VODKind getCategory(final int selected_category) {

        VODKind cat;

        if(count > selected_category && selected_category >= 0) {

            cat = categories.get(selected_category);
        }
        else{

            cat = null;
        }

        return cat;
    }

    public void setCategories(final ArrayList<VODKind> d) {
        // A caller still holding the previous list sees it emptied, because clear works on that
        // same object.
        if(categories != null && categories != d) {
            // Clears the old list in place, unless that same list is passed again.
            categories.clear();
        }

        categories = null;

        categories = d;

        count = (d == null)? 0: d.size();

        // The first item becomes the highlighted one. When d is empty, index 0 matches no item.
        selectedIndex = 0;

        // Rebinds every item so that names and highlight colors match the new list.
        notifyDataSetChanged();
    }
}

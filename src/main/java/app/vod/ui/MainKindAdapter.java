/*
 * Shows a list of VODKind categories, one SuperTextView per cell. A name containing "/" is split
 * onto two lines, and everything after the first line is drawn smaller. Callers set kinds and
 * itemCount. Three listener objects, shared by all cells, pass clicks, focus gains and non-up key
 * events to each registered RvItemListener along with the cell's adapter position. selectPosition
 * focuses a cell and stores it in selectedPosition, scrolling and retrying in a posted task when
 * the cell isn't laid out. applySelectedColor then paints that cell's label with textColor.
 */
package app.vod.ui;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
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
import helper.ViewUtils;

public final class MainKindAdapter extends RecyclerView.Adapter {

    /*RecyclerView*/
    public RecyclerView recyclerView;
    //RecyclerView父布局
    public final ViewGroup parent;
    //开始选择的位置
    public int selectedPosition;
    //总共条目
    public int itemCount;
    /**
     * Category data indexed by adapter position. onBindViewHolder calls kinds.get(pos) for each
     * bound position, so the list must hold at least itemCount entries.
     */
    public List<VODKind> kinds;
    //文字的颜色
    public final int textColor;
    public LayoutInflater inflater;

    //监听事件
    public final ArrayList<RvItemListener> listeners;
    //监听个数
    public int listenerCount;

    public ClickListener clickListener;
    public KeyListener keyListener;
    public FocusListener focusListener;

    /**
     * The RecyclerView must already sit inside a ViewGroup, because its parent is read and cast
     * here. textColor is read from resources once and reused on every applySelectedColor call.
     */
    public MainKindAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        //获取父布局
        parent = (ViewGroup) recyclerView.getParent();


        inflater = LayoutInflater.from(AppMain.ctx());

        // bindEventListeners runs before listeners is assigned; the listener objects read it only
        // when an event arrives. All three fields are still null here, so nothing is detached.
        bindEventListeners();

        listeners = new ArrayList<>();
        textColor = AppMain.res().getColor(R.color.main_kind_text_color);
    }


    /**
     * Earlier listener objects are detached by clearing their adapter field, so views still holding
     * them return early instead of dispatching. All bound views then share the fresh instances.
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
        clickListener = new ClickListener(this);
        //子Kind盒子监听按键事件
        keyListener = new KeyListener(this);
        //子Kind焦点改变事件
        focusListener = new FocusListener(this);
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
        // Adding a listener equal to one already registered is ignored. listenerCount moves in
        // step with the list size and bounds the dispatch loops.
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
        // Removes the first equal entry and decrements listenerCount; a listener that isn't
        // registered changes nothing.
        if (listener != null && listeners != null) {
            int index = listeners.indexOf(listener);
            if (index >= 0) {
                listeners.remove(listener);
                listenerCount--;
            }
        }
    }

    @Override
    public final KindHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every cell uses the same layout.
        View view = inflater.inflate(R.layout.main_kind_item, parent, false);
        return new KindHolder(view);
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {
        KindHolder holder = (KindHolder) h;
        VODKind kind = kinds.get(pos);
        String name = kind.getName();

        //显示内容
        SuperTextView tv = holder.label;
        // For a null or empty name the text is not set, so a reused label keeps the text it showed
        // before.
        if (!TextUtils.isEmpty(name)) {
            // Each "/" becomes a line break. For "Movies/Film" the text becomes "Movies\nFilm".
            // split("\n")[0] is "Movies", of length 6, so the 0.7 size span covers characters 6 to
            // 11, which are the break and "Film", and the first line stays full size.
            name = name.replace("/", "\n");
            SpannableString ss = new SpannableString(name);
            RelativeSizeSpan span = new RelativeSizeSpan(0.7F);

            if (name.contains("\n")) {
                // When there is more than one "/", the span starts at the end of the first line
                // and runs to the end, so every later line is shrunk.
                ss.setSpan(span, name.split("\n")[0].length(), name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tv.setText(ss);
            } else {
                // A name with no "/" is set as plain text with no span.
                tv.setText(name);
            }
        }

        if (tv != null) {
            // The listeners go on the label, which is also the item root (see KindHolder), so
            // position lookups in the listeners resolve correctly.
            tv.setOnClickListener(clickListener);
            tv.setOnFocusChangeListener(focusListener);
            tv.setOnKeyListener(keyListener);
        }

        kind.getName();
    }

    /**
     * 改变已经选中的kind字体颜色
     */
    public final void applySelectedColor() {
        // Only a laid-out holder for selectedPosition is recoloured. If none is returned,
        // nothing changes.
        KindHolder holder = (KindHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (holder != null) {
            holder.label.setTextColor(textColor);
        }
    }

    /**
     * 选择某个位置
     *
     * @param pos
     */
    public final void selectPosition(final int pos) {
        // Positions outside 0 to itemCount - 1 are ignored, and selectedPosition stays as it was.
        if (pos >= 0 && pos < itemCount) {
            final KindHolder holder = (KindHolder) recyclerView.findViewHolderForAdapterPosition(pos);
            if (holder == null) {
                // When no holder is laid out, scrollToPosition(pos) is called and the lookup is retried in a posted
                // Runnable. selectedPosition changes only if that retry finds a holder.
                recyclerView.scrollToPosition(pos);

                recyclerView.post(new Runnable() {
                    public void run() {
                        KindHolder h = (KindHolder) recyclerView.findViewHolderForAdapterPosition(pos);
                        if (h != null) {
                            selectedPosition = pos;
                            //如果已经初始化 则选择Kind
                            ViewUtils.focusView(h.label, true, true);
                        }
                    }
                });
            } else {
                // When the holder is found, selectedPosition is updated and focus is applied at
                // once, with no scroll or posting.
                this.selectedPosition = pos;
                //如果已经初始化 则选择Kind
                ViewUtils.focusView(holder.label, true, true);
            }
        }
    }

    /**
     * Sends a label click, with the label's adapter position, to each registered listener. The
     * position is -1 (NO_POSITION) if the view is no longer a child.
     */
    public static final class ClickListener implements View.OnClickListener {
        public MainKindAdapter adapter;

        public ClickListener(MainKindAdapter adapter) {
            this.adapter = adapter;
        }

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

    /**
     * Only focus gains reach the listeners; a loss of focus does nothing.
     */
    public static final class FocusListener implements View.OnFocusChangeListener {
        public MainKindAdapter adapter;

        public FocusListener(MainKindAdapter adapter) {
            this.adapter = adapter;
        }

        public final void onFocusChange(View v, boolean hasFocus) {
            if (this.adapter == null) {
                return;
            }

            if (hasFocus) {
                try {
                    int position = this.adapter.recyclerView.getChildAdapterPosition(v);

                    for (int i = 0, j = this.adapter.listenerCount; i < j; i++) {
                        this.adapter.listeners.get(i).onItemFocus(position);
                    }
                } catch (Exception e) {

                }
            }

        }
    }

    public static final class KeyListener implements View.OnKeyListener {
        public MainKindAdapter adapter;

        public KeyListener(MainKindAdapter adapter) {
            this.adapter = adapter;
        }

        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            // Any action other than ACTION_UP is forwarded, so key repeats arrive as further down
            // events.
            if (event.getAction() != KeyEvent.ACTION_UP && this.adapter != null) {
                try {
                    int position = this.adapter.recyclerView.getChildAdapterPosition(v);

                    for (int i = 0, j = this.adapter.listenerCount; i < j; i++) {
                        this.adapter.listeners.get(i).onItemKey(position, keyCode);
                    }
                } catch (Exception e) {

                }
            }

            // The event is never consumed, so default handling such as focus movement still runs.
            return false;
        }
    }

    public static final class KindHolder extends RecyclerView.ViewHolder {
        public final SuperTextView label;

        public KindHolder(View view) {
            super(view);
            // The whole item view is the label, so the root of main_kind_item must be a
            // SuperTextView.
            label = (SuperTextView) view;
        }
    }
}

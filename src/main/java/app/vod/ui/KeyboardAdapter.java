/*
 * Drives an on-screen keyboard grid in which each cell shows a key label, or an icon for the "del"
 * and "empty" keys. Callers fill keys and keyCount, and can set fullLayout to switch every cell to
 * the full layout. Three listener objects are shared by all bound cells. Each looks up the cell's
 * adapter position when an event arrives and passes clicks, focus gains and non-up key events to
 * every registered RvItemListener in registration order. focusFirstItem focuses position 0, and
 * hands off to a posted FocusFirstTask when that cell isn't laid out yet.
 */
package app.vod.ui;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;
import com.coorchice.library.SuperTextView;

import java.util.ArrayList;

import listener.RvItemListener;
import utils.AppMain;
import helper.ViewUtils;

public final class KeyboardAdapter extends RecyclerView.Adapter {
    //总共条目
    public int keyCount;
    //是否是全键盘
    public boolean fullLayout;

    /**
     * Key labels indexed by adapter position. onBindViewHolder reads keys[pos] for every position
     * below keyCount, so this array must have at least keyCount entries. The literals "del" and
     * "empty" are drawn as icons, not text.
     */
    public String[] keys;

    /**
     * One instance of each listener is attached to every bound cell; bindEventListeners replaces
     * all three and detaches the old ones.
     */
    public KeyboardAdapter.ClickListener clickListener;
    public KeyboardAdapter.KeyListener keyListener;
    public KeyboardAdapter.FocusListener focusListener;

    /*RecyclerView*/
    public final RecyclerView recyclerView;
    public final LayoutInflater inflater;

    //监听事件
    public final ArrayList<RvItemListener> listeners;
    //监听个数
    public int listenerCount;

    /**
     * bindEventListeners runs before listeners is assigned. It only builds listener objects, and
     * those read listeners when an event arrives. On this first call all three fields are still
     * null, so nothing is detached.
     */
    public KeyboardAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        inflater = LayoutInflater.from(AppMain.ctx());

        bindEventListeners();

        listeners = new ArrayList<>();
    }

    /**
     * Earlier listener objects get their adapter cleared so views still holding them return early. Fresh
     * instances are then shared by every key view.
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
        clickListener = new KeyboardAdapter.ClickListener(this);
        //子Key盒子监听按键事件
        keyListener = new KeyboardAdapter.KeyListener(this);
        //子Key焦点改变事件
        focusListener = new KeyboardAdapter.FocusListener(this);
    }

    @Override
    public final int getItemCount() {
        return keyCount;
    }

    /**
     * indexOf compares with equals, so adding an equal listener again keeps a single entry.
     * listenerCount moves in step with the list and bounds every dispatch loop.
     */
    public void addRvItemListener(RvItemListener listener) {
        if (listener != null && this.listeners != null) {
            int index = listeners.indexOf(listener);
            if (index < 0) {
                listeners.add(listener);

                this.listenerCount++;
            }
        }
    }

    /**
     * Removes the first equal entry and decrements listenerCount; a listener that isn't registered
     * leaves both unchanged.
     */
    public void removeRvItemListener(RvItemListener listener) {
        if (listener != null && this.listeners != null) {
            int index = this.listeners.indexOf(listener);
            if (index >= 0) {
                this.listeners.remove(listener);
                this.listenerCount--;
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // The layout resource id doubles as the view type, and onCreateViewHolder inflates it directly. One flag
        // switches every cell between the T9 and full layouts at once.
        int layoutRes = R.layout.search_key_t9_item;

        if (this.fullLayout) {
            layoutRes = R.layout.search_key_full_item;
        }

        return layoutRes;
    }

    @Override
    public final KeyboardAdapter.KeyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout id returned by getItemViewType.
        View view = this.inflater.inflate(viewType, parent, false);
        return new KeyboardAdapter.KeyHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {
        KeyboardAdapter.KeyHolder holder = (KeyboardAdapter.KeyHolder) h;

        String key = keys[pos];

        View v = holder.itemView;
        // The root view of both key layouts is cast to SuperTextView, so each layout's root must
        // be that type.
        SuperTextView tv = (SuperTextView) v;
        if (key.equals("del")) {
            // setShowState(true) goes with a drawable and false with text, so a recycled cell that
            // last showed an icon is switched back when it is bound to a text key.
            tv.setShowState(true);
            tv.setDrawable(R.drawable.search_backspace);
        } else if (key.equals("empty")) {
            tv.setShowState(true);
            tv.setDrawable(R.drawable.search_clear);
        } else {
            tv.setShowState(false);
            tv.setText(key);
        }

        // The listeners are attached again on every bind. They store no position, so the same
        // objects serve every cell.
        v.setOnClickListener(clickListener);
        v.setOnFocusChangeListener(focusListener);
        v.setOnKeyListener(keyListener);
    }

    public final void focusFirstItem(int position) {
        // Only position 0 is focused, and only when at least one key exists. If no holder is laid out,
        // scrollToPosition(0) is called and FocusFirstTask retries in a posted task.
        if (keyCount > 0) {
            final int pos = 0;
            final KeyboardAdapter.KeyHolder holder = (KeyboardAdapter.KeyHolder) recyclerView.findViewHolderForAdapterPosition(pos);
            if (holder == null) {
                recyclerView.scrollToPosition(pos);

                recyclerView.post(new KeyboardAdapter.FocusFirstTask(this));
            } else {
                ViewUtils.focusView(holder.itemView, true, true);
            }
        }
    }


    /**
     * getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view that isn't a
     * current child, and that value is passed on as is.
     */
    public static final class ClickListener implements View.OnClickListener {
        public KeyboardAdapter adapter;

        public ClickListener(KeyboardAdapter adapter) {
            this.adapter = adapter;
        }

        public final void onClick(View view) {
            if (this.adapter == null) {
                return;
            }

            // An exception from any listener ends the loop and is dropped, so listeners after it
            // don't get this click.
            try {
                int position = this.adapter.recyclerView.getChildAdapterPosition(view);

                for (int i = 0, j = this.adapter.listenerCount; i < j; i++) {
                    this.adapter.listeners.get(i).onItemClick(view, position);
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Only focus gains are reported; losing focus sends nothing to the listeners.
     */
    public static final class FocusListener implements View.OnFocusChangeListener {
        public KeyboardAdapter adapter;

        public FocusListener(KeyboardAdapter adapter) {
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
                } catch (Exception ignored) {

                }
            }

        }
    }

    public static final class KeyListener implements View.OnKeyListener {
        public KeyboardAdapter adapter;

        public KeyListener(KeyboardAdapter adapter) {
            this.adapter = adapter;
        }

        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            // Every action other than ACTION_UP is forwarded, so each repeat of a held key reaches
            // the listeners as another down event.
            if (event.getAction() != KeyEvent.ACTION_UP && this.adapter != null) {
                try {
                    int position = this.adapter.recyclerView.getChildAdapterPosition(v);

                    for (int i = 0, j = this.adapter.listenerCount; i < j; i++) {
                        this.adapter.listeners.get(i).onItemKey(position, keyCode);
                    }
                } catch (Exception ignored) {

                }
            }

            // Returning false leaves the event unconsumed, so the view's default key handling
            // still runs after the listeners.
            return false;
        }
    }

    public static final class KeyHolder extends RecyclerView.ViewHolder {

        public KeyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Posted retry for focusFirstItem. position is always 0, and nothing happens if there is still
     * no holder.
     */
    public static final class FocusFirstTask implements Runnable {
        public final KeyboardAdapter adapter;
        public final int position;

        public FocusFirstTask(KeyboardAdapter adapter) {
            this.adapter = adapter;
            this.position = 0;
        }

        @Override
        public void run() {
            // The holder is looked up again when the task runs, which gives the scroll requested
            // in focusFirstItem a chance to lay out the cell.
            KeyboardAdapter.KeyHolder h = (KeyboardAdapter.KeyHolder) this.adapter.recyclerView.findViewHolderForAdapterPosition(this.position);
            if (h != null) {
                //如果已经初始化，则开始选中
                ViewUtils.focusView(h.itemView, true, true);
            }
        }
    }
}

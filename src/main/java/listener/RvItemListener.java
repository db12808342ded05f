package listener;

import android.view.View;

/**
 * Events of a RecyclerView item. The adapters report a focus gain through onItemFocus; the
 * screens handle it as the item being selected.
 */
public interface RvItemListener {
    void onItemClick(View view, int position);

    void onItemSelected(int position);

    void onItemKey(int position, int keyCode);

    default void onItemFocus(int position) {
        onItemSelected(position);
    }
}

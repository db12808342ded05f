/*
 * Puts a fixed bottom gap, read once from a dimension resource, under every item of a vertical
 * list such as the language menu.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;

public final class LanguageItemDecoration extends RecyclerView.ItemDecoration {
    //为语言的每一个分类显示设置下间隔
    public final int bottomOffset;

    public LanguageItemDecoration(Context context) {
        bottomOffset = (int) context.getResources().getDimension(R.dimen.language_item_bottom_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Added after every item, the last included, so the list also ends with that gap.
        outRect.bottom += bottomOffset;
    }
}

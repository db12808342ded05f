/*
 * RecyclerView decoration that adds a fixed right gap to each item, using a dimension resource
 * read once at construction.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;

public final class FilterItemDecoration extends RecyclerView.ItemDecoration {

    public final int rightOffset;

    public FilterItemDecoration(Context context) {
        rightOffset = (int) context.getResources().getDimension(R.dimen.filter_category_item_right_offset);
    }

    @Override
    public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(out, view, parent, state);
        // The base call zeroes the rect, so the right gap equals rightOffset and the other sides
        // stay 0.
        out.right += rightOffset;
    }
}

/*
 * Adds a fixed right-hand gap, read once from a dimension resource, to every item of the
 * RecyclerView it decorates.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;

public final class CategoryOffsetDecoration extends RecyclerView.ItemDecoration {
    public final int rightOffset;

    public CategoryOffsetDecoration(Context context) {
        // getDimension returns pixels as a float and the int cast truncates, so 12.75 becomes 12.
        this.rightOffset = (int) context.getResources().getDimension(R.dimen.juji_category_right_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Adding to outRect keeps any offset the superclass set; the last item gets the gap too.
        outRect.right += rightOffset;
    }
}

/*
 * Adds a fixed right and bottom gap, each read once from a dimension resource, to every item of
 * the RecyclerView it decorates, spacing a grid both across and down.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;

public final class JujiItemDecoration extends RecyclerView.ItemDecoration {
    public final int rightOffset;
    public final int bottomOffset;

    public JujiItemDecoration(Context context) {
        Resources res = context.getResources();
        rightOffset = (int) res.getDimension(R.dimen.juji_item_right_offset);
        bottomOffset = (int) res.getDimension(R.dimen.juji_item_bottom_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Added to what the superclass set: 10 px right and 4 px bottom leave 10 px between
        // columns and 4 px between rows, with the same gaps after the last column and row.
        outRect.right += rightOffset;
        outRect.bottom += bottomOffset;
    }
}

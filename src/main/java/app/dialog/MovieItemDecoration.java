/*
 * RecyclerView decoration that adds a fixed right gap and bottom gap to every item, both read from
 * dimension resources once at construction.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;

public final class MovieItemDecoration extends RecyclerView.ItemDecoration {

    public final int leftOffset, bottomOffset;

    public MovieItemDecoration(Context context) {
        Resources resources = context.getResources();
        leftOffset = (int) resources.getDimension(R.dimen.main_movie_left_offset);
        bottomOffset = (int) resources.getDimension(R.dimen.main_movie_bottom_offset);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The position is looked up but not used.
        parent.getChildAdapterPosition(view);
        // The value from main_movie_left_offset is used as the right gap. With the base rect
        // zeroed, values of 8px and 10px give a rect with right 8 and bottom 10.
        outRect.right += leftOffset;
        outRect.bottom += bottomOffset;
    }
}

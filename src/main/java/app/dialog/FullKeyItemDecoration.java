/*
 * Gives each item of a keyboard grid a right and a bottom gap, using one pair of dimension
 * resources for the full keyboard and another for the T9 one. Whoever owns the list sets
 * isFullKeyboard to choose the pair; items measured after that use the new values.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;

public final class FullKeyItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * t9 键盘与 全屏 键盘的偏移量不同
     */
    public final int fullLeftOffset, fullBottomOffset, t9LeftOffset, t9BottomOffset;
    /**
     * Starts false, so the T9 offsets apply until this is set.
     */
    public boolean isFullKeyboard;

    public FullKeyItemDecoration(Context c) {
        //偏移值来自资源文件
        Resources res = c.getResources();
        this.fullLeftOffset = (int) res.getDimension(R.dimen.full_key_left_offset_full);
        this.fullBottomOffset = (int) res.getDimension(R.dimen.full_key_bottom_offset_full);
        this.t9LeftOffset = (int) res.getDimension(R.dimen.full_key_left_offset_t9);
        this.t9BottomOffset = (int) res.getDimension(R.dimen.full_key_bottom_offset_t9);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //根据键盘类型区分偏移值
        if (isFullKeyboard) {
            // fullLeftOffset is applied as a right-hand gap; with 8 px and 6 px, each item sits 8
            // px before the next column and 6 px above the next row.
            outRect.right += fullLeftOffset;
            outRect.bottom += fullBottomOffset;
        } else {
            outRect.right += t9LeftOffset;
            outRect.bottom += t9BottomOffset;
        }
    }
}

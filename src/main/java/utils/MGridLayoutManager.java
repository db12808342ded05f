/*
 * A vertical GridLayoutManager fixed at four columns; MRecyclerView's UP and DOWN handling steps
 * by this span.
 */
package utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The movie grids' layout: 4 columns, vertical.
 */
public class MGridLayoutManager extends GridLayoutManager {
    public static final int SPAN_COUNT = 4;

    public MGridLayoutManager(Context context) {
        super(context, SPAN_COUNT);
    }
}

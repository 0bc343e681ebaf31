package com.brineto.gift.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A GridLayoutManager whose RecyclerView, when its size is wrap_content or unbounded (a grid
 * nested in another list), is measured to hold every row, so the grid shows whole: the support
 * library's auto measure, on by default, does that.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}

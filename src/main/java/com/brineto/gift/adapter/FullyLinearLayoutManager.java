package com.brineto.gift.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager whose RecyclerView, when its size is wrap_content or unbounded
 * (a list nested in a card of another list), is measured to hold every row, so the list shows
 * whole instead of being cut to one row: the support library's auto measure, on by default,
 * does that.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}

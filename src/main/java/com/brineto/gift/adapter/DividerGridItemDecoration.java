/*
 * getItemOffsets reserves mSize pixels to the right of and below each cell, and onDraw paints a
 * grey strip into each reserved gap. Both use the same last-column and last-row tests, worked out
 * from the adapter position, the span count and the adapter's item count. Column and row come only
 * from the position, so the tests match the layout when each item fills one span. Children without
 * an adapter position get no offset and no line.
 */
package com.brineto.gift.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brineto.gift.utils.DisplayUtil;

/**
 * Thin lines between the cells of a grid: one on the right of every cell but the last column and
 * one below every cell but the last row.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider = new ColorDrawable(0xFFE0E0E0);

    private final int mSize;

    public DividerGridItemDecoration(Context context) {
        // Half a dip converted to pixels, but at least one pixel so the line does not vanish on
        // low-density screens.
        mSize = Math.max(1, DisplayUtil.dip2px(context, 0.5f));
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            return ((GridLayoutManager) manager).getSpanCount();
        }
        // Any other layout manager counts as one column, so every cell is in the last column and
        // only horizontal lines appear.
        return 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (!isLastColumn(position, spanCount)) {
                int left = child.getRight() + params.rightMargin;
                // The vertical strip runs mSize past the cell's bottom margin so it also fills the
                // corner where it meets the horizontal strip below.
                mDivider.setBounds(left, child.getTop() - params.topMargin, left + mSize,
                        child.getBottom() + params.bottomMargin + mSize);
                mDivider.draw(c);
            }
            if (!isLastRow(position, spanCount, count)) {
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(child.getLeft() - params.leftMargin, top,
                        child.getRight() + params.rightMargin, top + mSize);
                mDivider.draw(c);
            }
        }
    }

    private boolean isLastColumn(int position, int spanCount) {
        // Example: with 3 spans, positions 2, 5 and 8 end their rows.
        return (position + 1) % spanCount == 0;
    }

    private boolean isLastRow(int position, int spanCount, int count) {
        // The last row holds count % spanCount cells, or a full spanCount when the count divides
        // evenly. Example: 7 items in 3 spans leave 1 in the last row, which starts at 6; 6 items
        // start it at 3.
        int lastRowStart = count - (count % spanCount == 0 ? spanCount : count % spanCount);
        return position >= lastRowStart;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            // A child not yet bound to a position gets zero offsets on every side.
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(0, 0, isLastColumn(position, spanCount) ? 0 : mSize,
                isLastRow(position, spanCount, count) ? 0 : mSize);
    }
}

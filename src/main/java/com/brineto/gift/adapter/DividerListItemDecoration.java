/*
 * getItemOffsets and onDraw apply the same two rules to each adapter position: a gap of mSize
 * above every row but the first, which gets one only with mShowFirstDivider, and a gap below the
 * last row only with mShowLastDivider. onDraw paints the divider into each gap that getItemOffsets
 * opened, across the list's width inside its padding.
 */
package com.brineto.gift.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brineto.gift.utils.DisplayUtil;

/**
 * Horizontal lines between the rows of a vertical list, optionally also above the first row and
 * below the last one.
 */
public class DividerListItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    private final int mSize;

    private final boolean mShowFirstDivider;

    private final boolean mShowLastDivider;

    /**
     * @param divider the line to draw; null draws a thin grey line
     */
    public DividerListItemDecoration(Context context, Drawable divider, boolean showFirstDivider,
            boolean showLastDivider) {
        if (divider == null) {
            mDivider = new ColorDrawable(0xFFE0E0E0);
            mSize = Math.max(1, DisplayUtil.dip2px(context, 0.5f));
        } else {
            mDivider = divider;
            // A custom drawable's thickness is its intrinsic height; a drawable reporting zero or
            // a negative height still gets one pixel.
            mSize = Math.max(1, divider.getIntrinsicHeight());
        }
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            // Returns without setting any offset for a child that has no adapter position.
            return;
        }
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Row 0 gets a top gap only when the first divider is shown; every later row gets one,
        // which separates it from the row above.
        int top = (position > 0 || mShowFirstDivider) ? mSize : 0;
        // Example: with 5 items, only position 4 can get a bottom gap, and only when
        // mShowLastDivider is set.
        int bottom = (position == count - 1 && mShowLastDivider) ? mSize : 0;
        outRect.set(0, top, 0, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (position > 0 || mShowFirstDivider) {
                // The line ends at the top of the child's margin box, so it fills the top gap
                // opened for this child.
                int bottom = child.getTop() - params.topMargin;
                mDivider.setBounds(left, bottom - mSize, right, bottom);
                mDivider.draw(c);
            }
            if (position == count - 1 && mShowLastDivider) {
                // The last line starts below the child's bottom margin, inside the bottom gap that
                // only the last row gets.
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(left, top, right, top + mSize);
                mDivider.draw(c);
            }
        }
    }
}

/*
 * Maps a flat adapter position to one of three row kinds by comparing it with mHeaderCount and
 * with mHeaderCount plus the subclass's content count. RecyclerView then passes that kind to
 * onCreateViewHolder, which hands off to the matching abstract factory. getItemCount adds the
 * three counts. The two counts are plain fields a subclass sets, so the subclass must call a
 * notify method after changing them for the list to follow.
 */
package com.brineto.gift.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter made of three parts: mHeaderCount header rows, the content rows, then
 * mBottomCount bottom rows. Subclasses create the holder of each part and bind them.
 */
public abstract class BaseMultipleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;

    /**
     * Inflater built once from the constructor's context, for the subclasses' holder factories.
     */
    protected LayoutInflater mLayoutInflater;

    protected int mHeaderCount;

    protected int mBottomCount;

    public BaseMultipleItemAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public abstract RecyclerView.ViewHolder onCreateHeaderView(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentView(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateBottomView(ViewGroup parent);

    public abstract int getContentItemCount();

    @Override
    public int getItemViewType(int position) {
        // Example: with 1 header, 3 content rows and 1 bottom row, position 0 is the header, 1 to
        // 3 are content and 4 is the bottom row.
        if (position < mHeaderCount) {
            return ITEM_TYPE_HEADER;
        } else if (position >= mHeaderCount + getContentItemCount()) {
            return ITEM_TYPE_BOTTOM;
        }
        return ITEM_TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_HEADER:
                return onCreateHeaderView(parent);
            case ITEM_TYPE_BOTTOM:
                return onCreateBottomView(parent);
            default:
                return onCreateContentView(parent);
        }
    }

    @Override
    public int getItemCount() {
        return mHeaderCount + getContentItemCount() + mBottomCount;
    }
}

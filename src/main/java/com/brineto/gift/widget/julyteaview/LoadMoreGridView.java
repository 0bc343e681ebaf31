package com.brineto.gift.widget.julyteaview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header rows: each header takes one whole row, that is as many grid positions as
 * there are columns (the first holds the header, the others are empty). With 2 columns and one
 * header, item i of the adapter sits at position i + 2. Asks its listener for more items when the
 * last one comes into view, while loading more is allowed.
 */
public class LoadMoreGridView extends GridView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final List<View> headers = new ArrayList<>();


    private OnLoadMoreListener onLoadMoreListener;

    private boolean canLoadMore;

    private boolean loading;

    /**
     * Columns asked for (getNumColumns stays unset until the first layout); no initializer, since
     * GridView's constructor already sets it through setNumColumns.
     */
    private int requestedColumns;

    public LoadMoreGridView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnScrollListener(this);
    }

    @Override
    public void setNumColumns(int numColumns) {
        requestedColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    /**
     * Called before setAdapter, as Mine does.
     */
    public void addHeaderView(View view) {
        FullWidthLayout container = new FullWidthLayout(getContext());
        container.addView(view);
        headers.add(container);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new HeaderAdapter(adapter));
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        // Set after every page, so the next page may be asked for.
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean hasItems = totalItemCount > headers.size() * requestedColumns;
        if (canLoadMore && !loading && onLoadMoreListener != null && hasItems
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            // Posted, since onScroll also runs inside a layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    /**
     * Holds a header and measures it as wide as the grid, not as one column.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = LoadMoreGridView.this.getMeasuredWidth() - LoadMoreGridView.this.getPaddingLeft()
                    - LoadMoreGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * An empty cell beside a header, as tall as the header so the row below starts under it.
     */
    private static class Placeholder extends View {

        private final View header;

        Placeholder(Context context, View header) {
            super(context);
            this.header = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private class HeaderAdapter implements ListAdapter {

        private final ListAdapter inner;

        HeaderAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        private int headerCells() {
            return headers.size() * requestedColumns;
        }

        @Override
        public int getCount() {
            return headerCells() + inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            int cells = headerCells();
            return position < cells ? null : inner.getItem(position - cells);
        }

        @Override
        public long getItemId(int position) {
            int cells = headerCells();
            return position < cells ? -1 : inner.getItemId(position - cells);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cells = headerCells();
            if (position < cells) {
                View header = headers.get(position / requestedColumns);
                return position % requestedColumns == 0 ? header : new Placeholder(getContext(), header);
            }
            return inner.getView(position - cells, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            int cells = headerCells();
            return position < cells ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : inner.getItemViewType(position - cells);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int cells = headerCells();
            return position >= cells && inner.isEnabled(position - cells);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            inner.unregisterDataSetObserver(observer);
        }
    }
}

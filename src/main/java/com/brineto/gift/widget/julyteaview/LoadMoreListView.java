/*
 * A ListView that watches its own scrolling and, when the last position comes into view, shows a
 * "loading" footer and posts one onLoadMore call to its listener. The loading flag ties onScroll
 * to onLoadMoreComplete: after a request fires, no other request fires until the caller reports
 * completion through onLoadMoreComplete or setCanLoadMore(false). Loading starts disabled, so
 * setCanLoadMore(true) must be called before the first page can be asked for.
 */
package com.brineto.gift.widget.julyteaview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brineto.gift.utils.DisplayUtil;

/**
 * A ListView that asks its listener for more rows when its last row comes into view, while loading
 * more is allowed. A footer shows until onLoadMoreComplete is called.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Starts false, so nothing is requested until setCanLoadMore(true).
     */
    private boolean canLoadMore;

    /**
     * Set when a request fires and cleared only by onLoadMoreComplete, so the repeated scroll
     * events that arrive while the end stays visible do not fire more requests.
     */
    private boolean loading;

    private View footerContent;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LinearLayout footer = new LinearLayout(context);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        int padding = DisplayUtil.dip2px(context, 10);
        content.setPadding(padding, padding, padding, padding);
        int size = DisplayUtil.dip2px(context, 20);
        content.addView(new ProgressBar(context), size, size);
        TextView text = new TextView(context);
        text.setText("加载中…");
        text.setPadding(padding, 0, 0, 0);
        content.addView(text);
        // Only the inner content toggles; the wrapper stays added, so getFooterViewsCount keeps
        // counting it and the row simply collapses while the content is GONE.
        content.setVisibility(GONE);
        footer.addView(content, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footerContent = content;
        // Passing false as the last argument makes the footer row unselectable.
        addFooterView(footer, null, false);
        // The list is its own scroll listener; a later setOnScrollListener call would replace it
        // and stop load-more.
        super.setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        if (!canLoadMore) {
            onLoadMoreComplete();
        }
    }

    public void onLoadMoreComplete() {
        loading = false;
        footerContent.setVisibility(GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skips lists with no adapter rows, e.g. 0 rows plus this 1 footer gives total 1, which is
        // not more than 0 + 1.
        boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
        // The end test, e.g. first visible 7 with 3 visible of 10 in total: 7 + 3 >= 10 fires.
        if (canLoadMore && !loading && onLoadMoreListener != null && hasRows
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            footerContent.setVisibility(VISIBLE);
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
}

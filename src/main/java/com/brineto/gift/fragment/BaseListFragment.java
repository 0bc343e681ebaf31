/*
 * Abstract article list with pull-to-refresh and load-more. onCreateView wires the list, adapter
 * and swipe layout, then starts a refresh at once. With a network, pages are requested through the
 * subclass's loadData with a ct cursor, a page number and a size of 10. A successful reply is
 * parsed into ArticleGroup rows, saved to the Dao cache, shown in the adapter, and sets whether
 * more can load. Without a network, up to 10 cached rows are read from the Dao by time instead.
 * Subclasses provide the request itself and the failed-state view.
 */
package com.brineto.gift.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.brineto.gift.R;
import com.brineto.gift.adapter.ArticleAdapter;
import com.brineto.gift.dao.Dao;
import com.brineto.gift.exception.DescribableException;
import com.brineto.gift.helper.GsonHelper;
import com.brineto.gift.model.ArticleGroup;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.SystemUtil;
import com.brineto.gift.utils.ToastUtil;
import com.brineto.gift.utils.ViewUtil;
import com.brineto.gift.widget.julyteaview.LoadMoreListView;

import java.util.List;

public abstract class BaseListFragment extends BaseFragment implements AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    protected  LoadMoreListView listView;
    protected ArticleAdapter adapter;
    protected SwipeRefreshLayout swipeLayout;
    protected View loading, empty;
    protected View parent;
    /**
     * Counts network pages loaded since the last refresh and is sent as the page parameter:
     * onRefresh sets it to 0 and each successful reply adds 1.
     */
    protected int currentPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.entry_listview, container, false);
        listView = (LoadMoreListView) parent.findViewById(R.id.list_view);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(this);
        adapter = new ArticleAdapter(getActivity());
        listView.setAdapter(adapter);
        swipeLayout = (SwipeRefreshLayout) parent.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.gold);
        // Runs before the view is returned, so anything a subclass's loadData needs must already
        // exist.
        onRefresh();
        return parent;
    }

    @Override
    public void onRefresh() {
        // Reset even when offline, so the next network load-more starts from page 0.
        currentPage = 0;
        if (SystemUtil.isNetworkAvailable()) {
            Analytics.onEvent(getActivity(), "main_pull_down");
            // A ct of -1 marks the first page of 10.
            loadData(-1, currentPage, 10, false);
        } else {
            ToastUtil.toastError(this, R.string.no_network);
            // Passes Long.MAX_VALUE as the time argument, where load-more passes the adapter's
            // start ct.
            loadDataFromDataBase(Long.MAX_VALUE, false);
        }
    }

    /** 从本地加载数据 */
    protected void loadDataFromDataBase(long time, boolean isLoadmore) {

        List<ArticleGroup> articleGroups = Dao.findByTimeLimit(
                ArticleGroup.class, time, 10);
        if (articleGroups != null && !articleGroups.isEmpty()) {
            if (listView == null) {
                listView = (LoadMoreListView) parent.findViewById(R.id.list_view);
            }
            // More can load only after a full batch: 10 rows allows it, and 7 rows turns it off.
            listView.setCanLoadMore(articleGroups.size() == 10);
            if (isLoadmore) {
                adapter.addArticleGroups(articleGroups, listView);
                listView.onLoadMoreComplete();
            } else {
                adapter.updateArticleGroups(articleGroups);
                swipeLayout.setRefreshing(false);
            }
        } else {
            // With no cached rows, load-more is turned off and the spinner stops; the adapter
            // keeps its rows.
            listView.setCanLoadMore(false);
            swipeLayout.setRefreshing(false);
        }
    }

    /** 加载具体数据 */
    protected void loadData(long ct, int page, int len, final boolean isLoadmore) {
        loadData(ct, page, len, new BaseBrinetoListener() {
            @Override
            public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {
                super.onRequestSucceed(request, data);
                // Advanced before the body is parsed, so the page count grows even if parsing
                // yields null.
                currentPage++;
                // Expects the body as an object holding a "data" array and a boolean "isEnd".
                JsonArray asJsonArray = data.data.getAsJsonObject()
                        .getAsJsonArray("data").getAsJsonArray();
                boolean isEnd = data.data.getAsJsonObject().get("isEnd")
                        .getAsBoolean();
                List<ArticleGroup> articleGroups = GsonHelper
                        .fromJson(asJsonArray,
                                new TypeToken<List<ArticleGroup>>() {
                                }.getType());
                if (articleGroups != null) {
                    // A refresh empties the cache first, so the cache holds this first page;
                    // load-more appends to it.
                    if (!isLoadmore) {
                        Dao.clear(ArticleGroup.class);
                    }
                    Dao.save(articleGroups);
                    if (listView == null) {
                        listView = (LoadMoreListView) parent
                                .findViewById(R.id.list_view);
                    }
                    // A reply with isEnd set stops further load-more requests.
                    listView.setCanLoadMore(!isEnd);
                    if (isLoadmore) {
                        adapter.addArticleGroups(articleGroups, listView);
                        listView.onLoadMoreComplete();
                    } else {
                        adapter.updateArticleGroups(articleGroups);
                        swipeLayout.setRefreshing(false);
                    }
                    // The list is shown only when the adapter has rows; otherwise the current
                    // loading or empty view stays.
                    if (adapter.getCount() > 0) {
                        showListView();
                    }

                }
            }

            @Override
            public void onRequestFailed(Request<BrinetoResponse> request,
                    BrinetoResponse data) {
                super.onRequestFailed(request, data);
                // Failures stop whichever indicator the request started: the footer for load-more,
                // the swipe spinner for a refresh, which also shows the failed state.
                if (isLoadmore) {
                    listView.onLoadMoreComplete();
                } else {
                    swipeLayout.setRefreshing(false);
                    showLoadFailed();
                }
            }

            @Override
            public void onError(Request<BrinetoResponse> request,
                    DescribableException error) {
                super.onError(request, error);
                // Transport errors end the same way as failed responses.
                if (isLoadmore) {
                    listView.onLoadMoreComplete();
                } else {
                    swipeLayout.setRefreshing(false);
                    showLoadFailed();
                }
            }

        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    /**
     * The subclass sends the request for this cursor, page and size, and delivers the outcome to
     * the given listener.
     */
    protected abstract void loadData(long ct, int page, int len, BaseBrinetoListener listener);

    @Override
    public void onLoadMore() {
        if (SystemUtil.isNetworkAvailable()) {
            Analytics.onEvent(getActivity(), "main_pull_up");
            // The adapter's start ct is the cursor both for the network request and for the
            // offline cache query.
            loadData(adapter.getStartCt(), currentPage, 10, true);
        } else {
            ToastUtil.toastError(this, R.string.no_network);
            loadDataFromDataBase(adapter.getStartCt(), true);
        }
    }

    protected void showLoading() {
        if (loading == null) {
            // Looked up on first use.
            loading = parent.findViewById(R.id.loading);
        }
        ViewUtil.showView(loading, false);
        ViewUtil.goneView(listView,false);
        ViewUtil.goneView(empty, false);
    }

    /**
     * Called after a failed or errored refresh; load-more failures do not call it.
     */
    protected abstract void showLoadFailed();

    protected void showListView() {
        ViewUtil.showView(listView, false);
        ViewUtil.goneView(loading, false);
        ViewUtil.goneView(empty, false);
    }

    protected LoadMoreListView getListView() {
        return listView;
    }

    /**
     * Starts the refresh and scrolls to the top right away, before any new data arrives.
     */
    protected void update() {
        onRefresh();
        scrollToTop();
    }

    protected void scrollToTop() {
        // Guards calls made before onCreateView has found the list.
        if (listView != null) {
            listView.setSelection(0);
        }
    }
}

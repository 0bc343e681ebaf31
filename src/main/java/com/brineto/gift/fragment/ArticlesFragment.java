/*
 * Supplies article data and behaviour to the generic paged list in BaseListFragment. It fetches
 * pages through a lazily created ArticleApi and shows a tap-to-retry empty view when a refresh
 * fails. Tapping an article opens ArticleDetail, and the favourite state that comes back in the
 * result is written into the adapter row. Between onCreateView and onDestroyView a WeakHandler is
 * registered with App under key 1, so message 1910 posted there triggers a refresh. Time on screen
 * from resume to pause is reported as an analytics event.
 */
package com.brineto.gift.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.brineto.gift.R;
import com.brineto.gift.adapter.ArticleAdapter;
import com.brineto.gift.application.App;
import com.brineto.gift.helper.TimeHelper;
import com.brineto.gift.model.Article;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.netapi.ArticleApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.ui.ArticleDetail;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.ViewUtil;
import com.brineto.gift.utils.WeakHandler;

public class ArticlesFragment extends BaseListFragment implements WeakHandler.IHandler {

    private ArticleApi articleApi;

    /**
     * Attaches an empty argument bundle; nothing here reads arguments.
     */
    public static ArticlesFragment newInstance() {
        ArticlesFragment fragment = new ArticlesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Initialised with the field, so it exists before onCreateView registers it; messages are
     * forwarded to handleMessage.
     */
    private WeakHandler mHandler = new WeakHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Registered before super.onCreateView, because the base class starts a refresh before
        // returning.
        App.get().setHandler(mHandler, 1);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void loadData(long ct, int page, int len, BaseBrinetoListener listener) {
        // Created on first use and reused for every later page request.
        if (articleApi == null) {
            articleApi = new ArticleApi();
        }
        articleApi.list(ct, page, len, listener);
    }

    @Override
    protected void showLoadFailed() {
        // No earlier code in this class sets the empty view, so the first failure looks it up in
        // the inflated layout.
        if (empty == null) {
            empty = parent.findViewById(R.id.empty);
        }
        ImageView emptyImage = (ImageView) empty.findViewById(R.id.empty_image);
        // A tap on the image switches to the loading view and reruns the first-page refresh.
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                onRefresh();
            }
        });
        // Shows the empty image and its container, and hides the spinner and the list.
        ViewUtil.showView(emptyImage, false);
        ViewUtil.showView(empty, false);
        ViewUtil.goneView(loading, false);
        ViewUtil.goneView(listView, false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Article article = (Article) adapterView.getItemAtPosition(i);
        // Timeline header rows open nothing and record no event.
        if (article != null && article.mengXi != ArticleAdapter.MengXi.TIME_LINE) {
            Analytics.onEvent(getActivity(), "main_content_entry", new StrPair(
                    "type", String.valueOf(article.type)), new StrPair("content_title",
                            article.title), new StrPair("content_id",
                                    String.valueOf(article.id)), new StrPair("content",
                                            TimeHelper.getFormatTime(article.ct)));
            // The row position goes out with the extras and comes back in the result, so the
            // matching row can be updated; request code 1913 pairs with onActivityResult.
            Intent intent = new Intent(getActivity(), ArticleDetail.class);
            intent.putExtra("id", article.id);
            intent.putExtra("isFav", article.isFav);
            intent.putExtra("favCount", article.favCount);
            intent.putExtra("from", 0);
            intent.putExtra("position", i);
            startActivityForResult(intent, 1913);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1913 && resultCode == Activity.RESULT_OK
                && data != null) {
            // A missing favCount defaults to -1, which fails the check below, so no row changes. A
            // missing position defaults to row 0.
            int position = data.getIntExtra("position", 0);
            int favCount = data.getIntExtra("favCount", -1);
            boolean isFav = data.getBooleanExtra("isFav", false);
            if (favCount >= 0 && adapter != null) {
                adapter.setFavCount(position, favCount, isFav);
            }
        }
    }

    private long time;

    @Override
    public void onResume() {
        super.onResume();
        // Start of the visit, read in onPause to compute its duration.
        time = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Whole seconds by integer division: a visit of 2500 ms reports "2".
        Analytics.onEvent(getActivity(), "main_duration",
                new StrPair("time", String.valueOf((System.currentTimeMillis() - time) / 1000)));
    }

    @Override
    public void onDestroyView() {
        // Drops key 1 so App stops delivering messages to this handler once the view is gone.
        App.get().removeHandler(1);
        super.onDestroyView();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 1910 reloads the first page; every other code is ignored.
            case 1910:
                onRefresh();
                break;
            default:
                break;
        }
    }
}

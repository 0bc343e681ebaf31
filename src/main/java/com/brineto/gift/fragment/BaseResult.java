/*
 * Base for paged article result screens. Subclasses supply the actual request through the abstract
 * loadData(ct, len, listener) and their own empty-state view. This class parses each response,
 * feeds the ArticleAdapter and switches among three sibling views: the list, the loading view and
 * the empty/failure image. onRefresh asks for the first page with ct -1, and onLoadMore continues
 * from adapter.getStartCt(); both request 10 items. Tapping an article opens ArticleDetail under
 * request code 1913, and the favourite state it returns is written back to the same row in
 * onActivityResult. Subclasses must set parent, listView and adapter before any load, because the
 * callbacks dereference them.
 */
package com.brineto.gift.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.brineto.gift.R;
import com.brineto.gift.adapter.ArticleAdapter;
import com.brineto.gift.exception.DescribableException;
import com.brineto.gift.helper.GsonHelper;
import com.brineto.gift.helper.ImageHelper;
import com.brineto.gift.model.Article;
import com.brineto.gift.netapi.SearchApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.ui.ArticleDetail;
import com.brineto.gift.utils.SystemUtil;
import com.brineto.gift.utils.ToastUtil;
import com.brineto.gift.utils.ViewUtil;
import com.brineto.gift.widget.julyteaview.LoadMoreListView;

import java.util.List;

public abstract class BaseResult extends BaseFragment implements LoadMoreListView.OnLoadMoreListener, AdapterView.OnItemClickListener {

  protected LoadMoreListView listView;
  protected ArticleAdapter adapter;

  /**
   * Root of the subclass's inflated layout; loading and empty are looked up inside it.
   */
  protected View parent;
  protected String keyword;

  /**
   * Starts null and is found under parent the first time showLoading needs it; empty is found the
   * same way by showLoadFailed.
   */
  protected View loading;
  protected View empty;
  protected SearchApi searchApi;


  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // This list position is sent to the detail screen and comes back in onActivityResult to pick
    // the row to update.
    Article article = (Article) adapterView.getItemAtPosition(position);
    // Timeline header rows do not open a detail page.
    if (article == null || article.mengXi == ArticleAdapter.MengXi.TIME_LINE) return;
    Intent intent = new Intent(getActivity(), ArticleDetail.class);
    intent.putExtra("id", article.id);
    intent.putExtra("isFav", article.isFav);
    intent.putExtra("favCount", article.favCount);
    intent.putExtra("from", 0);
    intent.putExtra("position", position);
    // 1913 is matched again in onActivityResult, so both places must change together.
    startActivityForResult(intent, 1913);
  }

  /**
   * Wraps the subclass request in a listener that uses isLoadMore to tell a first load from a next
   * page. A first load replaces the adapter contents or shows the empty state. A next page appends
   * rows and closes the load-more footer.
   */
  protected void loadData(long ct, int len, final boolean isLoadMore) {
    loadData(ct, len, new BaseBrinetoListener() {
      @Override
      public void onRequestSucceed(Request<BrinetoResponse> req, BrinetoResponse res) {
        super.onRequestSucceed(req, res);
        // Expects data to be an object holding an articles array and an isEnd boolean.
        JsonArray jsonArray = res.data.getAsJsonObject().getAsJsonArray("articles");
        boolean isEnd = res.data.getAsJsonObject().get("isEnd").getAsBoolean();
        List<Article> articles = GsonHelper.fromJson(jsonArray, new TypeToken<List<Article>>() {
        }.getType());
        // An empty next page means nothing further exists, so load-more is switched off; an empty
        // first load means there are no results at all.
        if (articles == null || articles.isEmpty()) {
          if (isLoadMore) {
            listView.onLoadMoreComplete();
            listView.setCanLoadMore(false);
          } else {
            showEmpty();
          }
          return;
        }
        // isEnd true disables further paging; for example, a page of 10 with isEnd false keeps the
        // footer active for another request.
        listView.setCanLoadMore(!isEnd);
        if (isLoadMore) {
          adapter.addArticles(articles, listView);
          listView.onLoadMoreComplete();
        } else {
          adapter.updateArticles(articles);
        }
        // The list is revealed only after rows exist, so a refresh keeps showing the loading or
        // failure view until data arrives.
        if (adapter.getCount() > 0) {
          showListView();
        }
      }

      @Override
      public void onRequestFailed(Request<BrinetoResponse> req, BrinetoResponse res) {
        super.onRequestFailed(req, res);
        // Request failures and errors both end load-more, keeping the list; otherwise they show
        // the no-network image with tap-to-retry enabled.
        if (isLoadMore) {
          listView.onLoadMoreComplete();
        } else {
          showLoadFailed(R.drawable.without_wifi, true);
        }
      }

      @Override
      public void onError(Request<BrinetoResponse> req, DescribableException e) {
        super.onError(req, e);
        if (isLoadMore) {
          listView.onLoadMoreComplete();
        } else {
          showLoadFailed(R.drawable.without_wifi, true);
        }
      }
    });
  }

  protected abstract void loadData(long ct, int len, BaseBrinetoListener listener);

  protected abstract void showEmpty();

  /**
   * The first page uses ct -1 with 10 items. When offline, no request is sent and the retryable
   * no-network image appears at once.
   */
  protected void onRefresh() {
    if (SystemUtil.isNetworkAvailable()) {
      loadData(-1, 10, false);
    } else {
      showLoadFailed(R.drawable.without_wifi, true);
    }
  }

  @Override
  public void onLoadMore() {
    if (SystemUtil.isNetworkAvailable()) {
      // The adapter's getStartCt value is passed as ct, so the request continues from the rows the
      // adapter already holds.
      loadData(adapter.getStartCt(), 10, true);
    } else {
      // Offline, the list stays and the footer stops.
      ToastUtil.toastError(this, R.string.no_network);
      listView.onLoadMoreComplete();
    }
  }

  /**
   * Shows the empty container with the image resId and hides the loading view and the list.
   * canRefresh decides whether tapping the image shows the loading view and reruns onRefresh. The
   * click listener is replaced on every call, so the latest canRefresh applies.
   */
  protected void showLoadFailed(final int resId, final boolean canRefresh) {
    if (empty == null) {
      empty = parent.findViewById(R.id.empty);
    }
    ImageView imageView = (ImageView) empty.findViewById(R.id.empty_image);
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (canRefresh) {
          showLoading();
          onRefresh();
        }
      }
    });
    ImageHelper.setImageResource(imageView, resId);
    ViewUtil.showView(imageView, false);
    ViewUtil.showView(empty, false);
    ViewUtil.goneView(loading, false);
    ViewUtil.goneView(listView, false);
  }

  protected void showLoading() {
    if (loading == null) {
      loading = parent.findViewById(R.id.loading);
    }
    ViewUtil.showView(loading, false);
    ViewUtil.goneView(empty, false);
  }

  protected void showListView() {
    ViewUtil.showView(listView, false);
    ViewUtil.goneView(loading, false);
    ViewUtil.goneView(empty, false);
  }


  /**
   * Acts only on an OK result for request 1913 that carries data. A missing favCount reads as -1
   * and skips the update, while a missing position defaults to 0.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1913 && resultCode == Activity.RESULT_OK && data != null) {
      int position = data.getIntExtra("position", 0);
      int count = data.getIntExtra("favCount", -1);
      boolean isFav = data.getBooleanExtra("isFav", false);
      if (count >= 0 && adapter != null) {
        adapter.setFavCount(position, count, isFav);
      }
    }
  }
}

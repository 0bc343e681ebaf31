/*
 * Result list for one discover entry, built on BaseResult. The fragment arguments supply the
 * keyword, an int type read as a Discover.DISCOVER_TYPE ordinal, and the toolbar title. The type
 * chooses whether SearchApi's category, scene or role call fetches each page. The class adds
 * analytics events for item taps and for leaving through the toolbar, and shows the discover_empty
 * image without retry when nothing is found.
 */
package com.brineto.gift.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brineto.gift.R;
import com.brineto.gift.adapter.ArticleAdapter;
import com.brineto.gift.helper.TimeHelper;
import com.brineto.gift.model.Article;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.netapi.SearchApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.ViewUtil;
import com.brineto.gift.widget.julyteaview.LoadMoreListView;

import java.util.Calendar;

public class DiscoverResult extends BaseResult {

  private int type;

  public DiscoverResult() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    parent = inflater.inflate(R.layout.discover_result, container, false);
    listView = (LoadMoreListView) parent.findViewById(R.id.list_view);

    listView.setOnLoadListener(this);
    listView.setOnItemClickListener(this);
    // The fragment instance keeps its adapter across view recreation, so rows already loaded are
    // reattached to the new list view.
    if (adapter == null) {
      adapter = new ArticleAdapter(getActivity());
    }
    listView.setAdapter(adapter);
    // Without arguments no first load is started.
    if (getArguments() != null) {
      keyword = getArguments().getString("keyword");
      // getInt returns 0 when the key is absent, which maps to CATEGORY.
      type = getArguments().getInt("type");
      onRefresh();
    }

    return parent;
  }

  @Override
  protected void loadData(long ct, int len, BaseBrinetoListener listener) {
    if (searchApi == null) {
      searchApi = new SearchApi();
    }
    // The type is resolved on every request, so page loads and refreshes always follow the same
    // mapping.
    Discover.DISCOVER_TYPE discoverType = Discover.DISCOVER_TYPE.valueOf(type);
    switch (discoverType) {
      case CATEGORY:
        searchApi.category(keyword, ct, len, listener);
        break;
      case SCENE:
        searchApi.scene(keyword, ct, len, listener);
        break;
      case ROLE:
        searchApi.role(keyword, ct, len, listener);
        break;
    }
  }

  @Override
  protected void showEmpty() {
    // canRefresh is false here, so tapping the empty image does nothing, unlike the retryable
    // no-network image.
    showLoadFailed(R.drawable.discover_empty, false);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // super opens the detail screen; the article is read again here only to record the event, and
    // null rows are skipped.
    super.onItemClick(adapterView, view, position, id);
    Article article = (Article) adapterView.getItemAtPosition(position);
    if (article == null) {
      return;
    }
    // content_date is the article's ct rendered relative to the current time by TimeHelper.
    Analytics.onEvent(getActivity(), "exp_result_click_content",
        new StrPair("content_title", article.title),
        new StrPair("content_id", String.valueOf(article.id)),
        new StrPair("content_date", TimeHelper.getRelativeTime(article.ct, Calendar.getInstance())));

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The toolbar title comes from the title argument.
    String title = getArguments().getString("title");
    setToolBar(parent, title, R.drawable.back, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Analytics.onEvent(getActivity(), "exp_result_return");
        ViewUtil.hideKeyboard(view);
        finish();
      }
    });
  }
}

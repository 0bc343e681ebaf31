/*
 * Shows the user's avatar and name in a header above a paged grid of articles from
 * FavoritesApi.list. onCreateView builds the grid, attaches the header and requests the first page
 * of 10. Reaching the end calls onLoadMore, which asks for 10 more after the adapter's start
 * cursor and appends them. Each page's isEnd flag switches further loading off. Tapping the header
 * opens Profile for request 1909, which refreshes the header on return. Tapping an article opens
 * ArticleDetail for request 1913, which removes the article when the detail screen reports it as
 * no longer a favorite.
 */
package com.brineto.gift.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.brineto.gift.R;
import com.brineto.gift.adapter.FavoriteAdapter;
import com.brineto.gift.helper.GsonHelper;
import com.brineto.gift.model.Article;
import com.brineto.gift.netapi.FavoritesApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.reuse.ReusingActivity;
import com.brineto.gift.reuse.ReusingActivityHelper;
import com.brineto.gift.ui.ArticleDetail;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.UserUtil;
import com.brineto.gift.utils.ViewUtil;
import com.brineto.gift.widget.julyteaview.CircleImageView;
import com.brineto.gift.widget.julyteaview.LoadMoreGridView;

import java.util.List;

public class Mine extends BaseFragment implements LoadMoreGridView.OnLoadMoreListener, AdapterView.OnItemClickListener, ReusingActivity.onBackPressedCallback {
    /**
     * Holds the loaded articles and supplies the start cursor for paging; its indices are the ones
     * onItemClick sends to the detail screen.
     */
    private FavoriteAdapter adapter;
    private LoadMoreGridView gridView;
    private FavoritesApi favoritesApi;
    private CircleImageView avatar;
    private TextView name;
    private View parent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        favoritesApi = new FavoritesApi();
        parent = inflater.inflate(R.layout.mine, container, false);
        gridView = (LoadMoreGridView) parent.findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(this);
        // Loading starts enabled, and each response then sets it from isEnd, so a page without
        // that flag keeps loading enabled.
        gridView.setCanLoadMore(true);
        gridView.setOnLoadListener(this);
        adapter = new FavoriteAdapter(getActivity());
        // The header is attached here, before setAdapter is called below, and UserUtil fills in
        // its avatar and name.
        setHeader(inflater);
        gridView.setAdapter(adapter);
        // Fetches the first page only; later pages arrive through onLoadMore.
        getFavorites();
        return parent;
    }

    private void setHeader(LayoutInflater inflater) {
        //head
        View headerView = inflater.inflate(R.layout.mine_profile, null);
        gridView.addHeaderView(headerView);
        avatar = (CircleImageView) headerView.findViewById(R.id.avatar);
        name = (TextView) headerView.findViewById(R.id.name);
        UserUtil.setUserProfile(avatar, name);
        ViewUtil.setChildOnClickListener(headerView, new int[]{R.id.profile_layout}, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.onEvent(getActivity(), "pro_modify_information");
                startActivityForResult(ReusingActivityHelper.builder(getActivity()).setFragment(Profile.class, null).build(), 1909);
            }
        });
    }

    private void getFavorites() {
        // A cursor of -1 is used for the first page, and the result replaces what the adapter
        // held, unlike loadMore, which appends.
        favoritesApi.list(-1, 10, new BaseBrinetoListener() {
            @Override
            public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse response) {
                super.onRequestSucceed(request, response);
                JsonArray articles = response.data.getAsJsonObject().getAsJsonArray("articles").getAsJsonArray();
                List<Article> list = GsonHelper.fromJson(articles, new TypeToken<List<Article>>() {
                }.getType());
                // isEnd stays false unless the response has an isEnd member.
                boolean isEnd = false;
                if(response.data != null && response.data.getAsJsonObject() != null
                        && response.data.getAsJsonObject().get("isEnd") != null) isEnd = response.data.getAsJsonObject().get("isEnd").getAsBoolean();
                adapter.update(list);
                gridView.setCanLoadMore(!isEnd);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The adapter supplies the cursor to continue from, and the page size of 10 matches the
        // first request.
        loadMore(adapter.getStartCt(), 10);
    }

    private void loadMore(long ct, int len) {
        favoritesApi.list(ct, len, new BaseBrinetoListener() {
            @Override
            public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse response) {
                super.onRequestSucceed(request, response);
                JsonArray articles = response.data.getAsJsonObject().getAsJsonArray("articles").getAsJsonArray();
                List<Article> list = GsonHelper.fromJson(articles, new TypeToken<List<Article>>() {
                }.getType());
                boolean isEnd = false;
                if(response.data != null && response.data.getAsJsonObject() != null
                        && response.data.getAsJsonObject().get("isEnd") != null) isEnd = response.data.getAsJsonObject().get("isEnd").getAsBoolean();
                // Appends rather than replaces, so earlier pages stay in place.
                adapter.add(list);
                gridView.setCanLoadMore(!isEnd);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Back from Profile: avatar and name are reloaded whatever the result code.
            case 1909:
                UserUtil.setUserProfile(avatar, name);
                break;
            // Back from ArticleDetail: position is the adapter index sent in onItemClick. The
            // article is removed when isFav comes back false, and because a missing isFav extra
            // also reads as false, it is removed in that case too.
            case 1913:
                if (data != null && !data.getBooleanExtra("isFav", false))
                    adapter.removeArticle(data.getIntExtra("position", 0));
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar arrow goes through onBackPressed, so both ways out log the same event and
        // finish with RESULT_OK.
        setToolBar(parent, ResUtil.getString(R.string.mine), R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.hideKeyboard(v);
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        Analytics.onEvent(getActivity(), "pro_return");
        // Finishes with RESULT_OK and returns true, so the press counts as handled here.
        finish(Activity.RESULT_OK);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is ignored. Other positions map to adapter index position - 2; for example,
        // grid position 5 is adapter item 3, and that index is also sent as the position extra.
        if (position != 0) {
            Analytics.onEvent(getActivity(), "pro_content_entry");
            Article article = (Article) adapter.getItem(position - 2);
            Intent intent = new Intent(getActivity(), ArticleDetail.class);
            intent.putExtra("id", article.id);
            // The current favorite state and count go along, and the isFav value read back under
            // request 1913 decides removal.
            intent.putExtra("isFav", article.isFav);
            intent.putExtra("favCount", article.favCount);
            intent.putExtra("position", position - 2);
            intent.putExtra("from", 1);
            startActivityForResult(intent, 1913);
        }
    }
}

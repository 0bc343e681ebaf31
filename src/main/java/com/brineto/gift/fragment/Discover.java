/*
 * Discover tab that lists scenes and categories in a RecyclerView. On creation it fetches both
 * lists from DiscoverApi when online. It then replaces the cached Scene and Category tables with
 * the result and hands the lists to DiscoverAdapter. When offline it shows a toast and fills the
 * adapter from that cache instead. DISCOVER_TYPE supplies the int ordinal that DiscoverResult uses
 * to choose its search call.
 */
package com.brineto.gift.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brineto.gift.R;
import com.brineto.gift.adapter.DiscoverAdapter;
import com.brineto.gift.adapter.DividerListItemDecoration;
import com.brineto.gift.adapter.FullyLinearLayoutManager;
import com.brineto.gift.dao.Dao;
import com.brineto.gift.helper.GsonHelper;
import com.brineto.gift.model.Category;
import com.brineto.gift.model.Scene;
import com.brineto.gift.netapi.DiscoverApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.utils.SystemUtil;
import com.brineto.gift.utils.ToastUtil;

import java.util.List;

public class Discover extends BaseFragment {

  private DiscoverApi discoverApi;
  private DiscoverAdapter recycleAdapter;

  /**
   * Constant order is significant: valueOf(int) maps by ordinal, so 0 is CATEGORY, 1 is SCENE and
   * 2 is ROLE. Reordering the constants changes what the stored ints mean.
   */
  public enum DISCOVER_TYPE {
    CATEGORY, SCENE, ROLE;

    /**
     * Overloads the generated valueOf(String); an index outside 0..2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static DISCOVER_TYPE valueOf(int ordinal) {
      return values()[ordinal];
    }
  }

  /**
   * An empty Bundle is set so that getArguments() is non-null for this fragment.
   */
  public static Discover newInstance() {
    Discover fragment = new Discover();
    Bundle bundle = new Bundle();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View parent = inflater.inflate(R.layout.discover, container, false);
    RecyclerView recyclerView = (RecyclerView) parent.findViewById(R.id.recycler_view);
    recyclerView.setHasFixedSize(true);
    recyclerView.addItemDecoration(new DividerListItemDecoration(getActivity(), null, false, true));
    recyclerView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
    recycleAdapter = new DiscoverAdapter(getActivity(), recyclerView);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setAdapter(recycleAdapter);
    // The fetch starts inside onCreateView, so every recreation of the view triggers a new load.
    getDiscoverList();
    return parent;
  }

  private void getDiscoverList() {
    if (SystemUtil.isNetworkAvailable()) {
      loadData();
    } else {
      ToastUtil.toastError(this, R.string.no_network);
      loadDataFromDataBase();
    }
  }

  private void loadData() {
    if (discoverApi == null) {
      discoverApi = new DiscoverApi();
    }
    discoverApi.list(new BaseBrinetoListener() {
      @Override
      public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {
        super.onRequestSucceed(request, data);
        JsonObject resultObject = data.data.getAsJsonObject();
        JsonArray sceneArray = resultObject.getAsJsonArray("scene").getAsJsonArray();
        JsonArray categoryArray = resultObject.getAsJsonArray("category").getAsJsonArray();
        List<Scene> sceneList = GsonHelper.fromJson(sceneArray, new TypeToken<List<Scene>>() {
        }.getType());
        List<Category> categoryList = GsonHelper.fromJson(categoryArray, new TypeToken<List<Category>>() {
        }.getType());
        // If either list fails to parse, both the cache and the adapter keep their previous
        // contents.
        if (categoryList == null || sceneList == null) {
          return;
        }
        // Clearing before saving replaces the cache wholesale, so entries missing from the new
        // response do not remain for offline use.
        Dao.clear(Scene.class);
        Dao.clear(Category.class);
        Dao.save(sceneList);
        Dao.save(categoryList);
        recycleAdapter.setCategories(categoryList, sceneList);
      }
    });
  }

  private void loadDataFromDataBase() {
    List<Scene> sceneList = Dao.findAll(Scene.class);
    List<Category> categoryList = Dao.findAll(Category.class);
    // Both cached lists must be non-empty. Otherwise the adapter is left untouched and the screen
    // stays empty when nothing was cached.
    if (categoryList == null || categoryList.isEmpty() || sceneList == null || sceneList.isEmpty()) {
      return;
    }
    recycleAdapter.setCategories(categoryList, sceneList);
  }
}

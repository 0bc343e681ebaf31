/*
 * Shows the article list for one quick-pick role and scene, the last step of the quick-pick flow.
 * onCreateView reads the keyword and three names from the arguments, wires the load-more list to
 * the adapter, then initViews fills the header labels and calls onRefresh, whose requests go
 * through loadData. Taps on an article are logged with its title, id and relative date. Both the
 * toolbar arrow and the back key leave through onBackPressed with a slide-out-to-right animation.
 */
package com.brineto.gift.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brineto.gift.R;
import com.brineto.gift.adapter.ArticleAdapter;
import com.brineto.gift.helper.TimeHelper;
import com.brineto.gift.model.Article;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.netapi.SearchApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.reuse.ReusingActivity;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.ViewUtil;
import com.brineto.gift.widget.julyteaview.LoadMoreListView;

import java.util.Calendar;

public class QuickPickResult extends BaseResult implements ReusingActivity.onBackPressedCallback {

    /**
     * Header labels read from the arguments; they only fill views and never reach the search
     * request.
     */
    private String roleName, childName, sceneName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.quick_pick_result, container, false);

        listView = (LoadMoreListView) parent.findViewById(R.id.list_view);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(this);

        // The adapter is kept in a field and reused if it already exists, so a recreated view gets
        // back whatever items that adapter already holds.
        if (adapter == null) {
            adapter = new ArticleAdapter(getActivity());
        }
        listView.setAdapter(adapter);
        if (getArguments() != null) {
            keyword = getArguments().getString("keyword");
            roleName = getArguments().getString("roleName");
            childName = getArguments().getString("childName");
            sceneName = getArguments().getString("sceneName");
        }
        initViews();
        return parent;
    }

    private void initViews() {
        TextView roleNameView = (TextView) parent.findViewById(R.id.role_name);
        TextView childNameView = (TextView) parent.findViewById(R.id.child_name);
        TextView sceneNameView = (TextView) parent.findViewById(R.id.scene_name);

        roleNameView.setText(roleName);
        // With no child step, the scene name moves into the child slot and the scene label is
        // gone, so the row reads role then scene with no empty label between them; otherwise all
        // three labels show.
        if(TextUtils.isEmpty(childName)) {
            ViewUtil.goneView(sceneNameView,false);
            ViewUtil.showView(childNameView, false);
            childNameView.setText(sceneName);
        } else {
            ViewUtil.showView(childNameView, false);
            ViewUtil.showView(sceneNameView, false);
            childNameView.setText(childName);
            sceneNameView.setText(sceneName);
        }
        // Runs after the arguments are read, because loadData sends keyword, which is still null
        // before that.
        onRefresh();
    }

    @Override
    protected void loadData(long ct, int len, BaseBrinetoListener listener){
        if (searchApi == null) {
            searchApi = new SearchApi();
        }
        // keyword is the "id;sceneId" string built in QuickPickWithScene, so apart from ct and len
        // the query depends only on that one string; SearchApi is created once and then reused.
        searchApi.quick(keyword, ct, len, listener);
    }

    @Override
    protected void showEmpty() {
        showLoadFailed(R.drawable.quick_pick_empty, false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        super.onItemClick(adapterView, view, i, l);
        // The article is read from the adapter view at the tapped position, so the logged fields
        // match the row that was shown there.
        Article article = (Article) adapterView.getItemAtPosition(i);
        Analytics.onEvent(getActivity(), "quick_result_click_content", new StrPair("content_title", article.title), new StrPair("content_id", String.valueOf(article.id)),
                new StrPair("content_date", TimeHelper.getRelativeTime(article.ct, Calendar.getInstance())));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar title is the scene name, the most specific label in this flow.
        String title = getArguments().getString("sceneName");
        setToolBar(parent, title, R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.hideKeyboard(v);
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        Analytics.onEvent(getActivity(), "quick_result_return");
        finish();
        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        return true;
    }
}

/*
 * Third step of the quick pick: shows a three-column grid of scenes for a role, or for one child
 * of a role, and opens QuickPickResult for the tapped scene. The arguments supply the id, the
 * scene list, the child name and the role name. initViews fills the header and hands the list to
 * the grid adapter. onItemClick turns the chosen scene into a search keyword and forwards all
 * three names, so the result screen can show the full path. A back move, from the toolbar or the
 * key, logs which step the user returns to.
 */
package com.brineto.gift.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brineto.gift.R;
import com.brineto.gift.adapter.FullyGridLayoutManager;
import com.brineto.gift.adapter.QuickPickWithSceneRecyclerGridAdapter;
import com.brineto.gift.model.Scene;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.reuse.ReusingActivity;
import com.brineto.gift.reuse.ReusingActivityHelper;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.ViewUtil;

import java.util.List;

public class QuickPickWithScene extends BaseFragment implements ReusingActivity.onBackPressedCallback,
        QuickPickWithSceneRecyclerGridAdapter.OnItemClickListener {

    private View parent;
    /**
     * Id of the role or child that the scenes belong to; Bundle.getLong gives 0 when the argument
     * is absent, and that 0 would then start the keyword.
     */
    private long id;
    private String childName, roleName;

    private QuickPickWithSceneRecyclerGridAdapter adapter;
    private List<Scene> sceneList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.quick_pick_scene, container, false);

        RecyclerView recyclerView = (RecyclerView) parent.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // FullyGridLayoutManager with a span of 3 lays the scenes out three per row.
        recyclerView.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        adapter = new QuickPickWithSceneRecyclerGridAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        if (getArguments() != null) {
            id = getArguments().getLong("id");
            sceneList = getArguments().getParcelableArrayList("scene");
            childName = getArguments().getString("childName");
            roleName = getArguments().getString("roleName");
        }
        initViews();
        return parent;
    }

    private void initViews() {
        TextView childNameView = (TextView) parent.findViewById(R.id.child_name);
        TextView roleNameView = (TextView) parent.findViewById(R.id.role_name);
        TextView sceneNameView = (TextView) parent.findViewById(R.id.scene_name);

        // An empty childName means this step was reached without a child choice, so only the role
        // label shows; the scene label is gone in both branches because no scene has been picked
        // yet.
        if(TextUtils.isEmpty(childName)) {
            ViewUtil.goneView(childNameView, false);
            ViewUtil.goneView(sceneNameView,false);
            roleNameView.setText(roleName);
        } else {
            ViewUtil.showView(childNameView, false);
            ViewUtil.goneView(sceneNameView,false);
            roleNameView.setText(roleName);
            childNameView.setText(childName);
        }
        adapter.updateList(sceneList);
    }


    @Override
    public void onItemClick(View view, int position) {
        // position indexes sceneList, the same list handed to the adapter in initViews, so the two
        // must hold the same entries in the same order.
        Scene scene = sceneList.get(position);
        Analytics.onEvent(getActivity(), "quick_pick_scene",new StrPair("scene_name",scene.name));
        Bundle args = new Bundle();
        // The keyword is id, a semicolon, then sceneId: id 12 and sceneId 5 give "12;5", which
        // QuickPickResult passes unchanged to SearchApi.quick.
        args.putString("keyword",id+";"+scene.sceneId);
        args.putString("roleName", roleName);
        args.putString("childName", childName);
        args.putString("sceneName", scene.name);
        startActivity( ReusingActivityHelper
                .builder(this)
                .setFragment(QuickPickResult.class, args)
                .build());
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title mirrors the header: the child name when there is one, otherwise the role name.
        String title =( TextUtils.isEmpty(getArguments().getString("childName")))? getArguments().getString("roleName") :
                getArguments().getString("childName");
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
        // "3to1" marks a return straight to the first step when there was no child step; "3to2"
        // marks a return to the child step.
        if(TextUtils.isEmpty(childName)) {
            Analytics.onEvent(getActivity(), "quick_pick_return",new StrPair("type","3to1"));
        } else {
            Analytics.onEvent(getActivity(), "quick_pick_return",new StrPair("type","3to2"));
        }
        finish();
        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        return true;
    }

}

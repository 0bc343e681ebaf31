/*
 * Shows a three-column grid of roles and opens a follow-up screen for the tapped role. With a
 * network connection, loadData fetches the roles, shows them and replaces the Dao copy. Without
 * one, the fragment warns the user and shows whatever the Dao holds. The roles field is updated
 * together with the adapter, and onItemClick indexes it with the tapped position.
 */
package com.brineto.gift.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.brineto.gift.R;
import com.brineto.gift.adapter.FullyGridLayoutManager;
import com.brineto.gift.adapter.QuickPickRecyclerGridAdapter;
import com.brineto.gift.dao.Dao;
import com.brineto.gift.helper.GsonHelper;
import com.brineto.gift.model.Role;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.netapi.DiscoverApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.reuse.ReusingActivityHelper;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.SystemUtil;
import com.brineto.gift.utils.ToastUtil;

import java.util.List;

public class QuickPick extends BaseFragment implements QuickPickRecyclerGridAdapter.OnItemClickListener {
    private DiscoverApi discoverApi;
    private QuickPickRecyclerGridAdapter adapter;
    /**
     * Assigned by both load paths, and grid positions index into it; clicks are ignored while it
     * is null or empty.
     */
    private List<Role> roles;

    public static QuickPick newInstance() {
        QuickPick fragment = new QuickPick();
        Bundle args = new Bundle();
        // The arguments bundle is empty, and nothing in this class reads it.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.quick_pick, container, false);
        RecyclerView recyclerView = (RecyclerView) parent.findViewById(R.id.recycler_view);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // relaying itself out.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        adapter = new QuickPickRecyclerGridAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        getQuickPickData();
        return parent;
    }

    private void getQuickPickData() {
        if (SystemUtil.isNetworkAvailable()) loadData();
        else {
            ToastUtil.toastError(this, R.string.no_network);
            // Offline fallback: shows the roles saved by an earlier successful fetch, if there are
            // any.
            loadDataFromDataBase();
        }
    }

    private void loadData() {
        if (discoverApi == null) discoverApi = new DiscoverApi();
        discoverApi.quick(new BaseBrinetoListener() {
            @Override
            public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {
                super.onRequestSucceed(request, data);
                roles = GsonHelper.fromJson(data.data, new TypeToken<List<Role>>() {
                }.getType());
                // A null or empty reply leaves both the grid and the saved roles as they were.
                if (roles != null && !roles.isEmpty()) {
                    adapter.updateList(roles);
                    // Clearing before saving makes the stored copy hold only this reply, not a
                    // merge with older roles.
                    Dao.clear(Role.class);
                    Dao.save(roles);
                }
            }
        });
    }

    private void loadDataFromDataBase() {
        roles = Dao.findAll(Role.class);
        if (roles != null && !roles.isEmpty()) adapter.updateList(roles);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (roles != null && !roles.isEmpty()) {
            Role role = roles.get(position);
            Analytics.onEvent(getActivity(), "quick_pick_role", new StrPair("role_name", role.roleName));
            Bundle args = new Bundle();
            args.putString("roleName", role.roleName);
            // A role with children opens QuickPickWithChild with the child list; otherwise
            // QuickPickWithScene gets the role id and its scenes. Both screens receive roleName.
            if (role.child != null && !role.child.isEmpty()) {
                args.putParcelableArrayList("child", role.child);
                startActivity(ReusingActivityHelper.builder(this).setFragment(QuickPickWithChild.class, args).build());
            } else {
                args.putLong("id", role.roleId);
                args.putParcelableArrayList("scene", role.scene);
                startActivity(ReusingActivityHelper.builder(this).setFragment(QuickPickWithScene.class, args).build());
            }
            // Called right after startActivity so the slide animation applies to that transition.
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
}

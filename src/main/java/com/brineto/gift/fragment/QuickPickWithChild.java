/*
 * Second step of the quick pick: shows the two children of a chosen role, each with a name and a
 * picture, and opens the scene step for the one tapped. The arguments supply the role name and a
 * parcelable child list. initViews binds entry 0 to the women views and entry 1 to the man views,
 * and onClick maps those buttons back to the same indexes. toScene logs the choice and passes the
 * child's id, name and scene list, plus the role name, on to QuickPickWithScene.
 */
package com.brineto.gift.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineto.gift.R;
import com.brineto.gift.helper.ImageHelper;
import com.brineto.gift.model.Child;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.reuse.ReusingActivity;
import com.brineto.gift.reuse.ReusingActivityHelper;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.ViewUtil;

import java.util.List;

public class QuickPickWithChild extends BaseFragment implements ReusingActivity.onBackPressedCallback {

    private View parent;
    private List<Child> childList;
    private String roleName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.quick_pick_child, container, false);
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.women, R.id.man}, this);
        if (getArguments() != null) {
            childList = getArguments().getParcelableArrayList("child");
            roleName = getArguments().getString("roleName");
        }
        initViews();
        return parent;
    }

    private void initViews() {
        // Without a child list the labels and pictures stay as inflated; with one, the list must
        // hold at least two entries, because indexes 0 and 1 are read unconditionally.
        if(childList != null) {
            TextView roleNameView = (TextView) parent.findViewById(R.id.role_name);
            TextView womenText = (TextView) parent.findViewById(R.id.text_women);
            TextView manText = (TextView) parent.findViewById(R.id.text_man);

            ImageView women = (ImageView) parent.findViewById(R.id.image_women);
            ImageView man = (ImageView) parent.findViewById(R.id.image_man);


            roleNameView.setText(roleName);
            womenText.setText(childList.get(0).roleName);
            manText.setText(childList.get(1).roleName);
            ImageHelper.requestImage(women, childList.get(0).roleImage);
            ImageHelper.requestImage(man, childList.get(1).roleImage);

        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two buttons fall through to BaseFragment's onClick.
        switch (v.getId()){
            case R.id.women:
                toScene(0);
                break;
            case R.id.man:
                toScene(1);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void toScene(int position){
        // position is one of the fixed indexes bound in initViews, 0 for women and 1 for man, so
        // the gender value logged is that child's roleId.
        Child child = childList.get(position);
        Analytics.onEvent(getActivity(), "quick_pick_gender", new StrPair("gender",String.valueOf(child.roleId)));
        Bundle args = new Bundle();
        // roleId travels as "id" and becomes the first half of the search keyword built in
        // QuickPickWithScene.
        args.putLong("id",child.roleId);
        args.putString("childName",child.roleName);
        args.putString("roleName",roleName);
        args.putParcelableArrayList("scene", child.scene);
        startActivity( ReusingActivityHelper
                .builder(this)
                .setFragment(QuickPickWithScene.class, args)
                .build());
        // This slide-in-from-right pairs with the slide-out-to-right in each onBackPressed, so
        // forward and back moves animate in opposite directions.
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title = getArguments().getString("roleName");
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
        // "2to1" tags a return from this second step to the first.
        Analytics.onEvent(getActivity(), "quick_pick_return",new StrPair("type","2to1"));
        finish();
        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        return true;
    }
}

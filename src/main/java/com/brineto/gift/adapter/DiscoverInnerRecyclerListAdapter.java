/*
 * Lists a category's subcategories as text rows inside a discover card. Each tap opens
 * DiscoverResult with the category type, the subcategory name, and a keyword that joins the parent
 * and child ids. The parent DiscoverAdapter calls update on every bind, which replaces both the
 * rows and the parent category id.
 */
package com.brineto.gift.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brineto.gift.R;
import com.brineto.gift.fragment.Discover;
import com.brineto.gift.fragment.DiscoverResult;
import com.brineto.gift.model.Category;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.reuse.ReusingActivityHelper;
import com.brineto.gift.utils.Analytics;

import java.util.List;

public class DiscoverInnerRecyclerListAdapter extends RecyclerView.Adapter<DiscoverInnerRecyclerListAdapter.DiscoverInnerRecyclerListViewHolder> {

    private List<Category.Subcategories> sCategory;

    /**
     * Parent category id, read when a row is tapped, not when it is bound. A later update
     * therefore changes the keyword for taps on rows already on screen.
     */
    private long categoryId;

    @Override
    public DiscoverInnerRecyclerListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DiscoverInnerRecyclerListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_inner_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DiscoverInnerRecyclerListViewHolder holder, final int position) {

        // Assumes sCategory is set, because getItemCount reports 0 items while it is null.
        final Category.Subcategories subcategory = sCategory.get(position);
        holder.textView.setText(subcategory.categoryName);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(v.getContext(), "exp_click_subcategory", new StrPair("category_name", subcategory.categoryName));

                Bundle bundle = new Bundle();
                // The type is sent as an enum ordinal, so the receiver's mapping depends on
                // DISCOVER_TYPE's declaration order.
                bundle.putInt("type", Discover.DISCOVER_TYPE.CATEGORY.ordinal());
                bundle.putString("title", subcategory.categoryName);
                // The keyword is "parentId;subcategoryId", for example category 3 and subcategory
                // 7 give "3;7".
                bundle.putString("keyword", String.valueOf(categoryId) + ";" + subcategory.categoryId);
                v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(DiscoverResult.class, bundle).build());
            }
        });

    }

    /**
     * The id and the list are replaced together before one refresh, so the rows and the id they
     * use always come from the same update.
     */
    public void update(List<Category.Subcategories> sCategory, long categoryId) {
        this.categoryId = categoryId;
        this.sCategory = sCategory;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sCategory == null ? 0 : sCategory.size();
    }

    public static class DiscoverInnerRecyclerListViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public DiscoverInnerRecyclerListViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.text);
        }
    }
}

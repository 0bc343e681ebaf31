/*
 * Drives the discover RecyclerView as a single search header, then one expandable card per
 * category, then a bottom grid of scenes. Content positions are offset by one for the header, so
 * position p shows categories.get(p - 1). Each category card holds its own inner list adapter of
 * subcategories, and the bottom holder holds a two-column grid adapter. Binding pushes data into
 * those inner adapters. Tapping a card toggles expandedPosition, which allows at most one expanded
 * card. It then refreshes everything and scrolls to that card.
 */
package com.brineto.gift.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineto.gift.R;
import com.brineto.gift.fragment.Search;
import com.brineto.gift.helper.ImageHelper;
import com.brineto.gift.model.Category;
import com.brineto.gift.model.Scene;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.reuse.ReusingActivityHelper;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.ViewUtil;

import java.util.List;

public class DiscoverAdapter extends BaseMultipleItemAdapter {
    private RecyclerView recyclerView;
    private List<Category> categories;
    private List<Scene> scenes;

    /**
     * Adapter position of the one expanded card, including the header offset, or -1 when every
     * card is collapsed.
     */
    private int expandedPosition = -1;

    public DiscoverAdapter(Context context, RecyclerView recyclerView) {
        super(context);
        this.recyclerView = recyclerView;

        // One header row and one bottom row surround the category rows.
        mHeaderCount = 1;
        mBottomCount = 1;
    }

    /**
     * Categories and scenes are replaced together, and a single full refresh redraws the cards and
     * the bottom grid.
     */
    public void setCategories(List<Category> categories, List<Scene> scenes) {
        this.categories = categories;
        this.scenes = scenes;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderView(ViewGroup parent) {
        return new HeaderViewHolder(mLayoutInflater.inflate(R.layout
                .item_search, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent) {
        return new ContentViewHolder(mLayoutInflater.inflate(R.layout.item_card,
                parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateBottomView(ViewGroup parent) {
        return new BottomViewHolder(mLayoutInflater.inflate(R.layout
                .item_gridview, parent, false));
    }

    @Override
    public int getContentItemCount() {
        if (categories == null) {
            return 0;
        } else {
            return categories.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ContentViewHolder) {
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            final Category category = categories.get(position - 1);
            ImageHelper.requestImage(contentViewHolder.imageView, category.image);
            contentViewHolder.textView.setText(category.name);

            // Both branches are needed because holders are recycled. Without the hide branch, a
            // view reused from an expanded card would stay open at another position.
            if (expandedPosition == position) {
                ViewUtil.showView(contentViewHolder.recyclerView, false);
                ViewUtil.showView(contentViewHolder.lineTop, false);
                ViewUtil.showView(contentViewHolder.lineBottom, false);
            } else {
                ViewUtil.goneView(contentViewHolder.recyclerView, false);
                ViewUtil.goneView(contentViewHolder.lineTop, false);
                ViewUtil.goneView(contentViewHolder.lineBottom, false);
            }

            // The holder constructor always installs this adapter, so the cast holds. The null
            // check only guards a holder whose adapter was removed.
            DiscoverInnerRecyclerListAdapter adapter = (DiscoverInnerRecyclerListAdapter) contentViewHolder.recyclerView.getAdapter();

            if (adapter != null) {
                adapter.update(category.sCategory, category.categoryId);
            }

            // The listener captures this bind's position. Because every toggle calls
            // notifyDataSetChanged, all cards are rebound and their captured positions stay
            // current. For example, with card 3 expanded, tapping 3 sets -1, and tapping 2 sets 2,
            // which collapses 3.
            contentViewHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.onEvent(v.getContext(), "exp_click_category", new StrPair("category_name", category.name));

                    if (expandedPosition == position) {
                        expandedPosition = -1;
                    } else {
                        expandedPosition = position;
                    }

                    notifyDataSetChanged();

                    // Scrolls the tapped card into view after the refresh. No RecyclerView.State
                    // is passed.
                    recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, position);
                }
            });

        } else if (holder instanceof BottomViewHolder) {
            BottomViewHolder bottomViewHolder = (BottomViewHolder) holder;
            // Every bind hands the current scenes list to the grid, so a setCategories call also
            // refreshes the grid.
            DiscoverInnerRecyclerGridAdapter adapter = (DiscoverInnerRecyclerGridAdapter) bottomViewHolder.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.update(scenes);
            }
        }
    }

    /**
     * ViewHolder 数据与显示绑定
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public ImageView imageView;

        public View lineTop, lineBottom;

        public RecyclerView recyclerView;

        public FrameLayout card;

        ContentViewHolder(View itemView) {
            super(itemView);

            lineTop = itemView.findViewById(R.id.line_top);
            lineBottom = itemView.findViewById(R.id.line_bottom);

            card = (FrameLayout) itemView.findViewById(R.id.card);
            textView = (TextView) itemView.findViewById(R.id.txt);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            // Each category card owns a nested list whose adapter is created once here and
            // refilled on every bind.
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_inner);
            recyclerView.setHasFixedSize(true);

            FullyLinearLayoutManager manager = new FullyLinearLayoutManager(itemView.getContext());
            recyclerView.setLayoutManager(manager);

            DiscoverInnerRecyclerListAdapter adapter = new DiscoverInnerRecyclerListAdapter();
            recyclerView.setAdapter(adapter);

        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public View search;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            search = itemView.findViewById(R.id.search);

            // Opens the Search fragment through the reusing-activity builder with no arguments,
            // after logging the search event.
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.onEvent(v.getContext(), "exp_click_search");
                    v.getContext().startActivity(ReusingActivityHelper
                            .builder(v.getContext()).setFragment(Search.class, null).build());
                }
            });


        }
    }

    public static class BottomViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView recyclerView;

        BottomViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            // Scenes are laid out two per row with grid dividers, inside a layout manager set up
            // once per holder.
            FullyGridLayoutManager manager = new FullyGridLayoutManager(itemView.getContext(), 2);
            recyclerView.setLayoutManager(manager);
            recyclerView.addItemDecoration(new DividerGridItemDecoration(itemView.getContext()));

            DiscoverInnerRecyclerGridAdapter adapter = new DiscoverInnerRecyclerGridAdapter(itemView.getContext());
            recyclerView.setAdapter(adapter);
        }
    }
}

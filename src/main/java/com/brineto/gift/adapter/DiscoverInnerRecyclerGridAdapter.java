/*
 * Shows discover scenes as image-and-name grid cells. update swaps the list and refreshes, and a
 * null list shows nothing. Tapping a cell's image logs an analytics event. It then opens
 * DiscoverResult with a bundle that holds the scene type, the scene name as title, and the scene
 * id as keyword.
 */
package com.brineto.gift.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineto.gift.R;
import com.brineto.gift.fragment.Discover;
import com.brineto.gift.fragment.DiscoverResult;
import com.brineto.gift.helper.ImageHelper;
import com.brineto.gift.model.Scene;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.reuse.ReusingActivityHelper;
import com.brineto.gift.utils.Analytics;

import java.util.List;

public class DiscoverInnerRecyclerGridAdapter extends RecyclerView
        .Adapter<DiscoverInnerRecyclerGridAdapter.DiscoverInnerRecyclerGridViewHolder> {

    private LayoutInflater layoutInflater;
    private List<Scene> scenes;

    public DiscoverInnerRecyclerGridAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list as given and redraws all cells.
     */
    public void update(List<Scene> scenes) {
        this.scenes = scenes;
        notifyDataSetChanged();
    }

    @Override
    public DiscoverInnerRecyclerGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DiscoverInnerRecyclerGridViewHolder(layoutInflater.inflate(R.layout.discover_inner_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DiscoverInnerRecyclerGridViewHolder holder, int position) {
        // Assumes scenes is set, because getItemCount reports 0 items while it is null.
        final Scene scene = scenes.get(position);
        holder.textView.setText(scene.name);
        ImageHelper.requestImage(holder.imageView, scene.image);

        // Only the image is clickable, so tapping the name text starts nothing.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(v.getContext(), "exp_click_scene", new StrPair("category_name", scene.name));

                Bundle bundle = new Bundle();
                // The type is sent as an enum ordinal. The receiver has to map the number back to
                // DISCOVER_TYPE, so reordering that enum changes what is read.
                bundle.putInt("type", Discover.DISCOVER_TYPE.SCENE.ordinal());
                bundle.putString("title", scene.name);
                // The keyword is just the scene id as text, for example sceneId 12 gives "12".
                bundle.putString("keyword", String.valueOf(scene.sceneId));
                v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(DiscoverResult.class, bundle).build());
            }
        });

    }

    @Override
    public int getItemCount() {
        return scenes == null ? 0 : scenes.size();
    }

    public static class DiscoverInnerRecyclerGridViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public ImageView imageView;

        public DiscoverInnerRecyclerGridViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}

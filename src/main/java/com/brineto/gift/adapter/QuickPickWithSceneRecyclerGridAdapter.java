/*
 * The same list and click flow as the role grid, but over scenes. It reuses
 * QuickPickRecyclerGridAdapter.ViewHolder and the quick_pick_item layout, and binding sets each
 * scene's name and asks ImageHelper for its image, with a default drawable.
 */
package com.brineto.gift.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brineto.gift.R;
import com.brineto.gift.helper.ImageHelper;
import com.brineto.gift.model.Scene;

import java.util.List;

/**
 * Grid of the scenes of a role or child: picture and name of each, in the role grid's cells.
 */
public class QuickPickWithSceneRecyclerGridAdapter extends RecyclerView.Adapter<QuickPickRecyclerGridAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private LayoutInflater layoutInflater;

    private List<Scene> scenes;

    private OnItemClickListener onItemClickListener;

    public QuickPickWithSceneRecyclerGridAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void updateList(List<Scene> scenes) {
        this.scenes = scenes;
        notifyDataSetChanged();
    }

    @Override
    public QuickPickRecyclerGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuickPickRecyclerGridAdapter.ViewHolder(layoutInflater.inflate(R.layout.quick_pick_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final QuickPickRecyclerGridAdapter.ViewHolder holder, int position) {
        Scene scene = scenes.get(position);
        holder.textView.setText(scene.name);
        // The image is requested on every bind, so a recycled cell asks for this scene's picture,
        // with image_def passed as the default.
        ImageHelper.requestImage(holder.imageView, scene.image, R.drawable.image_def);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time, so it follows moves after binding. While
                    // a removal is pending it can be RecyclerView.NO_POSITION, which is passed on
                    // unchanged.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null scene list, before the first updateList, shows an empty grid.
        return scenes == null ? 0 : scenes.size();
    }
}

/*
 * A RecyclerView adapter over a role list set by updateList. Each bind writes the role name,
 * passes the cell's image view to ViewUtil.goneView, and sets a click listener that reports the
 * holder's current adapter position. Its ViewHolder is shared with the scene grid adapter, which
 * fills the same image view with a picture.
 */
package com.brineto.gift.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineto.gift.R;
import com.brineto.gift.model.Role;
import com.brineto.gift.utils.ViewUtil;

import java.util.List;

/**
 * Grid of roles for Quick pick; a role has no picture, so each cell shows its name.
 */
public class QuickPickRecyclerGridAdapter extends RecyclerView.Adapter<QuickPickRecyclerGridAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private LayoutInflater layoutInflater;

    private List<Role> roles;

    private OnItemClickListener onItemClickListener;

    public QuickPickRecyclerGridAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void updateList(List<Role> roles) {
        this.roles = roles;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.quick_pick_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.textView.setText(roles.get(position).roleName);
        // The shared layout has an image slot; since a role has no picture, roles pass the slot to
        // ViewUtil instead of loading an image.
        ViewUtil.goneView(holder.imageView, false);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time rather than captured at bind time, so a
                    // row that has moved still reports where it is. The listener field is also
                    // read on each click, so a listener set after binding still gets the clicks.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Before the first updateList the grid is empty instead of failing.
        return roles == null ? 0 : roles.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder; the scene adapter relies on the same two
            // ids in the shared layout.
            textView = (TextView) itemView.findViewById(R.id.text);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}

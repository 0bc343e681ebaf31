/*
 * Lists local image folders, each with its name, an image count, a thumbnail of its first image,
 * and a check mark on the selected folder. Rows reuse a ViewHolder stored in the view tag.
 * Thumbnails come from LocalImageLoader, shown at once when loadImage returns a bitmap, or after a
 * callback that still matches the row's tag. As its own item click listener, the adapter records
 * the tapped position as currentGroup and redraws to move the check mark.
 */
package com.brineto.gift.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brineto.gift.R;
import com.brineto.gift.image.LocalImageLoader;
import com.brineto.gift.image.MeasureImageView;
import com.brineto.gift.model.ImageGroup;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.ViewUtil;

import java.util.List;

/**
 * 图片分组的Adpter
 */
public class ImageGroupAdapter extends BaseAdapter implements AdapterView
        .OnItemClickListener {

    private List<ImageGroup> imageGroups;

    /**
     * Defaults to 0, so the first group shows as checked before any click.
     */
    private int currentGroup;

    private LayoutInflater inflater;

    /**
     * 构造函数
     *
     * @param imageGroups 分组数据
     */
    public ImageGroupAdapter(LayoutInflater inflater, List<ImageGroup>
            imageGroups) {
        this.imageGroups = imageGroups;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        // A null list shows no rows, but getItem and getView still expect a list when rows exist.
        return null == imageGroups ? 0 : imageGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return imageGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only once, then reused through the holder kept in the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the item root's layout parameters are not applied from a
            // parent.
            convertView = inflater.inflate(R.layout.item_imagegrop, null);
            holder.groupName = (TextView) convertView.findViewById(R.id
                    .group_name);
            holder.imgCount = (TextView) convertView.findViewById(R.id
                    .img_count);
            holder.img = (MeasureImageView) convertView.findViewById(R.id
                    .list_item_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageGroup imageGroup = imageGroups.get(position);
        holder.groupName.setText(imageGroup.getDirName());
        // Fills the count into the grop_img_count string resource.
        holder.imgCount.setText(ResUtil.getString(R.string.grop_img_count,
                imageGroup.getImageCount()));

        // The row remembers whose image it waits for, so a late callback for a recycled row is
        // dropped. An image is requested only when the group has a first image path.
        holder.img.setTag(imageGroup.getFirstImgPath());
        if (!TextUtils.isEmpty(imageGroup.getFirstImgPath())) {
            String path = imageGroup.getFirstImgPath();
            // The loader is given the view's getPoint value together with the path.
            Bitmap bitmap = LocalImageLoader.getInstance().loadImage(path,
                    holder.img
                            .getPoint(), new LocalImageLoader.ImageCallBack
                            () {

                        @Override
                        public void onImageLoaded(Bitmap bitmap, String path) {
                            if (bitmap != null && path.equals(holder.img.getTag())) {
                                holder.img.setImageBitmap(bitmap);
                            }
                        }
                    });

            // A bitmap returned directly is shown right away. Otherwise the default image stays
            // until the callback supplies one.
            if (bitmap != null) {
                holder.img.setImageBitmap(bitmap);
            } else {
                holder.img.setImageResource(R.drawable.image_def);
            }
        } else {
            holder.img.setImageResource(R.drawable.image_def);
        }

        // Both branches are needed so that a recycled row drops a check mark left from another
        // position.
        if (position == currentGroup) {
            ViewUtil.showView(convertView.findViewById(R.id.check), false);
        } else {
            ViewUtil.goneView(convertView.findViewById(R.id.check), false);
        }

        return convertView;
    }

    /**
     * Takes effect only when set as the list's item click listener. Any tap makes that position
     * the one shown as checked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        currentGroup = position;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public TextView groupName;

        public TextView imgCount;

        public MeasureImageView img;
    }
}

/*
 * Hands out two view kinds: a camera cell at position 0 when hasTakePhoto is set, and image cells
 * elsewhere, which shift back by one to index paths. Each image cell asks LocalImageLoader for its
 * bitmap at the view's size. A bitmap that is ready now shows at once; otherwise the default
 * drawable shows, and the callback later finds the cell through its path tag in gridView.
 * setHasTakePhoto and updateImage both redraw the grid.
 */
package com.brineto.gift.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brineto.gift.R;
import com.brineto.gift.image.LocalImageLoader;
import com.brineto.gift.image.MeasureImageView;

import java.util.List;

/**
 * The grid of local images to pick from. With setHasTakePhoto(true) the first cell is the camera
 * cell and image i shows in cell i + 1; getItem(i) is always the path of image i.
 */
public class ImageListAdapter extends BaseAdapter {

    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_IMAGE = 1;

    private LayoutInflater inflater;

    private List<String> paths;

    private GridView gridView;

    private boolean hasTakePhoto;

    public ImageListAdapter(Context context, List<String> paths, GridView gridView) {
        this.inflater = LayoutInflater.from(context);
        this.paths = paths;
        this.gridView = gridView;
    }

    public void setHasTakePhoto(boolean hasTakePhoto) {
        this.hasTakePhoto = hasTakePhoto;
        notifyDataSetChanged();
    }

    public void updateImage(List<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null path list counts as empty, so with the camera cell on, the grid shows only that
        // cell.
        int count = paths == null ? 0 : paths.size();
        return hasTakePhoto ? count + 1 : count;
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two kinds, so the grid's recycler keeps camera views and image views in separate pools.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return hasTakePhoto && position == 0 ? TYPE_CAMERA : TYPE_IMAGE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.image_list_item, parent, false);
        }
        final MeasureImageView imageView = (MeasureImageView) convertView.findViewById(R.id.image);
        if (getItemViewType(position) == TYPE_CAMERA) {
            // Clearing the tag stops a late image callback, which looks cells up by path, from
            // drawing onto a recycled view that has become the camera cell.
            imageView.setTag(null);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(android.R.drawable.ic_menu_camera);
            return convertView;
        }
        // Example: with the camera cell on, position 3 shows paths.get(2).
        String path = paths.get(hasTakePhoto ? position - 1 : position);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The tag lets a late callback find the cell still showing its path; a recycled cell has
        // another tag by then.
        imageView.setTag(path);
        Bitmap bitmap = LocalImageLoader.getInstance().loadImage(path, imageView.getPoint(),
                new LocalImageLoader.ImageCallBack() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap, String path) {
                        // Searches the grid for the view tagged with this path. If the cell has
                        // been recycled for another path or has left the grid, nothing matches and
                        // the bitmap is dropped.
                        View view = gridView.findViewWithTag(path);
                        if (bitmap != null && view instanceof ImageView) {
                            ((ImageView) view).setImageBitmap(bitmap);
                        }
                    }
                });
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // The default drawable covers the cell until the callback arrives, and it replaces a
            // recycled cell's previous image.
            imageView.setImageResource(R.drawable.image_def);
        }
        return convertView;
    }
}

package com.brineto.gift.helper;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brineto.gift.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows network ("http://") and local ("file://") images through Universal Image Loader, with the
 * memory and disk caches App sets up.
 */
public class ImageHelper {

    public static void requestImage(ImageView imageView, String url) {
        requestImage(imageView, url, R.drawable.image_def);
    }

    /** Shows defaultRes while loading, and in place of a missing or failed image. */
    public static void requestImage(ImageView imageView, String url, int defaultRes) {
        ImageLoader.getInstance().displayImage(url, imageView, options(defaultRes).build());
    }

    /**
     * For a new ImageView that has no size yet: it fills the parent's width and, once the image
     * has loaded, takes the height that keeps the image's proportions.
     */
    public static void requestImageSize(ImageView imageView, String url) {
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage(url, imageView, options(R.drawable.image_def).build(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        int width = view.getWidth();
                        if (loadedImage == null || loadedImage.getWidth() == 0 || width == 0) {
                            // Not laid out yet: adjustViewBounds gives the height on the next layout.
                            return;
                        }
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        params.height = width * loadedImage.getHeight() / loadedImage.getWidth();
                        view.setLayoutParams(params);
                    }
                });
    }

    /** Shows a drawable, cancelling any image still loading into the view. */
    public static void setImageResource(ImageView imageView, int resId) {
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        imageView.setImageResource(resId);
    }

    private static DisplayImageOptions.Builder options(int defaultRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }
}

/*
 * ViewPager pages in which each page is a new ImageView added to the container and returned as the
 * page's key. isViewFromObject matches that key by identity, and destroyItem removes the same
 * view.
 */
package com.brineto.gift.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brineto.gift.helper.ImageHelper;

/**
 * Pages of full-size images, one per url.
 */
public class ImageViewAdapter extends PagerAdapter {

    private Context context;

    private String[] imgs;

    public ImageViewAdapter(Context context, String[] imgs) {
        this.context = context;
        this.imgs = imgs;
    }

    @Override
    public int getCount() {
        return imgs.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Each page is built new rather than reused, so every instantiation starts a fresh image
        // request for its url.
        ImageHelper.requestImage(imageView, imgs[position]);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

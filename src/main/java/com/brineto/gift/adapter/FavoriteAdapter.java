/*
 * Keeps a private list of articles that update replaces and add extends, and calls
 * notifyDataSetChanged after each change so the grid redraws. Paging reads getStartCt to learn
 * where the loaded list ends, and removeArticle drops one entry in place. getView reuses rows
 * through a holder stored in the row's tag and asks ImageHelper for each cover, with a default
 * drawable.
 */
package com.brineto.gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineto.gift.R;
import com.brineto.gift.helper.ImageHelper;
import com.brineto.gift.model.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite articles of the Mine grid: cover and title of each.
 */
public class FavoriteAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<Article> articles = new ArrayList<>();

    public FavoriteAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void update(List<Article> articles) {
        // Copies the list so later changes to the caller's list don't reach the adapter; add then
        // appends to this copy.
        this.articles = new ArrayList<>(articles);
        notifyDataSetChanged();
    }

    public void add(List<Article> articles) {
        this.articles.addAll(articles);
        notifyDataSetChanged();
    }

    /**
     * The ct of the last article, from which the next page continues; Long.MAX_VALUE when empty.
     */
    public long getStartCt() {
        if (articles.isEmpty()) {
            // With no articles loaded, the start is the largest long, above any ct.
            return Long.MAX_VALUE;
        }
        return articles.get(articles.size() - 1).ct;
    }

    public void removeArticle(int position) {
        // Out-of-range positions are ignored rather than throwing, and nothing is redrawn for
        // them.
        if (position >= 0 && position < articles.size()) {
            articles.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.favorite_item, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.cover);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            // The holder rides on the row's tag, so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Article article = articles.get(position);
        holder.title.setText(article.title);
        ImageHelper.requestImage(holder.cover, article.image, R.drawable.image_def);
        return convertView;
    }

    static class ViewHolder {
        public ImageView cover;

        public TextView title;
    }
}

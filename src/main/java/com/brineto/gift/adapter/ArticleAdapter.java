/*
 * Feeds a ListView from one flat list of Article rows. The list is either set directly or rebuilt
 * by formatArticle from accumulated article groups, which puts a timeline marker row before each
 * dated group's articles. getView checks each row's mengXi value to pick the timeline layout or
 * the normal article row. The add methods append data and save and restore the ListView's instance
 * state around notifyDataSetChanged. The favourite methods edit rows in place by position. In
 * non-release builds, repeated taps on a timeline row at position 0 open the server dialog.
 */
package com.brineto.gift.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brineto.gift.R;
import com.brineto.gift.helper.ArticlesHelper;
import com.brineto.gift.helper.TimeHelper;
import com.brineto.gift.model.Article;
import com.brineto.gift.model.ArticleGroup;
import com.brineto.gift.utils.ServerUtil;
import com.brineto.gift.utils.SystemUtil;
import com.brineto.gift.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ArticleAdapter extends BaseAdapter {

    public interface MengXi {
        /**
         * Item type value that getView's switch treats as a timeline header row; any other value
         * is rendered as an ordinary article.
         */
        public static final int TIME_LINE = 1995;
    }
    /**
     * Number of taps counted before the next one opens the server dialog. clickCount goes 0 to 7
     * on taps one to seven, and tap eight sees 7, resets the count and shows the dialog.
     */
    private static final int CLICK_COUNT = 7;
    private Context context;

    private LayoutInflater inflater;

    private List<Article> articles;

    private List<ArticleGroup> articleGroups;

    /**
     * Kept on the adapter rather than in the listener, so the count survives the new listener that
     * each getView of row 0 creates.
     */
    private int clickCount;

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     */
    public ArticleAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        clickCount = 0;
    }

    /**
     * Replaces the rows with the caller's list as given. A later addArticles appends to that same
     * list object.
     */
    public void updateArticles(List<Article> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    /**
     * Appends a page of articles, creating the list when none exists yet. The ListView state is
     * captured before the refresh and restored after it, so the visible position is kept.
     */
    public void addArticles(List<Article> articles, ListView listView) {
        if (this.articles == null) {
            this.articles = new ArrayList<Article>();
        }

        this.articles.addAll(articles);
        Parcelable state = listView.onSaveInstanceState();
        notifyDataSetChanged();
        listView.onRestoreInstanceState(state);
    }

    /**
     * Groups accumulate, but the flat list is rebuilt from every group so far, not only the new
     * ones. Marker rows and articles are therefore derived again each time.
     */
    public void addArticleGroups(List<ArticleGroup> articleGroups, ListView
            listView) {
        if (this.articleGroups == null) {
            this.articleGroups = new ArrayList<ArticleGroup>();
        }

        this.articleGroups.addAll(articleGroups);

        articles = formatArticle();
        Parcelable state = listView.onSaveInstanceState();

        notifyDataSetChanged();

        listView.onRestoreInstanceState(state);
    }

    /**
     * Replaces all groups and rebuilds the rows. A null or empty list leaves an empty row list.
     */
    public void updateArticleGroups(List<ArticleGroup> articleGroups) {
        this.articleGroups = articleGroups;

        articles = formatArticle();
        notifyDataSetChanged();
    }

    /**
     * Does no bounds or null check, so position must index an existing row. The count moves by
     * exactly one in either direction.
     */
    public void modifyArticle(int position, boolean isFav) {
        if (isFav) {
            articles.get(position).favCount++;
            articles.get(position).isFav = true;
        } else {
            articles.get(position).favCount--;
            articles.get(position).isFav = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Flattens groups in order, putting a marker row built from the group's date before that
     * group's articles. A group whose date is 0 is skipped along with its articles. For example,
     * [date 0: A] and [date 5: B, C] give [marker(5), B, C]. The LinkedHashSet keeps first-seen
     * order and drops rows that Article's equals and hashCode consider duplicates.
     */
    private List<Article> formatArticle() {
        Set<Article> articleSet = new LinkedHashSet<Article>();

        if (articleGroups != null && !articleGroups.isEmpty()) {
            for (ArticleGroup articleGroup : articleGroups) {
                if (articleGroup.date != 0) {
                    articleSet
                            .add(new Article(MengXi.TIME_LINE,
                                    articleGroup.date));

                    if (articleGroup.articles != null) {
                        articleSet.addAll(articleGroup.articles);
                    }
                }
            }
            return new ArrayList<>(articleSet);
        }

        return new ArrayList<>(articleSet);
    }

    /**
     * Ignores a negative count, a missing list, or a position at or past the end, so late results
     * for removed rows do nothing.
     */
    public void setFavCount(int position, int favCount, boolean isFav) {
        if (favCount >= 0 && articles != null && position < articles.size()) {
            articles.get(position).favCount = favCount;
            articles.get(position).isFav = isFav;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the ct of the last row, which can be a timeline marker if the last group has no
     * articles. Returns Long.MAX_VALUE when there are no rows.
     */
    public long getStartCt() {
        if (articles == null || articles.isEmpty()) {
            return Long.MAX_VALUE;
        } else {
            return articles.get(articles.size() - 1).ct;
        }
    }

    @Override
    public int getCount() {
        if (articles == null) {
            return 0;
        } else {
            return articles.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final Article article = articles.get(position);
        switch (article.mengXi) {
        case MengXi.TIME_LINE:
            view = getTimeLine(convertView, article, parent, position);
            break;
        default:
            view = ArticlesHelper.fillArticleItem(inflater,
                    R.layout.item_article, convertView, article, parent);
            ArticlesHelper.setArticleItemOnClickListener(this, context, view,
                    position);
            break;
        }

        return view;
    }

    private View getTimeLine(View convertView, Article article, ViewGroup
            parent, int position) {
        // A fresh timeline view is inflated on every call and convertView is not reused. Because
        // of this, a listener set for row 0 never carries over to another position.
        if (article != null) {
            convertView = inflater.inflate(R.layout.item_timeline, parent,
                    false);

            TextView tvContent = ViewUtil.setTextView(convertView,
                    R.id.content,
                    TimeHelper.getRelativeTime(article.ct, Calendar
                            .getInstance()));

            if (position == 0) {
                tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap counter only runs in non-release builds. In release builds the
                        // taps do nothing.
                        if (!SystemUtil.isRelease()) {
                            synchronized (this) {
                                if (clickCount == CLICK_COUNT) {
                                    clickCount = 0;
                                    ServerUtil.showServerDialog(context);
                                } else {
                                    clickCount++;
                                }
                            }
                        }
                    }
                });
            }
        }

        return convertView;
    }
}

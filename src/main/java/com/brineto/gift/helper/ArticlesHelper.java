/*
 * Fills a recyclable list row with an article's cover, title and favourite state, and wires the
 * row's favourite button to add or remove the favourite on the server. fillArticleItem keeps the
 * row's views in a Holder stored as the view's tag, and showFav draws the heart and count. A tap
 * on the button first checks the login, and without one goes to requestLogin. With a login it
 * disables the button, sends FavoritesApi.collect or cancel, and on success tells the adapter the
 * new state through modifyArticle.
 */
package com.brineto.gift.helper;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.brineto.gift.R;
import com.brineto.gift.adapter.ArticleAdapter;
import com.brineto.gift.application.App;
import com.brineto.gift.exception.DescribableException;
import com.brineto.gift.fragment.Login;
import com.brineto.gift.model.Article;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.netapi.FavoritesApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.reuse.ReusingActivityHelper;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.ToastUtil;
import com.brineto.gift.utils.UserUtil;

/**
 * Binds an article row (item_article) and its favourite button.
 */
public class ArticlesHelper {

    /**
     * Caches the row's three views so a recycled row does not look them up again.
     */
    private static class Holder {
        ImageView cover;
        TextView title;
        TextView fav;
    }

    public static View fillArticleItem(LayoutInflater inflater, int layout, View convertView,
                                       Article article, ViewGroup parent) {
        Holder holder;
        // The list also recycles timeline rows, which carry no holder.
        if (convertView != null && convertView.getTag() instanceof Holder) {
            holder = (Holder) convertView.getTag();
        } else {
            // Passing parent with false gives the row the parent's layout params without attaching
            // it; the list attaches the returned view itself.
            convertView = inflater.inflate(layout, parent, false);
            holder = new Holder();
            holder.cover = (ImageView) convertView.findViewById(R.id.article_cover);
            holder.title = (TextView) convertView.findViewById(R.id.article_title);
            holder.fav = (TextView) convertView.findViewById(R.id.article_fav);
            convertView.setTag(holder);
        }
        ImageHelper.requestImage(holder.cover, article.image, R.drawable.image_def);
        holder.title.setText(article.title);
        showFav(holder.fav, article.isFav, article.favCount);
        return convertView;
    }

    static void showFav(TextView fav, boolean isFav, int favCount) {
        // A negative count is shown as 0: with isFav false and favCount -1 the text is "♡ 0".
        fav.setText((isFav ? "♥ " : "♡ ") + Math.max(favCount, 0));
        fav.setTextColor(ResUtil.getColor(isFav ? R.color.gold : R.color.white));
        // The selected state follows isFav, so state-list resources on the view can change with
        // it.
        fav.setSelected(isFav);
    }

    /**
     * A tap on the row itself reaches the list's own OnItemClickListener, which opens
     * ArticleDetail for a result; the favourite button adds or removes the favourite.
     */
    public static void setArticleItemOnClickListener(final ArticleAdapter adapter, final Context context,
                                                     View view, final int position) {
        View fav = view.findViewById(R.id.article_fav);
        // A recycled row may still have a button left disabled by a pending request for the
        // article it showed before.
        fav.setEnabled(true);
        // Each bind replaces the listener, so the captured position is always the one this row was
        // last bound to.
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!UserUtil.getLoginStatus()) {
                    requestLogin(context);
                    return;
                }
                // The article is read at tap time, not at bind time, so it reflects any change the
                // adapter made since the bind.
                final Article article = (Article) adapter.getItem(position);
                // The state at the tap decides both the request and the result: with wasFav false,
                // collect is sent and success calls modifyArticle(position, true).
                final boolean wasFav = article.isFav;
                Analytics.onEvent(context, "main_click_favorite", new StrPair("state", wasFav ? "cancel" : "collect"),
                        new StrPair("content_id", String.valueOf(article.id)));
                // Kept disabled until an answer arrives, so a second tap cannot send a duplicate
                // request.
                v.setEnabled(false);
                BaseBrinetoListener listener = new BaseBrinetoListener() {
                    @Override
                    public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {
                        super.onRequestSucceed(request, data);
                        v.setEnabled(true);
                        // The row may have moved or gone since the tap.
                        if (position < adapter.getCount() && adapter.getItem(position) == article) {
                            adapter.modifyArticle(position, !wasFav);
                        }
                    }

                    @Override
                    public void onRequestFailed(Request<BrinetoResponse> request, BrinetoResponse data) {
                        super.onRequestFailed(request, data);
                        // On a failed answer only the button is re-enabled; the article keeps its
                        // state.
                        v.setEnabled(true);
                    }

                    @Override
                    public void onError(Request<BrinetoResponse> request, DescribableException e) {
                        super.onError(request, e);
                        v.setEnabled(true);
                        // The message is the user-facing text of the exception, such as the
                        // timeout text built in createFromVolleyError.
                        ToastUtil.toastError(context, e.getMessage());
                    }
                };
                if (wasFav) {
                    new FavoritesApi().cancel(article.id, listener);
                } else {
                    new FavoritesApi().collect(article.id, listener);
                }
            }
        });
    }

    /**
     * A favourite needs a login: MainActivity opens Login on message 1900; without it Login is
     * opened here.
     */
    public static void requestLogin(Context context) {
        // App.get() can be null, and then the Login screen is opened directly.
        Handler handler = App.get() == null ? null : App.get().getHandler(0);
        if (handler != null) {
            handler.sendEmptyMessage(1900);
        } else {
            // Opens the Login fragment in a reusing activity built from the given context.
            context.startActivity(ReusingActivityHelper.builder(context).setFragment(Login.class, null).build());
        }
    }
}

/*
 * The activity starts from the id and the favourite state passed in its intent and shows that
 * state at once. It then loads the article through CollectionApi.view and replaces that state with
 * the server's. load, showFailed and showDetail switch between the loading, empty and content
 * views, and the empty view also serves as the retry button. toggleFavorite sends collect or
 * cancel based on the state at the tap and changes the count only after the server succeeds.
 * finish passes the final state back, so the calling list can update its row at position.
 */
package com.brineto.gift.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.brineto.gift.R;
import com.brineto.gift.exception.DescribableException;
import com.brineto.gift.helper.ArticlesHelper;
import com.brineto.gift.helper.GsonHelper;
import com.brineto.gift.helper.ImageHelper;
import com.brineto.gift.helper.ShareHelper;
import com.brineto.gift.model.Gift;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.model.Summary;
import com.brineto.gift.netapi.CollectionApi;
import com.brineto.gift.netapi.FavoritesApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.DialogUtils;
import com.brineto.gift.utils.ToastUtil;
import com.brineto.gift.utils.UserUtil;
import com.brineto.gift.utils.ViewUtil;
import com.brineto.gift.widget.julyteaview.GiftView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * One article: cover, title, introduction and its gifts. The favourite can be added or removed
 * here; finishing always returns RESULT_OK with "position", "favCount" and "isFav".
 */
public class ArticleDetail extends BaseActivity {

    /**
     * Index-matched with SHARE_PLATFORMS: the dialog's item index picks the platform at the same
     * index, so both arrays must keep the same order and length.
     */
    private static final String[] SHARE_ITEMS = {"新浪微博", "微信好友", "微信朋友圈", "QQ"};

    private static final SHARE_MEDIA[] SHARE_PLATFORMS = {SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ};

    /** /collection/view data. */
    static class Detail {
        int type;
        String title;
        String content;
        String image;
        boolean isFav;
        int favCount;
        /**
         * May be null; showDetail then adds no gift views.
         */
        List<Gift> gifts;
    }

    private long id;

    private boolean isFav;

    private int favCount;

    /**
     * Only sent as the "from" value of the favourite analytics event.
     */
    private int from;

    /**
     * Not used here except to be echoed back in finish, so the caller knows which row to update.
     */
    private int position;

    /**
     * Null until the first successful load; share does nothing while it is null.
     */
    private Detail detail;

    /**
     * True while a collect or cancel call is in flight; further taps on fav are ignored until a
     * callback clears it.
     */
    private boolean favRequesting;

    private TextView fav;

    private View content, loading, empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_detail);
        Intent intent = getIntent();
        // A missing id becomes 0 and is still requested.
        id = intent.getLongExtra("id", 0);
        isFav = intent.getBooleanExtra("isFav", false);
        // -1 until known: the lists leave the row as it is for a negative count.
        favCount = intent.getIntExtra("favCount", -1);
        from = intent.getIntExtra("from", 0);
        position = intent.getIntExtra("position", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fav = (TextView) findViewById(R.id.fav);
        content = findViewById(R.id.detail_content);
        loading = findViewById(R.id.loading);
        empty = findViewById(R.id.empty_image);
        // Clicks on fav, share and empty_image come to this activity's onClick; other ids fall
        // through to BaseActivity.
        ViewUtil.setChildOnClickListener(findViewById(android.R.id.content),
                new int[]{R.id.fav, R.id.share, R.id.empty_image}, this);
        // Shows the passed-in state before the network answers; an unknown count of -1 displays as
        // 0.
        showFav();
        load();
    }

    private void load() {
        // Each load starts from the loading state, so a retry from the empty view hides it again.
        ViewUtil.showView(loading, false);
        ViewUtil.goneView(empty, false);
        new CollectionApi().view(id, new BaseBrinetoListener() {
            @Override
            public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {
                super.onRequestSucceed(request, data);
                // A null parse result is handled like a failed request.
                Detail d = GsonHelper.fromJson(data.data, Detail.class);
                if (d == null) {
                    showFailed();
                } else {
                    showDetail(d);
                }
            }

            @Override
            public void onRequestFailed(Request<BrinetoResponse> request, BrinetoResponse data) {
                super.onRequestFailed(request, data);
                showFailed();
            }

            @Override
            public void onError(Request<BrinetoResponse> request, DescribableException e) {
                super.onError(request, e);
                ToastUtil.toastError(ArticleDetail.this, e.getMessage());
                showFailed();
            }
        });
    }

    private void showFailed() {
        ViewUtil.goneView(loading, false);
        ViewUtil.showView(empty, false);
    }

    private void showDetail(Detail d) {
        // Server values replace the intent's, so finish reports what the server last said plus any
        // later toggles.
        detail = d;
        isFav = d.isFav;
        favCount = d.favCount;
        showFav();
        ImageHelper.requestImage((ImageView) findViewById(R.id.cover), d.image, R.drawable.image_def);
        ViewUtil.setTextView(content, R.id.title, d.title);
        ViewUtil.setTextView(content, R.id.intro, d.content);
        LinearLayout gifts = (LinearLayout) findViewById(R.id.gifts);
        // Cleared first so a reload does not add the gifts a second time.
        gifts.removeAllViews();
        // One list shared by all gifts, so every picture has a single index across the whole
        // article.
        ArrayList<String> images = new ArrayList<String>();
        if (d.gifts != null) {
            for (int i = 0; i < d.gifts.size(); i++) {
                GiftView giftView = new GiftView(this, d.gifts.get(i));
                giftView.setSerialNumber(i);
                setImageClicks(giftView, d.gifts.get(i), images);
                gifts.addView(giftView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        ViewUtil.goneView(loading, false);
        ViewUtil.goneView(empty, false);
        ViewUtil.showView(content, false);
    }

    /** Each gift picture opens the full image viewer at its place among all the article's pictures. */
    private void setImageClicks(GiftView giftView, Gift gift, final ArrayList<String> images) {
        if (gift.summary == null) {
            return;
        }
        // Index of this gift's first picture in the shared list: if gift 0 has two image blocks
        // they take 0 and 1, and gift 1's first picture gets 2.
        int next = images.size();
        for (Summary summary : gift.summary) {
            if (summary.type == 1) {
                images.add(summary.content);
            }
        }
        LinearLayout blank = (LinearLayout) giftView.findViewById(R.id.content_blank);
        // The click index is right only while content_blank holds one ImageView per type-1
        // summary, in the same order.
        for (int i = 0; i < blank.getChildCount(); i++) {
            if (blank.getChildAt(i) instanceof ImageView) {
                final int curNum = next++;
                blank.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ArticleDetail.this, FullImageActivity.class);
                        // The array is built at click time, so it also holds the pictures of gifts
                        // added after this listener was set.
                        intent.putExtra("imgs", images.toArray(new String[images.size()]));
                        intent.putExtra("curNum", curNum);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    private void showFav() {
        // The max turns an unknown count of -1 into 0 on screen.
        fav.setText((isFav ? "♥ " : "♡ ") + Math.max(favCount, 0));
        fav.setSelected(isFav);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fav:
                toggleFavorite();
                break;
            case R.id.share:
                share();
                break;
            case R.id.empty_image:
                load();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    private void toggleFavorite() {
        // Without login no analytics event and no request are sent.
        if (!UserUtil.getLoginStatus()) {
            ArticlesHelper.requestLogin(this);
            return;
        }
        if (favRequesting) {
            return;
        }
        favRequesting = true;
        // Captured so that success flips the state the user saw at the tap, even if isFav changes
        // while the request runs.
        final boolean wasFav = isFav;
        Analytics.onEvent(this, "dtl_click_favorite", new StrPair("state", wasFav ? "cancel" : "collect"),
                new StrPair("from", String.valueOf(from)), new StrPair("content_id", String.valueOf(id)));
        BaseBrinetoListener listener = new BaseBrinetoListener() {
            @Override
            public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {
                super.onRequestSucceed(request, data);
                favRequesting = false;
                isFav = !wasFav;
                // With a count of -1 and a collect, max gives 0 and the count becomes 1; with 0
                // and a cancel it becomes -1 and is clamped to 0 below.
                favCount = Math.max(favCount, 0) + (isFav ? 1 : -1);
                if (favCount < 0) {
                    favCount = 0;
                }
                showFav();
            }

            @Override
            public void onRequestFailed(Request<BrinetoResponse> request, BrinetoResponse data) {
                super.onRequestFailed(request, data);
                // A failure leaves isFav and favCount unchanged; only the lock is released.
                favRequesting = false;
            }

            @Override
            public void onError(Request<BrinetoResponse> request, DescribableException e) {
                super.onError(request, e);
                favRequesting = false;
                ToastUtil.toastError(ArticleDetail.this, e.getMessage());
            }
        };
        if (wasFav) {
            new FavoritesApi().cancel(id, listener);
        } else {
            new FavoritesApi().collect(id, listener);
        }
    }

    private void share() {
        // Sharing needs the loaded type, title, content and image.
        if (detail == null) {
            return;
        }
        DialogUtils.showItemsDialog(this, "分享到", SHARE_ITEMS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShareHelper.share(ArticleDetail.this, SHARE_PLATFORMS[which], id, detail.type,
                        detail.title, detail.content, detail.image);
            }
        });
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // Every exit through finish, the toolbar arrow included, sends this result; favCount stays
        // -1 if no load succeeded and no toggle went through.
        data.putExtra("position", position);
        data.putExtra("favCount", favCount);
        data.putExtra("isFav", isFav);
        setResult(RESULT_OK, data);
        super.finish();
    }
}

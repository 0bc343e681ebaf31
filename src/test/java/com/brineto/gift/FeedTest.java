/*
 * Robolectric tests of the home feed in MainActivity and the ArticleDetail screen it starts.
 * openFeed builds the activity and fills the shared main and list fields. adapter, headers,
 * pullDown and openArticle all read those fields, so each test must first run openFeed or make the
 * same two assignments. The tests count time-line header rows to follow paging, refresh and the
 * offline store. They also tap a row to open a detail whose result is passed back to the feed by
 * hand, and toggle favourites from the detail and from the row while checking the server's
 * favourites list.
 */
package com.brineto.gift;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineto.gift.adapter.ArticleAdapter;
import com.brineto.gift.consts.Consts;
import com.brineto.gift.dao.Dao;
import com.brineto.gift.fragment.Login;
import com.brineto.gift.fragment.WebFragment;
import com.brineto.gift.model.Article;
import com.brineto.gift.model.ArticleGroup;
import com.brineto.gift.ui.ArticleDetail;
import com.brineto.gift.ui.MainActivity;
import com.brineto.gift.widget.julyteaview.GiftView;
import com.brineto.gift.widget.julyteaview.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home feed, the article detail and favourites, run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends BrowseTestBase {

    private MainActivity main;
    private LoadMoreListView list;

    private void openFeed() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (LoadMoreListView) main.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() > 1);
    }

    private ArticleAdapter adapter() {
        // The list wraps ArticleAdapter in a HeaderViewListAdapter; unwrapping it gives positions
        // that match the feed's own rows.
        return (ArticleAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Counts TIME_LINE rows, one per date group, which is how the tests measure pages: 10 groups
     * after the first load and 14 after one more.
     */
    private int headers() {
        int n = 0;
        for (int i = 0; i < adapter().getCount(); i++) {
            if (((Article) adapter().getItem(i)).mengXi == ArticleAdapter.MengXi.TIME_LINE) {
                n++;
            }
        }
        return n;
    }

    private void pullDown() throws Exception {
        list.setSelection(0);
        // SwipeRefreshLayout only takes a pull when its child can't scroll up, so the list goes to
        // the top and the looper runs for 100 ms first.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
        long t = android.os.SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // The finger starts at y 50 and moves in 60-pixel steps down to 1500, far enough past the
        // trigger distance that releasing starts a refresh.
        for (int y = 60; y <= 1500; y += 60) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1500, 0));
        assertTrue(swipe.isRefreshing());
        // Robolectric draws nothing, so the spinner's end-of-animation call is made here: it tells its
        // listener, the feed fragment.
        ((SwipeRefreshLayout.OnRefreshListener) shown(main)).onRefresh();
    }

    @Test
    public void feedShowsGroupsLoadsMoreAndRefreshes() throws Exception {
        openFeed();
        assertEquals(ArticleAdapter.MengXi.TIME_LINE, ((Article) adapter().getItem(0)).mengXi);
        assertEquals(10, headers());
        // getView with a null convertView inflates a fresh row, so the header and the first
        // article row can be checked without scrolling.
        View header = adapter().getView(0, null, list);
        assertEquals("今天", ((TextView) header.findViewById(R.id.content)).getText().toString());
        View row = adapter().getView(1, null, list);
        assertEquals(((Article) adapter().getItem(1)).title,
                ((TextView) row.findViewById(R.id.article_title)).getText().toString());

        scrollToEnd(list);
        // Loading more appends four groups, taking the count from 10 to 14.
        waitFor(() -> headers() == 14);
        // the server said isEnd: the end of the list asks for nothing more
        scrollToEnd(list);
        assertEquals(View.GONE, loadingFooter(list).getVisibility());

        pullDown();
        // A pull-to-refresh drops the appended groups and reloads only the first ten, and the
        // stored groups are replaced to match, ten rows as well.
        waitFor(() -> headers() == 10);
        assertEquals(10, Dao.findAll(ArticleGroup.class).size());
    }

    @Test
    public void offlineFeedReadsTheCacheAPageAtATime() throws Exception {
        // Offline with nothing stored, the pull must still end with the spinner stopped.
        NetworkInfo network = offline();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (LoadMoreListView) main.findViewById(R.id.list_view);
        // nothing cached: the pull's spinner stops
        pullDown();
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_container)).isRefreshing());
        // The activity is finished and the network restored before the next openFeed builds a new
        // one.
        main.finish();
        online(network);

        openFeed();
        scrollToEnd(list);
        // Online, two pages are loaded, so fourteen groups are stored for the offline run.
        waitFor(() -> headers() == 14);
        main.finish();
        offline();
        openFeed();
        // Reopened offline, the feed shows the no_network toast yet fills its first ten groups
        // from storage, and scrolling brings the other four from there.
        assertEquals(main.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(10, headers());
        scrollToEnd(list);
        waitFor(() -> headers() == 14);
    }

    @Test
    public void failedLoadShowsEmptyImageWhoseTapLoadsAgain() throws Exception {
        // The real host is kept so it can be put back after the failing load.
        String host = Consts.host;
        // Nothing listens on port 1 of the loopback address, so the first load fails and the empty
        // image is shown.
        Consts.host = "http://127.0.0.1:1";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (LoadMoreListView) main.findViewById(R.id.list_view);
        View empty = main.findViewById(R.id.empty_image);
        waitFor(() -> empty.isShown());

        Consts.host = host;
        // With the host restored, tapping the empty image loads the feed and hides the image.
        empty.performClick();
        waitFor(() -> list.isShown() && adapter().getCount() > 0);
        assertFalse(empty.isShown());
    }

    /**
     * Kept so the detail's result can be delivered back against the intent that started it.
     */
    private Intent detailIntent;

    /** Taps the feed row; the fragment starts ArticleDetail for a result. */
    private ArticleDetail openArticle(int position) throws Exception {
        // getView builds the row view the click handler receives, and the position is passed as
        // both position and id.
        list.performItemClick(adapter().getView(position, null, list), position, position);
        detailIntent = nextForResult(main);
        // Position 1 is the first article row, since position 0 is the group header.
        assertEquals(ArticleDetail.class.getName(), detailIntent.getComponent().getClassName());
        return Robolectric.buildActivity(ArticleDetail.class, detailIntent).setup().get();
    }

    @Test
    public void articleShowsNumberedGiftsWhosePayLinkOpensTheWebPage() throws Exception {
        openFeed();
        ArticleDetail detail = openArticle(1);
        LinearLayout gifts = (LinearLayout) detail.findViewById(R.id.gifts);
        waitFor(() -> gifts.getChildCount() > 0);
        assertEquals(((Article) adapter().getItem(1)).title,
                ((TextView) detail.findViewById(R.id.title)).getText().toString());
        for (int i = 0; i < gifts.getChildCount(); i++) {
            GiftView gift = (GiftView) gifts.getChildAt(i);
            // Serial numbers are two digits, starting at 01 from the child index plus one.
            assertEquals(String.format("%02d", i + 1),
                    ((TextView) gift.findViewById(R.id.serial_number)).getText().toString());
        }
        gifts.getChildAt(0).findViewById(R.id.pay_link).performClick();
        // The pay link starts an activity whose shown fragment is WebFragment.
        assertTrue(show(shadowOf(detail).getNextStartedActivity()) instanceof WebFragment);
    }

    @Test
    public void favouriteInDetailChangesServerAndFeedRow() throws Exception {
        logIn("13800000001", "abc123");
        openFeed();
        Article article = (Article) adapter().getItem(1);
        int before = article.favCount;
        ArticleDetail detail = openArticle(1);
        waitFor(() -> ((LinearLayout) detail.findViewById(R.id.gifts)).getChildCount() > 0);

        View fav = detail.findViewById(R.id.fav);
        fav.performClick();
        // The fav view is selected only after the request returns, and only then is the server
        // checked.
        waitFor(fav::isSelected);
        assertTrue(server.favourites("13800000001").contains(article.id));
        tapBackArrow(detail);
        assertTrue(detail.isFinishing());
        // Robolectric does not route a finished activity's result to its caller, so the detail's
        // result intent is passed to main by hand, and that is what updates the feed row.
        shadowOf(main).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        Article row = (Article) adapter().getItem(1);
        assertTrue(row.isFav);
        // The row's count must rise by exactly one.
        assertEquals(before + 1, row.favCount);
    }

    @Test
    public void favouriteLoggedOutOpensLogin() throws Exception {
        openFeed();
        ArticleDetail detail = openArticle(1);
        // With no logged-in user, the fav tap starts Login instead of sending a request.
        detail.findViewById(R.id.fav).performClick();
        idle();
        assertTrue(show(shadowOf(main).getNextStartedActivity()) instanceof Login);
    }

    @Test
    public void favouriteFromFeedRow() throws Exception {
        logIn("13800000002", "abc123");
        openFeed();
        Article article = (Article) adapter().getItem(1);
        int before = article.favCount;
        // Each getView call binds a new row to the same Article object, so the test watches the
        // article itself.
        adapter().getView(1, null, list).findViewById(R.id.article_fav).performClick();
        // The click changes that shared Article once the server answers.
        waitFor(() -> article.isFav);
        assertEquals(before + 1, article.favCount);
        assertTrue(server.favourites("13800000002").contains(article.id));

        // A second tap on the same article undoes the first: the flag goes back to false, the
        // count returns to its old value and the server's list is empty.
        adapter().getView(1, null, list).findViewById(R.id.article_fav).performClick();
        waitFor(() -> !article.isFav);
        assertEquals(before, article.favCount);
        assertTrue(server.favourites("13800000002").isEmpty());
    }
}

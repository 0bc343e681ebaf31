/*
 * Robolectric tests of the discover tab, reached as tab(2) of MainActivity, and the DiscoverResult
 * screens it starts. discover waits for the seven-row list, card idles and then fetches a bound
 * view holder, and open reports whether a card's sub-list is showing. The tests chain these
 * helpers to tap the search entry, category rows and scene tiles, then compare the article ids on
 * the screen each tap starts. Other tests cover the one-open-card rule, the offline view from
 * stored data, the empty-result image, and how failed or offline loads leave a result screen.
 */
package com.brineto.gift;

import android.app.Activity;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.brineto.gift.adapter.DiscoverAdapter;
import com.brineto.gift.consts.Consts;
import com.brineto.gift.fragment.Discover;
import com.brineto.gift.fragment.DiscoverResult;
import com.brineto.gift.fragment.Search;
import com.brineto.gift.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // every card and the scene grid laid out at once
public class DiscoverTest extends BrowseTestBase {

    /** Header, five category cards, the scene grid. */
    private static RecyclerView discover(MainActivity main) throws Exception {
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // Waiting on the item count makes sure the data has arrived before any holder is looked
        // up.
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        idle();
        return list;
    }

    private static DiscoverAdapter.ContentViewHolder card(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition only finds holders that are laid out, so pending work
        // runs first; a position that isn't laid out would give null.
        idle();
        return (DiscoverAdapter.ContentViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static boolean open(RecyclerView list, int position) {
        // A card counts as open when its nested sub-list is visible, and a click on the card
        // toggles that.
        return card(list, position).recyclerView.getVisibility() == View.VISIBLE;
    }

    @Test
    public void searchEntryCategoriesAndScenesOpenTheirResults() throws Exception {
        MainActivity main = tab(2);
        RecyclerView list = discover(main);

        // Position 0 is the header row, which holds the search entry.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.search).performClick();
        assertTrue(fragment(next(main)) instanceof Search);

        card(list, 2).card.performClick(); // 家居
        assertTrue(open(list, 2));
        RecyclerView subs = card(list, 2).recyclerView;
        tapRow(subs, 0); // 厨房: "2;21"
        Activity category = next(main);
        // Only the set of ids is checked, not their order, so they are sorted before comparing.
        assertEquals(Arrays.asList(4L, 13L, 22L), sorted(articles((ListView) category.findViewById(R.id.list_view))));

        // Position 6, the last row, holds the scene grid.
        RecyclerView scenes = ((DiscoverAdapter.BottomViewHolder) list.findViewHolderForAdapterPosition(6)).recyclerView;
        idle();
        scenes.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.image).performClick(); // 乔迁, scene 4
        Activity scene = next(main);
        assertEquals(Arrays.asList(4L, 10L, 13L, 18L, 22L, 23L),
                sorted(articles((ListView) scene.findViewById(R.id.list_view))));
    }

    private static List<Long> sorted(List<Long> ids) {
        // Sorts the given list in place and returns that same list, so the caller's list changes
        // too.
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void oneCardIsOpenAtATime() throws Exception {
        RecyclerView list = discover(tab(2));
        card(list, 1).card.performClick();
        assertTrue(open(list, 1));
        card(list, 3).card.performClick();
        assertTrue(open(list, 3));
        // Opening card 3 closed card 1, and a second tap on card 3 closes it, which leaves no card
        // open.
        assertEquals(false, open(list, 1));
        card(list, 3).card.performClick();
        assertEquals(false, open(list, 3));
    }

    @Test
    public void offlineShowsCachedScenesAndCategories() throws Exception {
        discover(tab(2));
        // After one online load the tab is opened again offline, and the seven rows and six scenes
        // must come from what that load stored.
        offline();
        RecyclerView list = (RecyclerView) tab(2).findViewById(R.id.recycler_view);
        assertEquals(7, list.getAdapter().getItemCount());
        idle();
        RecyclerView scenes = ((DiscoverAdapter.BottomViewHolder) list.findViewHolderForAdapterPosition(6)).recyclerView;
        assertEquals(6, scenes.getAdapter().getItemCount());
    }

    @Test
    public void noResultShowsDiscoverEmpty() throws Exception {
        MainActivity main = tab(2);
        RecyclerView list = discover(main);
        card(list, 5).card.performClick(); // 美食
        tapRow(card(list, 5).recyclerView, 2); // 酒水: "5;53", none in the seed
        final Activity result = next(main);
        // The result loads after the screen starts, so the test waits for the empty view before
        // checking its image.
        waitFor(() -> result.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertShows(result.findViewById(android.R.id.content), R.drawable.discover_empty);
    }

    @Test
    @Config(qualifiers = "h470dp") // ten results fill more than the screen
    public void failedOrOfflineLoadMoreKeepsTheResults() throws Exception {
        Bundle args = new Bundle();
        // The type is passed as the enum's ordinal, so reordering DISCOVER_TYPE changes what the
        // screen receives.
        args.putInt("type", Discover.DISCOVER_TYPE.SCENE.ordinal());
        args.putString("keyword", "1"); // 生日: 14 articles, 10 a page
        Activity result = open(screen(DiscoverResult.class, args));
        ListView list = (ListView) result.findViewById(R.id.list_view);
        // Only the first page of ten is shown before scrolling.
        assertEquals(10, articles(list).size());
        View footer = loadingFooter(list);
        // Nothing listens on port 1 of the loopback address, so the next-page request fails.
        Consts.host = "http://127.0.0.1:1";
        scrollToEnd(list);
        // On that failure the footer is hidden, but the ten loaded results stay on screen.
        waitFor(() -> footer.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.getVisibility());

        offline();
        // Going back to the top lets the next scrollToEnd reach the end again and ask for the next
        // page once more.
        list.setSelection(0);
        scrollToEnd(list);
        // Offline, the load-more attempt shows the no_network toast and leaves the footer hidden.
        assertEquals(result.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, footer.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void failedLoadShowsWithoutWifiAndItsTapRetries() throws Exception {
        Bundle args = new Bundle();
        args.putInt("type", Discover.DISCOVER_TYPE.SCENE.ordinal());
        args.putString("keyword", "3");
        // offline returns the NetworkInfo that online later takes to bring the network back.
        NetworkInfo network = offline();
        Activity result = open(screen(DiscoverResult.class, args));
        // With no network the first load fails and the without_wifi image fills the screen.
        assertShows(result.findViewById(android.R.id.content), R.drawable.without_wifi);
        online(network);
        // Tapping that image once back online loads again: the scene's five ids appear and the
        // empty view is hidden.
        result.findViewById(R.id.empty_image).performClick();
        assertEquals(Arrays.asList(2L, 3L, 11L, 16L, 21L), sorted(articles((ListView) result.findViewById(R.id.list_view))));
        assertEquals(View.GONE, result.findViewById(R.id.empty).getVisibility());
    }
}

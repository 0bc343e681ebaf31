/*
 * Walks the quick-pick flow from the second home tab: a grid of roles, a gender screen for roles
 * that have children, a scene grid, then a result list fetched for a "role;scene" pair. Each
 * screen comes from next on the screen before it, so the steps have to run in this order. roles
 * waits for the grid because the role list arrives from the server asynchronously.
 */
package com.brineto.gift;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.brineto.gift.ui.ArticleDetail;
import com.brineto.gift.ui.MainActivity;

import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickPickTest extends BrowseTestBase {

    private static RecyclerView roles(final MainActivity main) throws Exception {
        final RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler_view);
        // Six is the seed's role count; waiting for it keeps the tests from tapping an empty grid.
        waitFor(() -> grid.getAdapter().getItemCount() == 6);
        return grid;
    }

    @Test
    public void roleGenderSceneToResultsAndBack() throws Exception {
        MainActivity main = tab(1);
        RecyclerView grid = roles(main);
        tapRow(grid, 0); // 父母 has children
        // Tapping a role with children opens the gender screen, which names the role and its male
        // child.
        Activity gender = next(main);
        assertEquals("父母", text(gender, R.id.role_name));
        assertEquals("爸爸", text(gender, R.id.text_man));
        gender.findViewById(R.id.women).performClick(); // 妈妈, role 101
        // The chosen child's name heads the scene screen, which offers three scenes for this role.
        Activity scenes = next(gender);
        assertEquals("妈妈", text(scenes, R.id.child_name));
        RecyclerView sceneGrid = (RecyclerView) scenes.findViewById(R.id.recycler_view);
        assertEquals(3, sceneGrid.getAdapter().getItemCount());
        tapRow(sceneGrid, 0); // 生日, scene 1: "101;1"
        final Activity result = next(scenes);
        ListView list = (ListView) result.findViewById(R.id.list_view);
        // the seed's articles for a mother's birthday, with the spinner gone
        assertEquals(Arrays.asList(1L, 9L, 12L), articles(list));
        // The loading view being GONE shows the result load has finished, not only that rows
        // exist.
        assertEquals(View.GONE, result.findViewById(R.id.loading).getVisibility());
        // a result opens its article
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(ArticleDetail.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        // back slides back
        result.onBackPressed();
        // Back finishes the result screen and sets in_from_left as its enter animation, so the
        // previous screen slides back in from the left.
        assertTrue(result.isFinishing());
        assertEquals(R.anim.in_from_left, shadowOf(result).getPendingTransitionEnterAnimationResourceId());

        // a role without children goes straight to its scenes
        tapRow(grid, 3); // 同事
        Activity direct = next(main);
        assertEquals("同事", text(direct, R.id.role_name));
        // No child was picked, so the child_name line is hidden.
        assertEquals(View.GONE, direct.findViewById(R.id.child_name).getVisibility());
    }

    @Test
    public void offlineShowsCachedRoles() throws Exception {
        // The first load has to finish before going offline so that there is something cached to
        // show.
        roles(tab(1));
        // With the network cut, the rebuilt tab still lists six roles, which can only come from
        // the cache filled by the first load.
        offline();
        MainActivity again = tab(1);
        RecyclerView grid = (RecyclerView) again.findViewById(R.id.recycler_view);
        assertEquals(6, grid.getAdapter().getItemCount());
    }

    @Test
    public void noResultShowsQuickPickEmpty() throws Exception {
        MainActivity main = tab(1);
        tapRow(roles(main), 1); // 恋人
        Activity gender = next(main);
        gender.findViewById(R.id.man).performClick(); // 男朋友, role 202
        Activity scenes = next(gender);
        tapRow((RecyclerView) scenes.findViewById(R.id.recycler_view), 3); // 乔迁: "202;4", none in the seed
        final Activity result = next(scenes);
        // The empty view only appears after the empty response is handled, so it is polled for;
        // assertShows then checks the quick-pick empty picture.
        waitFor(() -> result.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertShows(result.findViewById(android.R.id.content), R.drawable.quick_pick_empty);
    }
}

/*
 * Robolectric tests that start the app from its launcher and drive the main screen. The first test
 * follows the launcher's hand-off to MainActivity, then checks the drawer rows against the tab
 * titles, the home fragment, and that the push client id reaches the server. The second checks the
 * back button: from another tab it goes home, then two more presses exit.
 */
package com.brineto.gift;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.brineto.gift.fragment.ArticlesFragment;
import com.igexin.sdk.PushManager;
import com.brineto.gift.ui.Launcher;
import com.brineto.gift.ui.MainActivity;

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

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestBase {

    @Test
    public void launcherOpensMainWithFourTabsAndHome() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Runs the main-looper tasks due within the next second, so anything the launcher posts
        // with a delay has run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // The launcher's own intent is reused, so MainActivity starts with whatever extras the
        // launcher put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        String[] tabs = main.getResources().getStringArray(R.array.item_title);
        assertEquals(4, tabs.length);
        // the header row, then one row a tab
        assertEquals(5, drawer.getAdapter().getCount());
        // The header occupies row 0, so tab i is in adapter row i + 1: tab 0 is compared with row
        // 1 and tab 3 with row 4.
        for (int i = 0; i < 4; i++) {
            assertEquals(tabs[i], String.valueOf(drawer.getAdapter().getItem(i + 1)));
        }
        assertTrue(shown(main) instanceof ArticlesFragment);
        // the checked row is the home tab's, below the header
        assertEquals(1, drawer.getCheckedItemPosition());

        // the push client id is bound on the server
        final String clientId = PushManager.getInstance().getClientid(main);
        // The binding arrives over HTTP after the activity is set up, so the condition is checked
        // repeatedly; pushBindings returns a fresh copy on each call.
        waitFor(() -> server.pushBindings().containsKey(clientId));
    }

    @Test
    public void backOnAnotherTabGoesHomeAndTwoBacksExit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectItem(2);
        idle();
        // The first back press on a non-home tab switches to tab 0 instead of leaving.
        main.onBackPressed();
        assertEquals(0, main.currentTab);
        // Fragment commits run later on the main thread, so they are flushed before the shown
        // fragment is checked.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(main) instanceof ArticlesFragment);
        // On the home tab, the first press only shows the double-press hint and the second press
        // finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.doule_click_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

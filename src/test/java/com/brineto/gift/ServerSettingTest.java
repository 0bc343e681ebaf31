/*
 * Checks the hidden server switch: in a debug build the eighth tap on the feed's first header row
 * opens a dialog that sets Consts.host, and the next load goes to that host. It extends
 * ServerTestBase directly, so only the server setup and looper helpers apply. firstImage reads
 * item 1 because item 0 is the timeline header row.
 */
package com.brineto.gift;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.brineto.gift.adapter.ArticleAdapter;
import com.brineto.gift.consts.Consts;
import com.brineto.gift.fragment.ArticlesFragment;
import com.brineto.gift.model.Article;
import com.brineto.gift.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest extends ServerTestBase {

    private static String firstImage(ListView list) {
        return ((Article) list.getAdapter().getItem(1)).image;
    }

    @Test
    public void eightTapsOnFirstHeaderInDebugBuildSetTheServerForTheNextLoad() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ArticlesFragment feed = (ArticlesFragment) shown(main);
        final ListView list = (ListView) feed.getView().findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() > 1);
        assertEquals(ArticleAdapter.MengXi.TIME_LINE, ((Article) list.getAdapter().getItem(0)).mengXi);
        // Before the switch, image urls begin with the host set up for the test.
        assertEquals(Consts.host, firstImage(list).substring(0, Consts.host.length()));

        TextView header = (TextView) list.getChildAt(0).findViewById(R.id.content);
        // Seven taps open nothing; only the eighth brings up the dialog.
        for (int i = 0; i < 7; i++) {
            header.performClick();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        header.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Idling lets the dialog fill in its current-host line.
        idle();
        assertEquals("当前环境：" + Consts.host, ((TextView) dialog.findViewById(R.id.current_host)).getText().toString());

        // the same server under another name: the urls it answers with name the host that was asked
        final String typed = "http://localhost:" + server.port();
        ((TextView) dialog.findViewById(R.id.host)).setText(typed + "/");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(typed, Consts.host);

        // Refreshing reloads through the new host, and image urls start with it because the server
        // names the host it was asked under.
        feed.onRefresh();
        waitFor(() -> firstImage(list).startsWith(typed + "/"));
    }
}

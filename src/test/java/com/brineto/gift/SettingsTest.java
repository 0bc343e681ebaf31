/*
 * Tests the settings tab and the screens it opens: cache size and clearing, update check, NPS
 * score, feedback and about. openSettings stores the started MainActivity in main, which the tests
 * pass to next to reach the screens it opens. Dialogs are read through ShadowAlertDialog's latest
 * one, so a test resets it before an action whose dialog it must tell apart from earlier ones.
 */
package com.brineto.gift;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brineto.gift.application.App;
import com.brineto.gift.consts.Consts;
import com.brineto.gift.fragment.BuyBuyBuy;
import com.brineto.gift.fragment.Settings;
import com.brineto.gift.fragment.WebFragment;
import com.brineto.gift.ui.MainActivity;
import com.brineto.gift.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends BrowseTestBase {

    private MainActivity main;

    /** Starts MainActivity and picks the settings tab in the drawer, as the user does. */
    private View openSettings() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric draws no frames, so the drawer moves without its slide animation
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
        // Passing false opens the drawer without animation, matching the frame-less run.
        drawer.openDrawer(Gravity.START, false);
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
        drawer.closeDrawer(Gravity.START, false);
        // Idling applies the fragment switch before it is checked.
        idle();
        Fragment shown = shown(main);
        assertTrue(shown instanceof Settings);
        return shown.getView();
    }

    private static void submit(Activity screen) {
        // Fails at once if tapAction reports false, so a missing action button shows up here and
        // not as a later, less clear assertion.
        assertTrue(tapAction(screen));
    }

    private static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idles so the click's effects run before the test goes on.
        idle();
    }

    @Test
    public void cacheSizeShownThenClearedAfterConfirm() throws Exception {
        // A 3 KB file in the cache directory gives a nonzero size; the pattern accepts forms such
        // as "3K" or "3.0K".
        FileOutputStream out = new FileOutputStream(new File(App.get().getCacheDir(), "volley.bin"));
        out.write(new byte[3 * 1024]);
        out.close();
        final View settings = openSettings();
        final TextView size = (TextView) settings.findViewById(R.id.cache_size);
        assertTrue(size.getText().toString().matches("\\d+(\\.\\d)?K"));

        settings.findViewById(R.id.clear_cache).performClick();
        // Cancelling must leave the file in place.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(App.get().getCacheDir(), "volley.bin").exists());

        settings.findViewById(R.id.clear_cache).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Clearing finishes asynchronously; the finished toast marks the point after which the
        // size reads "0B".
        waitFor(() -> ResUtil.getString(R.string.clear_cache_finished).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0B", size.getText().toString());
    }

    /** The server's latest version against the installed 1.0: numbers compared part by part. */
    @Test
    public void checkUpdateOffersOnlyNewerVersionsAndForcedOnesStay() throws Exception {
        View settings = openSettings();
        // Compared with the installed 1.0: 1.0.1 and 1.10 are newer, 1.10 because its second part
        // is 10, not 1; 1.0.0 equals 1.0 and 0.9.9 is older.
        for (String latest : Arrays.asList("1.0.1", "1.10", "1.0.0", "0.9.9")) {
            // The second argument marks only 1.10 as forced.
            server.setLatest(latest, "1.10".equals(latest));
            // Resetting makes the wait below see only this round's dialogs.
            ShadowAlertDialog.reset();
            settings.findViewById(R.id.check_update).performClick();
            // the answer's dialog, not the progress dialog of the click
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("版本"));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            String message = shadowOf(dialog).getMessage().toString();
            boolean newer = Arrays.asList("1.0.1", "1.10").contains(latest);
            assertEquals(latest, newer, message.contains("发现新版本 " + latest));
            // A forced update's dialog cannot be cancelled; the others can.
            assertEquals(latest, "1.10".equals(latest), !shadowOf(dialog).isCancelable());
            dialog.dismiss();
        }
        // Restores the server's latest version for other tests in the class.
        server.setLatest("1.0", false);

        // a failed check is told, its progress closes, and no version dialog claims anything
        Consts.host = "http://127.0.0.1:1";
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        settings.findViewById(R.id.check_update).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Idling after the toast lets the progress dialog's dismissal run before it is checked.
        idle();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(progress.isShowing());
        assertFalse(shadowOf(progress).getMessage().toString().contains("版本"));
    }

    @Test
    public void npsNeedsAScoreThenSendsIt() throws Exception {
        openSettings().findViewById(R.id.nps).performClick();
        final Activity nps = next(main);
        LinearLayout list = (LinearLayout) nps.findViewById(R.id.list);
        // the score rows 10 to 1 follow the list's header row
        assertEquals(11, list.getChildCount());

        submit(nps);
        assertEquals(ResUtil.getString(R.string.no_nps), ShadowToast.getTextOfLatestToast());
        assertTrue(server.npsScores().isEmpty());

        // Row 1 is score 10 and row 3 is score 8; the second click moves the check mark, so only
        // one score is picked.
        list.getChildAt(1).performClick();
        list.getChildAt(3).performClick();
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.check).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.check).getVisibility());
        submit(nps);
        waitFor(nps::isFinishing);
        // Only the last pick, 8, reaches the server.
        assertEquals(Arrays.asList(8), server.npsScores());
    }

    @Test
    public void feedbackCountsRefusesEmptyAsksOnBackAndSends() throws Exception {
        openSettings().findViewById(R.id.feedback).performClick();
        final Activity feedback = next(main);
        TextView content = (TextView) feedback.findViewById(R.id.content);

        // Empty feedback is refused with a toast and the screen stays.
        submit(feedback);
        assertEquals(ResUtil.getString(R.string.feebback_empty), ShadowToast.getTextOfLatestToast());

        content.setText("包装可以更好看");
        // The counter shows the typed length out of 1000: this text is 7 characters.
        assertEquals("7/1000", text(feedback, R.id.feedback_limit));
        ShadowAlertDialog.reset();
        // Back with text in the box asks sure_exit instead of closing, and the negative button
        // keeps the screen open.
        feedback.onBackPressed();
        assertFalse(feedback.isFinishing());
        assertEquals(ResUtil.getString(R.string.sure_exit),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(feedback.isFinishing());

        submit(feedback);
        waitFor(feedback::isFinishing);
        assertEquals(Arrays.asList("包装可以更好看"), server.feedback());
    }

    @Test
    public void aboutUsShowsVersionChannelAndInDebugOpensBuyBuyBuy() throws Exception {
        openSettings().findViewById(R.id.about_us).performClick();
        final Activity about = next(main);
        // The version line shows the installed 1.0.
        assertEquals("1.0", text(about, R.id.tv_version));

        // Eight taps on the version show the vendor line; it reverts only after more than four
        // seconds, measured on the real clock that waitFor uses.
        for (int i = 0; i < 8; i++) {
            about.findViewById(R.id.tv_version).performClick();
        }
        assertEquals("Vendor : official", text(about, R.id.vendor));
        long shown = System.currentTimeMillis();
        waitFor(() -> !text(about, R.id.vendor).contains("Vendor"));
        assertTrue(System.currentTimeMillis() - shown > 4000);

        // Eight taps on the company line open the BuyBuyBuy screen.
        for (int i = 0; i < 8; i++) {
            about.findViewById(R.id.company).performClick();
        }
        Fragment buyFragment = show(shadowOf(about).getNextStartedActivity());
        assertTrue(buyFragment instanceof BuyBuyBuy);
        Activity buy = buyFragment.getActivity();
        TextView address = (TextView) buy.findViewById(R.id.buy_address);

        // An empty address gives a toast and starts nothing.
        buy.findViewById(R.id.buy).performClick();
        assertEquals("你还没有输入购买链接", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(buy).getNextStartedActivity());

        String link = "http://item.taobao.com/item.htm?id=1";
        address.setText(link);
        buy.findViewById(R.id.buy).performClick();
        // With no handling app installed, the link opens in a WebFragment.
        Fragment web = show(shadowOf(buy).getNextStartedActivity());
        assertTrue(web instanceof WebFragment);
        assertEquals(link, web.getArguments().getString("url"));

        // Once the package is installed, the same click starts that app with the link's http
        // scheme replaced by the app's own scheme.
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        shadowOf(App.get().getPackageManager()).installPackage(taobao);
        buy.findViewById(R.id.buy).performClick();
        Intent app = shadowOf(buy).getNextStartedActivity();
        assertEquals("com.taobao.taobao", app.getComponent().getPackageName());
        assertEquals("taobao://item.taobao.com/item.htm?id=1", app.getDataString());
    }
}

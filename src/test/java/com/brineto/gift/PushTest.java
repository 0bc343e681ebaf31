/*
 * Drives push handling end to end under Robolectric. push broadcasts a pass-through payload to the
 * app's own package. The app posts a notification whose id is the payload's type, and tap reads
 * the intent saved in that notification's PendingIntent so a test can replay the tap on a new or
 * running MainActivity. server.pushCount(0) counts shown pushes and server.pushCount(1) counts
 * taps. The tests read both before acting and then wait on them, because the reports reach the
 * server asynchronously and the server is shared by every test in the class.
 */
package com.brineto.gift;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brineto.gift.application.App;
import com.brineto.gift.fragment.ArticlesFragment;
import com.brineto.gift.fragment.Settings;
import com.brineto.gift.fragment.WebFragment;
import com.brineto.gift.ui.ArticleDetail;
import com.brineto.gift.ui.MainActivity;
import com.brineto.gift.utils.ResUtil;
import com.igexin.sdk.PushConsts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends BrowseTestBase {

    /** Broadcasts a pass-through message the way the Getui service hands it to the app. */
    private static void push(String payload) {
        // setPackage limits the broadcast to receivers in this app's own package.
        Intent intent = new Intent(PushConsts.ACTION).setPackage(App.get().getPackageName());
        intent.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA);
        // The payload goes as UTF-8 bytes, the form the pass-through extra carries; a non-JSON
        // string such as "hello" is sent the same way.
        intent.putExtra(PushConsts.PAYLOAD, payload.getBytes(StandardCharsets.UTF_8));
        App.get().sendBroadcast(intent);
        // sendBroadcast only queues delivery on the main looper, so idling runs the receiver
        // before the caller inspects the notifications.
        idle();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** What a tap on the notification of this push type sends. */
    private static Intent tap(int type) {
        // Lookup is by notification id, which is the push type, so a later push of the same type
        // replaces the earlier one and tap returns the newest intent.
        return shadowOf(notifications().getNotification(type).contentIntent).getSavedIntent();
    }

    private static void inBackground() {
        ActivityManager am = (ActivityManager) App.get().getSystemService(Context.ACTIVITY_SERVICE);
        // With an empty process list the app does not find itself in the foreground; without this,
        // a type-0 push posts nothing, as the last test shows.
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
    }

    @Test
    public void pushShowsNotificationWhoseTapAtStartOpensTheArticle() throws Exception {
        // Baselines are taken first so the waits below compare against this test's own actions and
        // not the absolute counts.
        final int shown = server.pushCount(0), tapped = server.pushCount(1);
        push("{\"type\":1,\"title\":\"今日好礼\",\"msg\":\"送给爸妈的健康好礼\",\"data\":{\"id\":1}}");
        Notification n = notifications().getNotification(1);
        assertEquals("今日好礼", shadowOf(n).getContentTitle().toString());
        assertEquals("送给爸妈的健康好礼", shadowOf(n).getContentText().toString());
        // The shown report arrives asynchronously, so it is waited for rather than asserted.
        waitFor(() -> server.pushCount(0) == shown + 1);

        // Building MainActivity from the tapped intent stands for a start from the notification;
        // it forwards to ArticleDetail with data.id, here 1, as the long extra "id".
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap(1)).setup().get();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(1L, detail.getLongExtra("id", 0));
        waitFor(() -> server.pushCount(1) == tapped + 1);
    }

    @Test
    public void tapsReachRunningMainActivity() throws Exception {
        inBackground();
        final int tapped = server.pushCount(1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Leaving home for Settings first means that finding ArticlesFragment afterwards proves
        // the tap navigated.
        main.selectItem(3);
        idle();
        assertTrue(shown(main) instanceof Settings);

        push("{\"type\":0,\"title\":\"礼物说\",\"msg\":\"新的一期来了\"}");
        // newIntent delivers the tap to the already running activity instead of building a new
        // one.
        controller.newIntent(tap(0));
        idle();
        assertTrue(shown(main) instanceof ArticlesFragment);

        // a type this version does not know opens home too
        main.selectItem(3);
        push("{\"type\":9,\"title\":\"新玩法\",\"msg\":\"进来看看\"}");
        controller.newIntent(tap(9));
        idle();
        assertTrue(shown(main) instanceof ArticlesFragment);

        // For type 4, data.at becomes the web page's title and data.lp its url, and the tap starts
        // a new screen rather than switching tabs.
        push("{\"type\":4,\"title\":\"活动\",\"msg\":\"进来看看\",\"data\":{\"at\":\"圣诞专场\",\"lp\":\"http://example.org/x\"}}");
        controller.newIntent(tap(4));
        Fragment web = show(shadowOf(main).getNextStartedActivity());
        assertTrue(web instanceof WebFragment);
        assertEquals("圣诞专场", web.getArguments().getString("title"));
        assertEquals("http://example.org/x", web.getArguments().getString("url"));

        // With no at field, the title falls back to R.string.sys_activity.
        push("{\"type\":4,\"title\":\"活动\",\"msg\":\"进来看看\",\"data\":{\"lp\":\"http://example.org/y\"}}");
        controller.newIntent(tap(4));
        web = show(shadowOf(main).getNextStartedActivity());
        assertEquals(ResUtil.getString(R.string.sys_activity), web.getArguments().getString("title"));
        // Four taps were made: types 0, 9, 4 and 4.
        waitFor(() -> server.pushCount(1) == tapped + 4);
    }

    @Test
    public void foreignPayloadsAndMainWhileInForegroundPostNothing() throws Exception {
        final int shown = server.pushCount(0);
        // Nothing posts for any of these three: "hello" is not JSON, type 9 is unknown, and type 0
        // is skipped because inBackground was not called here.
        push("hello");
        push("{\"type\":9,\"title\":\"?\",\"msg\":\"?\"}");
        push("{\"type\":0,\"title\":\"礼物说\",\"msg\":\"新的一期来了\"}");
        assertEquals(0, notifications().size());

        // a gift push is shown; its tap is counted but opens nothing yet
        push("{\"type\":3,\"title\":\"礼物\",\"msg\":\"礼物\",\"data\":{\"id\":1}}");
        waitFor(() -> server.pushCount(0) == shown + 1);
        final int tapped = server.pushCount(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap(3)).setup().get();
        // The tap starts no activity, yet the wait below still expects it to be reported.
        assertNull(shadowOf(main).getNextStartedActivity());
        waitFor(() -> server.pushCount(1) == tapped + 1);
    }
}

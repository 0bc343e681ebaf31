/*
 * Robolectric tests that drive the account screens through their real activities against the test
 * server: login, masked stored phone, registration with SMS and voice codes, password reset with
 * its countdown, third-party login, logout and session expiry. Screens are followed hop by hop: a
 * tap records a started intent, the intent is built into an activity, and results are handed back
 * with receiveResult. Server-side accounts and verification codes come from newUser, post and
 * server.codeFor. The last test checks the password rules directly, without any screen.
 */
package com.brineto.gift;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.brineto.gift.fragment.Login;
import com.brineto.gift.fragment.Mine;
import com.brineto.gift.fragment.VCode;
import com.brineto.gift.helper.PasswordHelper;
import com.brineto.gift.netapi.UserApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.ui.MainActivity;
import com.brineto.gift.utils.EncryptUtil;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, reset password, third-party login, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends BrowseTestBase {

    /**
     * Reads the background's current state drawable, which must be a ColorDrawable for the cast to
     * work; this is how the enabled (gold) and disabled (grey) looks are told apart.
     */
    private static int buttonColour(View button) {
        return ((ColorDrawable) button.getBackground().getCurrent()).getColor();
    }

    // ---- screens ----

    @Test
    public void logInFromDrawerHeaderLoadsProfileAndOpensMine() throws Exception {
        // Creates the account on the server first, so that the later login with this phone and
        // password can succeed.
        newUser("13900000012", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Position 0 of the drawer's adapter is the header, and tapping its R.id.header starts the
        // Login screen.
        View header = drawer.getAdapter().getView(0, null, drawer);
        header.findViewById(R.id.header).performClick();

        Fragment login = show(shadowOf(main).getNextStartedActivity());
        Activity a = login.getActivity();
        View v = login.getView();
        EditText phone = field(v, R.id.login_input, 0);
        // In the InputView, child 0 is the phone field and child 1 is the password field.
        final EditText pwd = field(v, R.id.login_input, 1);
        // disabled and grey while a field is empty
        assertEquals(a.getResources().getColor(R.color.grey), buttonColour(v.findViewById(R.id.login)));
        // Clicking the disabled-looking button still validates: with both fields empty, the
        // empty-phone toast comes first.
        v.findViewById(R.id.login).performClick();
        assertEquals(ResUtil.getString(R.string.empty_phone), ShadowToast.getTextOfLatestToast());
        phone.setText("13900000012");
        v.findViewById(R.id.login).performClick();
        // With a phone but an empty password, the password rule rejects the input.
        assertEquals(ResUtil.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());

        pwd.setText("wrong1");
        // Once both fields are filled the button turns gold; "wrong1" passes the local rules, so
        // the rejection must come from the server.
        assertEquals(a.getResources().getColor(R.color.gold), buttonColour(v.findViewById(R.id.login)));
        v.findViewById(R.id.login).performClick();
        // After the server refuses, the screen clears the password field and the app stays logged
        // out.
        waitFor(() -> pwd.length() == 0);
        assertFalse(UserUtil.getLoginStatus());

        pwd.setText("abc123");
        v.findViewById(R.id.login).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(UserUtil.getLoginStatus());
        assertEquals("13900000012", UserUtil.getUserPhone());
        // 1912: the profile comes in (with the stored cookie), then the queued runnable opens Mine
        final TextView name = (TextView) header.findViewById(R.id.name);
        waitFor(() -> "用户0012".equals(name.getText().toString()));
        // Mine is asked for through startActivityForResult on the main activity, named by the
        // reusing_fragment extra.
        assertEquals(Mine.class.getName(), nextForResult(main).getStringExtra("reusing_fragment"));
    }

    @Test
    public void loginWithMaskedStoredPhoneSendsTheStoredPhone() throws Exception {
        newUser("13900000099", "abc123");
        // Saving the phone before the screen opens makes Login prefill it in masked form.
        UserUtil.saveUserPhone("13900000099");
        Fragment login = show(screen(Login.class, null));
        Activity a = login.getActivity();
        EditText pwd = field(login.getView(), R.id.login_input, 1);
        // The mask keeps the first 3 and last 4 digits, e.g. 13900000099 is shown as 139****0099,
        // and focus moves to the password field.
        assertEquals("139****0099", field(login.getView(), R.id.login_input, 0).getText().toString());
        assertTrue(pwd.isFocused());
        pwd.setText("abc123");
        login.getView().findViewById(R.id.login).performClick();
        waitFor(a::isFinishing);
        // Login succeeds, so the stored phone, not the masked text, was sent.
        assertEquals("13900000099", UserUtil.getUserPhone());
        // the password sent is not in the device log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // No log message may contain the md5 of the password.
            assertFalse(item.msg, item.msg.contains(EncryptUtil.md5("abc123")));
        }
    }

    @Test
    public void registerThroughVCodeLogsIn() throws Exception {
        final String phone = "13900000013";
        Fragment login = show(screen(Login.class, null));
        Activity la = login.getActivity();
        login.getView().findViewById(R.id.register).performClick();
        Intent regIntent = nextForResult(la);
        Fragment reg = show(regIntent);
        View v = reg.getView();
        // A number starting with 2 is rejected with the phone_error toast before any request is
        // made.
        field(v, R.id.input_view, 0).setText("23900000013");
        field(v, R.id.input_view, 1).setText("abc123");
        v.findViewById(R.id.register).performClick();
        assertEquals(ResUtil.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
        field(v, R.id.input_view, 0).setText(phone);
        ImageView agree = (ImageView) v.findViewById(R.id.agree);
        // The agreement starts accepted: the first tap un-ticks it, and registering is then
        // refused with agree_privacy until a second tap ticks it again.
        agree.performClick();
        assertEquals(R.drawable.waitagree, shadowOf(agree.getDrawable()).getCreatedFromResId());
        v.findViewById(R.id.register).performClick();
        assertEquals(ResUtil.getString(R.string.agree_privacy), ShadowToast.getTextOfLatestToast());
        agree.performClick();
        assertEquals(R.drawable.agree, shadowOf(agree.getDrawable()).getCreatedFromResId());
        v.findViewById(R.id.register).performClick();
        // Valid input finishes the register screen at once; Robolectric does not deliver results
        // by itself, so the result is handed to Login with result code 1904.
        assertTrue(reg.getActivity().isFinishing());
        shadowOf(la).receiveResult(regIntent, 1904, shadowOf(reg.getActivity()).getResultIntent());

        // Login reacts by starting VCode.
        Intent vcodeIntent = shadowOf(la).getNextStartedActivity();
        assertEquals(VCode.class.getName(), vcodeIntent.getStringExtra("reusing_fragment"));
        final Fragment vcode = show(vcodeIntent);
        final TextView again = (TextView) vcode.getView().findViewById(R.id.re_vcode);
        // Waits until the resend link is disabled before tapping it.
        waitFor(() -> !again.isEnabled());
        PrintStream out = System.out;
        final ByteArrayOutputStream console = new ByteArrayOutputStream();
        // Server output goes to System.out, so it is captured here to see which kind of code each
        // tap requested.
        System.setOut(new PrintStream(console, true));
        try {
            // The first tap leads to an "(sms)" request and the second to a "(voice)" request;
            // finally restores the console even if a wait fails.
            again.performClick();
            waitFor(() -> console.toString().contains("(sms)"));
            again.performClick();
            waitFor(() -> console.toString().contains("(voice)"));
        } finally {
            System.setOut(out);
        }
        idle();
        ((TextView) vcode.getView().findViewById(R.id.vcode)).setText(server.codeFor(phone));
        vcode.getView().findViewById(R.id.submit).performClick();
        waitFor(() -> vcode.getActivity().isFinishing());
        // VCode's result is again handed to Login by hand, after which Login finishes with the
        // user logged in.
        shadowOf(la).receiveResult(vcodeIntent, Activity.RESULT_OK, null);
        assertTrue(la.isFinishing());
        assertTrue(UserUtil.getLoginStatus());
        assertEquals(phone, UserUtil.getUserPhone());
        // the agreement link (last: Robolectric maps results by intent filter, not extras)
        v.findViewById(R.id.agreement).performClick();
        assertNotNull(nextForResult(reg.getActivity()).getBundleExtra("reusing_args").getString("url"));
    }

    @Test
    public void resetPasswordCountsDownAndLogsIn() throws Exception {
        final String phone = "13900000014";
        newUser(phone, "old111");
        Fragment login = show(screen(Login.class, null));
        login.getView().findViewById(R.id.iforgot).performClick();
        Fragment reset = show(nextForResult(login.getActivity()));
        Activity a = reset.getActivity();
        View v = reset.getView();
        field(v, R.id.reset_input, 0).setText(phone);
        final TextView button = (TextView) v.findViewById(R.id.request_vcode);
        button.performClick();
        // Requesting a code disables the button and starts a countdown that shows 59 first.
        waitFor(() -> !button.isEnabled());
        assertEquals(ResUtil.getString(R.string.request_vcode_after, 59), button.getText().toString());
        // Moving the main looper's clock 60 seconds ahead runs the countdown out, so the button is
        // enabled again with its original text.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        assertTrue(button.isEnabled());
        assertEquals(ResUtil.getString(R.string.request_vcode), button.getText().toString());

        field(v, R.id.reset_input, 1).setText("new222");
        ((TextView) v.findViewById(R.id.vcode)).setText(server.codeFor(phone));
        v.findViewById(R.id.reset).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(UserUtil.getLoginStatus());
        // A direct login POST with the md5 of the new password must get "code":0 in the server's
        // JSON.
        assertTrue(post("/user/login", "phone=" + phone + "&pwd=" + EncryptUtil.md5("new222")).contains("\"code\":0"));
    }

    @Test
    public void thirdPartyLoginThroughUmengAndUnionLogin() throws Exception {
        Fragment login = show(screen(Login.class, null));
        Activity a = login.getActivity();
        login.getView().findViewById(R.id.ib_login_weibo).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(UserUtil.getLoginStatus());
        final String[] name = new String[1];
        // The profile is fetched through the app's own UserApi; the one-element array lets the
        // anonymous listener hand back its result.
        new UserApi().profile(new BaseBrinetoListener() {
            @Override
            public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {
                name[0] = data.data.getAsJsonObject().get("nickName").getAsString();
            }
        });
        waitFor(() -> name[0] != null);
        // The nickname is passed as the assertion message, so a failure shows the actual name.
        assertTrue(name[0], name[0].startsWith("sina_"));
    }

    @Test
    public void logoutFromSettingsKeepsPhoneAndGoesHome() throws Exception {
        logIn("13900000018", "abc123");
        // On tab 3 the logout row is visible while logged in.
        MainActivity main = tab(3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.logout_layout).getVisibility());
        main.findViewById(R.id.logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Logging out needs the confirm dialog's positive button.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(UserUtil.getLoginStatus());
        // Logging out keeps the stored phone, so the next Login can prefill it.
        assertEquals("13900000018", UserUtil.getUserPhone());
        // The application-level start carries code 1901, and main is switched back to tab 0.
        assertEquals(1901, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("code", 0));
        assertEquals(0, main.currentTab);
    }

    @Test
    public void serverCode104LogsOutAndReturnsHome() throws Exception {
        logIn("13900000104", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectItem(3);
        final boolean[] done = new boolean[1];
        // the server ends the session while the app still thinks it is logged in
        new UserApi().logout(new BaseBrinetoListener() {
            @Override
            public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        // Mine's favourites then get code 104
        show(screen(Mine.class, null));
        // On 104 the app clears the login state, returns main to tab 0, shows a toast and starts
        // the same code-1901 screen as a manual logout.
        waitFor(() -> !UserUtil.getLoginStatus());
        idle();
        assertEquals(0, main.currentTab);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(1901, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("code", 0));
    }

    // ---- rules ----

    @Test
    public void passwordRules() {
        // A null result means the password is accepted: 6 and 16 characters pass, while empty, 5
        // or 17 characters, or a space fail.
        assertNull(PasswordHelper.checkPassword("abc123"));
        assertNull(PasswordHelper.checkPassword("abcdefgh12345678"));
        assertNotNull(PasswordHelper.checkPassword(""));
        assertNotNull(PasswordHelper.checkPassword("abc12"));
        assertNotNull(PasswordHelper.checkPassword("abcdefgh123456789"));
        assertNotNull(PasswordHelper.checkPassword("abc 123"));
    }
}

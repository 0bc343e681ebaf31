package com.brineto.gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineto.gift.consts.Consts;
import com.brineto.gift.fragment.Login;
import com.brineto.gift.model.Article;
import com.brineto.gift.reuse.ReusingActivityHelper;
import com.brineto.gift.ui.MainActivity;
import com.brineto.gift.utils.EncryptUtil;
import com.brineto.gift.widget.julyteaview.InputView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: following the screens that a tap opens, logging in, and the network switch. */
public abstract class BrowseTestBase extends ServerTestBase {

    /** MainActivity on the given tab, as the drawer selects it. */
    static MainActivity tab(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.selectItem(position);
        idle();
        return main;
    }

    /** The screen that the last tap in this activity started, created and shown. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return open(intent);
    }

    static Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().visible().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that the last startActivityForResult of this activity asked for (not yet built). */
    static Intent nextForResult(Activity from) {
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    /** The fragment that a ReusingActivity hosts. */
    static Fragment fragment(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.reusing_container);
    }

    /** The intent of ReusingActivity for this fragment, as the app builds it. */
    static Intent screen(Class<? extends Fragment> fragment, Bundle args) {
        return ReusingActivityHelper.builder(RuntimeEnvironment.getApplication()).setFragment(fragment, args).build();
    }

    /** Opens the ReusingActivity of this intent and returns its fragment. */
    static Fragment show(Intent intent) {
        return fragment(open(intent));
    }

    /** Taps the toolbar's right-hand action (send, save, refresh). */
    static boolean tapAction(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        return toolbar.getMenu().performIdentifierAction(R.id.action_right, 0);
    }

    /** Taps the toolbar's back arrow. */
    static void tapBackArrow(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    static EditText field(View root, int inputViewId, int index) {
        return (EditText) ((InputView) root.findViewById(inputViewId)).getChildAt(index);
    }

    /** A form POST straight to the server (test setup only, not the app's path). */
    static String post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(Consts.host + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /** An account on the server, made as the SMS code flow makes it. */
    static void newUser(String phone, String pwd) throws IOException {
        post("/user/code", "phone=" + phone);
        post("/user/lor", "phone=" + phone + "&pwd=" + EncryptUtil.md5(pwd) + "&code=" + server.codeFor(phone));
    }

    /** Makes the account and logs in through the Login screen. */
    static void logIn(String phone, String pwd) throws Exception {
        newUser(phone, pwd);
        Fragment login = show(screen(Login.class, null));
        Activity a = login.getActivity();
        field(login.getView(), R.id.login_input, 0).setText(phone);
        field(login.getView(), R.id.login_input, 1).setText(pwd);
        login.getView().findViewById(R.id.login).performClick();
        waitFor(a::isFinishing);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the row at this adapter position. */
    static void tapRow(RecyclerView list, int position) {
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not shown", holder);
        holder.itemView.performClick();
        idle();
    }

    /** The ids of the articles a result list shows, once it shows some. */
    static List<Long> articles(final ListView list) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && list.getAdapter().getItem(0) != null);
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Article) {
                ids.add(((Article) item).id);
            }
        }
        return ids;
    }

    /** Scrolls to the last row, where a load-more list asks for the next page. */
    static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** The "loading" row below a load-more list, shown while the next page is asked for. */
    static View loadingFooter(ListView list) {
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        return ((ViewGroup) rows.getView(rows.getCount() - 1, null, list)).getChildAt(0);
    }

    /** Takes the network away; online(returned value) gives it back. */
    @SuppressWarnings("deprecation")
    static NetworkInfo offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return was;
    }

    static void online(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** The empty view of a result screen shows this image, with no spinner over it. */
    static void assertShows(View parent, int drawable) {
        View empty = parent.findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, parent.findViewById(R.id.loading).getVisibility());
        ImageView image = (ImageView) empty.findViewById(R.id.empty_image);
        assertEquals(drawable, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}

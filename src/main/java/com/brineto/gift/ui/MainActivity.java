/*
 * Hosts the main screen: a toolbar, a navigation drawer whose header shows the user's avatar and
 * name, and four fragments swapped into content_frame by selectItem. onCreate registers the
 * activity and its handler in slot 0 of App, starts the push SDK, checks for updates, builds the
 * UI, shows tab 0, binds the push client id in the background and dispatches push data from the
 * launching intent. The header view is refreshed through getProfile, onActivityResult and handler
 * messages, all ending in UserUtil.setUserProfile. Back returns to tab 0 first, then needs a
 * second press within two seconds to finish every tracked activity.
 */
package com.brineto.gift.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.igexin.sdk.PushManager;
import com.brineto.gift.R;
import com.brineto.gift.adapter.DrawerListAdapter;
import com.brineto.gift.application.App;
import com.brineto.gift.exception.DescribableException;
import com.brineto.gift.fragment.ArticlesFragment;
import com.brineto.gift.fragment.BaseFragment;
import com.brineto.gift.fragment.Discover;
import com.brineto.gift.fragment.Login;
import com.brineto.gift.fragment.Mine;
import com.brineto.gift.fragment.QuickPick;
import com.brineto.gift.fragment.Settings;
import com.brineto.gift.helper.GsonHelper;
import com.brineto.gift.helper.NotificationHelper;
import com.brineto.gift.helper.UpdateHelper;
import com.brineto.gift.model.Author;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.netapi.BaseApi;
import com.brineto.gift.netapi.PushApi;
import com.brineto.gift.netapi.UserApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.push.PushDataDispatcher;
import com.brineto.gift.reuse.ReusingActivityHelper;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.ThreadPoolUtil;
import com.brineto.gift.utils.UserUtil;
import com.brineto.gift.utils.ViewUtil;
import com.brineto.gift.utils.WeakHandler;
import com.brineto.gift.widget.julyteaview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements UpdateHelper.OnVersionChecked, WeakHandler.IHandler {

    /**
     * constants for retry strategy
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Base wait in milliseconds for initPush; it is shifted left by the attempt index, so the
     * waits are 2000, 4000 and 8000 ms.
     */
    private static final long RETRY_TIME = 2000;

    /**
     * UI
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar mToolbar;
    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    private CircleImageView avatar;
    private TextView name;

    /**
     * Fragments
     */
    private List<BaseFragment> fragments;

    /**
     * Menus
     */
    private String[] menus;

    /**
     * Index into fragments and menus; the drawer item listener sets it before closing the drawer,
     * and onDrawerClosed then shows that tab.
     */
    public int currentTab;

    private WeakHandler mHandler = new WeakHandler(this);

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * at tab 0 always show the toast.
     */
    private long mExitTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	App.get().activities.add(this);
        // Slot 0 is the one onBackPressed removes before finishing all activities.
        App.get().setHandler(mHandler, 0);
    	PushManager.getInstance().initialize(App.get());
        setContentView(R.layout.main_activity);
        UpdateHelper.checkUpdate(this);
        init();
        selectItem(0);
        initPush();
        clearNotify();
        // Push data in the launching intent is handled here; onNewIntent does the same for intents
        // delivered later.
        PushDataDispatcher.handleDispatch(this, getIntent());
    }
    
    private void init(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(ResUtil.getString(R.string.home));
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                mToolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
                // The fragment switch waits until the drawer has fully closed, using the tab the
                // item listener stored in currentTab.
                selectItem(currentTab);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            	Analytics.onEvent(MainActivity.this, "main_click_sidebar");
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();

            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        View headerView = getLayoutInflater().inflate(R.layout.drawer_listview_header, null);
        avatar = (CircleImageView) headerView.findViewById(R.id.avatar);
        name = (TextView) headerView.findViewById(R.id.name);
        // Clicks on the header area reach onClick below.
        ViewUtil.setChildOnClickListener(headerView, new int[]{R.id.header}, this);
        mDrawerList.addHeaderView(headerView);
        menus = getResources().getStringArray(R.array.item_title);
        // Order must match the menus array and the cases in selectItem, since both are indexed by
        // the same tab number.
        fragments = new ArrayList<BaseFragment>();
        fragments.add(ArticlesFragment.newInstance());
        fragments.add(QuickPick.newInstance());
        fragments.add(Discover.newInstance());
        fragments.add(Settings.newInstance());
        mDrawerList.setAdapter(new DrawerListAdapter(this, menus));
        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // position 0 is the header view
                if(position!=0) {
                	currentTab = position - 1;
                    mDrawerLayout.closeDrawer(mDrawerList);
                }
            }
        });
    	// When logged out no request is made here; message 1912 fetches the profile later.
    	if (UserUtil.getLoginStatus()){
        	getProfile();
        }
    }
    

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer state after any state restore has run.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Logs an analytics event for the tab, replaces content_frame with fragments.get(position) and
     * titles the toolbar from menus[position]; position must be 0 to 3. The checked drawer row is
     * position + 1 because row 0 is the header, so tab 2 checks row 3.
     */
    public void selectItem(int position) {

        switch (position) {
        case 0:
        	Analytics.onEvent(this, "sidebar_click_main");
            break;
        case 1:
        	Analytics.onEvent(this, "sidebar_quick_pick");
            break;
        case 2:
        	Analytics.onEvent(this, "sidebar_click_explore", new StrPair("account_state", UserUtil.getLoginStatus() ? "login" : "logout"));
            break;
        case 3:
        	Analytics.onEvent(this, "sidebar_click_setting");
            break;
        }
        currentTab = position;
        Fragment fragment = fragments.get(position);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
        mToolbar.setTitle(menus[position]);
        mDrawerList.setItemChecked(position + 1, true);
    } 
    
    private void clearNotify(){
    	NotificationHelper.getNotificationManager().cancelAll();
    }

    private void initPush() {
    	final PushManager pushManager = PushManager.getInstance();
    	final App context = App.get();
    	// Runs on a pooled thread because the retry loop sleeps between attempts.
    	ThreadPoolUtil.getInstance().Cached().execute(new Runnable() {
            public void run() {
                for (int i = 0; i < MAX_RETRY_COUNT; i++) {
                    // Binds the first non-null client id and stops; if all three reads return
                    // null, nothing is bound and the loop ends after the last wait.
                    if (pushManager.getClientid(context) != null){
                        // 绑定client_id
                    	new PushApi().getuiBind(pushManager.getClientid(context), new BaseBrinetoListener(){
                    		
                    	});
                    	break;
                    }
                    SystemClock.sleep(RETRY_TIME << i);
                }
            }
        });
    }

    private void getProfile() {
        new UserApi().profile(new BaseBrinetoListener(){

			@Override
			public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {
				super.onRequestSucceed(request, data);
				// A null result from parsing data.data leaves the stored profile and header
				// untouched.
				Author author = GsonHelper.fromJson(data.data, Author.class);
                if (author != null) {
                    UserUtil.saveProfile(author.nickName, author.avatar);
                    UserUtil.setUserProfile(avatar, name);
                    // Takes one entry from App's runnable queue, such as the task onClick offers
                    // to open the profile page after login, and runs it on the UI thread.
                    if(App.get().getRunnableQueue() != null && !App.get().getRunnableQueue().isEmpty()){
                		runOnUiThread(App.get().getRunnableQueue().poll());
                        }
                }
			}

			@Override
			public void onRequestFailed(Request<BrinetoResponse> request, BrinetoResponse data) {
				super.onRequestFailed(request, data);
				// The header is still redrawn from whatever UserUtil already stores.
				UserUtil.setUserProfile(avatar, name);
			}

			@Override
			public void onError(Request<BrinetoResponse> request, DescribableException e) {
				super.onError(request, e);
				UserUtil.setUserProfile(avatar, name);
			}
        	
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header:
        	Analytics.onEvent(this, "sidebar_click_profile", new StrPair("account_state", UserUtil.getLoginStatus() ? "login" : "logout"));
            mDrawerLayout.closeDrawer(mDrawerList);
            if (!UserUtil.getLoginStatus()) {
            	Bundle bundle = new Bundle();
            	bundle.putBoolean("canRefresh", true);
            	// The login screen is given canRefresh set to true.
            	Intent intent = ReusingActivityHelper.builder(this)//
                        .setFragment(Login.class,bundle).build();
                startActivity(intent);
                // open the profile page once login has finished
                App.get().offerRunnable(new Runnable(){

					@Override
					public void run() {
						// Request code 1911 makes onActivityResult redraw the header when the
						// profile page returns.
						MainActivity.this.startActivityForResult(//
								ReusingActivityHelper.builder(MainActivity.this)//
                        .setFragment(Mine.class,null).build(),
                        1911);
					}
                });
            } else {
                startActivityForResult(//
                        ReusingActivityHelper.builder(this)//
                                .setFragment(Mine.class,null).build(),
                                1911);
            }
            break;
        default:
            super.onClick(v);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Any result code refreshes the header, since the profile may have changed on that page.
        case 1911:
        	UserUtil.setUserProfile(avatar, name);
        	break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    public void onNewVersion(UpdateHelper.Version vs, boolean isForce) {
        UpdateHelper.showNewVersion(this, vs, isForce);
    }

    @Override
    public void onNoNewVersion() {

    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.i("onNewIntent : ", intent);
        PushDataDispatcher.handleDispatch(this, intent);
    }

    @Override
    public void handleMessage(Message msg) {
        // Message codes: 1900 opens the login screen, 1901 returns to tab 0 and redraws the
        // header, 1905 only redraws it, 1912 refetches the profile and rebinds push.
        switch (msg.what) {
        case 1900:
        	Intent intent = ReusingActivityHelper.builder(this).//
        			setFragment(Login.class, null).build();
        	startActivity(intent);
        	break;
        case 1901:
        	selectItem(0);
        	// falls through to refresh the profile
        case 1905:
        	UserUtil.setUserProfile(avatar, name);
        	break;
        case 1912:
        	// Both steps run again on this message: getProfile reloads the header and initPush
        	// retries binding the client id.
        	getProfile();
        	initPush();
        	break;
        }
    }

    @Override
    public void onBackPressed() {
        // Presses at 0 ms and 1500 ms on tab 0 exit; at 0 ms and 2500 ms the second press only
        // shows the toast again and resets the timer.
        if(currentTab != 0) {
        	selectItem(0);
        } else if(System.currentTimeMillis() - mExitTime > 2000) {
            Toast.makeText(this, ResUtil.getString(R.string.doule_click_to_exit), Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
        	// Removes the handler, cancels requests through BaseApi, finishes each non-null
        	// tracked activity and clears the thread pool.
        	App.get().removeHandler(0);
        	new BaseApi().cancelAll();
        	for(Activity activity : App.get().activities) {
                if(activity != null) {
                	activity.finish();
                }
            }
        	ThreadPoolUtil.getInstance().clear();
        }
    }
}

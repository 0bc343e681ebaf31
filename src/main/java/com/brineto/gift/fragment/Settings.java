/*
 * Runs the settings screen: clearing the cache, checking for updates, opening the NPS, feedback
 * and about pages, and logging out. The logout row is shown only while a user is logged in.
 * Clearing the cache and logging out both ask for confirmation in a dialog first. An approved
 * cache clear runs CacheHelper.clearCache on an AsyncTask and refreshes the shown size when it
 * finishes. The update check shows a progress dialog, and the OnVersionChecked callbacks hide it
 * again.
 */
package com.brineto.gift.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brineto.gift.R;
import com.brineto.gift.application.App;
import com.brineto.gift.helper.CacheHelper;
import com.brineto.gift.helper.UpdateHelper;
import com.brineto.gift.reuse.ReusingActivityHelper;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.DialogUtils;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.ToastUtil;
import com.brineto.gift.utils.UserUtil;
import com.brineto.gift.utils.ViewUtil;

public class Settings extends BaseFragment implements UpdateHelper.OnVersionChecked
{
    
    /**
     * Builds the fragment with an empty arguments bundle.
     */
    public static Settings newInstance()
    {
        Settings fragment = new Settings();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    
    private View parent;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        parent = inflater.inflate(R.layout.settings, container, false);
        // Routes the six setting rows to onClick.
        ViewUtil.setChildOnClickListener(parent, new int[] {R.id.clear_cache, R.id.feedback, R.id.about_us, R.id.logout, R.id.nps,
                R.id.check_update}, this);
        // Both helpers read from parent, so they run only after the inflate above.
        showCacheSize();
        showLogout();
        return parent;
    }
    
    private void showLogout()
    {
        // Login status is checked once, when the view is created; a logout done on this screen
        // does not re-run this check.
        if(UserUtil.getLoginStatus()){
            ViewUtil.showView(parent.findViewById(R.id.logout_layout),false);
        } else {
            ViewUtil.goneView(parent.findViewById(R.id.logout_layout),false);
        }
    }
    
    private void showCacheSize()
    {
        // If the cache size can't be read, the old text stays and the failure is only logged.
        try
        {
            ViewUtil.setTextView(parent, R.id.cache_size, CacheHelper.getAllCacheSize());
        }
        catch (Exception e)
        {
            L.e("get cache size error");
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.clear_cache:
                Analytics.onEvent(getActivity(), "set_click_clear_cache");
                clearCache();
                break;
            case R.id.check_update:
                // The progress dialog stays up until onNewVersion or onNoNewVersion dismisses it.
                showProgress(null, R.string.check_update);
                Analytics.onEvent(getActivity(), "set_click_check_update");
                UpdateHelper.checkUpdate(this, true);
                break;
            case R.id.nps:
                Analytics.onEvent(getActivity(), "set_click_NPS");
                // Each sub-page is opened as a fragment hosted by ReusingActivityHelper, with no
                // arguments.
                startActivity(ReusingActivityHelper.builder(this).setFragment(Nps.class, null).build());
                break;
            case R.id.feedback:
                Analytics.onEvent(getActivity(), "set_click_feedback");
                startActivity(ReusingActivityHelper.builder(this).setFragment(Feedback.class, null).build());
                break;
            case R.id.about_us:
                Analytics.onEvent(getActivity(), "set_click_about_us");
                startActivity(ReusingActivityHelper.builder(this).setFragment(AboutUs.class, null).build());
                break;
            case R.id.logout:
                Analytics.onEvent(getActivity(), "set_click_logout");
                logout();
                break;
            default:
                break;
        }
    }
    
    private void logout()
    {
        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback()
        {
            @Override
            public void onPositive(DialogInterface dialog)
            {
                super.onPositive(dialog);
                //退出登录后保留手机号
                String phone = UserUtil.getUserPhone();
                UserUtil.logout(App.get(), true);
                UserUtil.saveUserPhone(phone);
            }
        };
        DialogUtils.showConfirm(getActivity(), ResUtil.getString(R.string.logout),
                ResUtil.getString(R.string.logout_sure), callback);
    }
    
    private void clearCache()
    {
        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback()
        {
            @Override
            public void onPositive(DialogInterface dialog)
            {
                super.onPositive(dialog);
                // Only the confirm button logs the confirm event and starts the clear; cancel logs
                // its own event and does nothing else.
                Analytics.onEvent(getActivity(), "set_click_confirm_clear_cache");
                doClearCache();
            }
            
            @Override
            public void onNegative(DialogInterface dialog)
            {
                Analytics.onEvent(getActivity(), "set_click_cancel_clear_cache");
                super.onNegative(dialog);
            }
        };
        DialogUtils.showConfirm(getActivity(), ResUtil.getString(R.string.clear_cache),
                ResUtil.getString(R.string.clear_cache_sure), callback);
    }
    
    private void doClearCache()
    {
        // The progress dialog is shown on the main thread before the background work starts;
        // onPostExecute hides it.
        showProgress(null, R.string.clear_cache);
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>()
        {
            @Override
            protected String doInBackground(String... params)
            {
                // The cache is deleted off the main thread; the String result is unused and always
                // null.
                CacheHelper.clearCache();
                return null;
            }
            
            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread, so it can hide the progress dialog,
                // re-read the now smaller cache size and show the finished toast.
                dismissProgressDialog();
                showCacheSize();
                ToastUtil.toast(Settings.this, R.string.clear_cache_finished);
            }
        };
        task.execute();
    }
    
    @Override
    public void onNewVersion(UpdateHelper.Version version, boolean isForce)
    {
        UpdateHelper.showNewVersion(getActivity(), version, isForce);
        dismissProgressDialog();
    }
    
    @Override
    public void onNoNewVersion()
    {
        // The up-to-date case also goes through showNewVersion, passing a null version and not
        // forced.
        UpdateHelper.showNewVersion(getActivity(), null, false);
        dismissProgressDialog();
    }
}

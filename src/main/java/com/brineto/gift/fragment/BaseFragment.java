/*
 * Base class for the app's fragments. It reports page start and end to Analytics using the class's
 * simple name, logs lifecycle steps, and finishes the host activity with an optional result. It
 * tracks at most one progress dialog and sets up the layout's toolbar as the support action bar.
 * As a BaseApi listener, onResponse closes any progress dialog and then routes a response by its
 * code to onRequestSucceed, which is empty by default, or to onRequestFailed. Transport errors
 * reach onError, which shows a toast. Subclasses override these hooks and onClick.
 */
package com.brineto.gift.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.volley.Request;
import com.brineto.gift.R;
import com.brineto.gift.exception.DescribableException;
import com.brineto.gift.netapi.ApiCode;
import com.brineto.gift.netapi.BaseApi;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.DialogUtils;
import com.brineto.gift.utils.LogCat;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.ToastUtil;
import com.brineto.gift.utils.ViewUtil;

public class BaseFragment extends Fragment implements BaseApi.Listener<BrinetoResponse>,
        View.OnClickListener {
    /**
     * The only dialog this class can dismiss: showProgress replaces it and dismissProgressDialog
     * clears it.
     */
    private ProgressDialog progressDialog;

    /**
     * Created with this instance, so log lines can be attributed to the concrete subclass.
     */
    protected LogCat L = LogCat.createInstance(this);

    /**
     * Asks the window to keep the soft keyboard hidden; does nothing when detached or when there
     * is no window.
     */
    protected void hideKeyboardAtStart() {
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with onPageStart in onResume under the same simple name, so both calls refer to
        // one page.
        Analytics.onPageEnd(getClass().getSimpleName()); // 统计 Fragment
        L.i("onPause");
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.onPageStart(getClass().getSimpleName()); // 统计Fragment
        L.i("onResume");
    }

    /**
     * With no result given, the host activity finishes as RESULT_CANCELED.
     */
    protected void finish() {
        finish(Activity.RESULT_CANCELED, null);
    }

    protected void finish(int resultCode) {
        finish(resultCode, null);
    }

    /**
     * Does nothing when the fragment is detached. A null data uses the setResult overload without
     * an Intent.
     */
    public void finish(int resultCode, Intent data) {
        if (getActivity() != null) {
            if (data == null) {
                getActivity().setResult(resultCode);
            } else {
                getActivity().setResult(resultCode, data);
            }
            getActivity().finish();
        }
    }

    @Override
    public void onResponse(Request<BrinetoResponse> request, BrinetoResponse data) {
        // Closes the dialog first, so it goes away on every outcome, including a null body, which
        // only toasts a server error and calls neither hook.
        dismissProgressDialog();
        if (data == null) {
            ToastUtil.toast(this, R.string.server_error);
            return;
        }
        // Code 0 means success. Any other code goes to onRequestFailed, which by default hands it
        // to BrinetoResponse.handleErrorCode.
        if (data.code == ApiCode.ok) {
            onRequestSucceed(request, data);
        } else {
            onRequestFailed(request, data);
        }
    }

    public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {
    }

    /**
     * Default failure path; subclasses override it to react to a failed request.
     */
    public void onRequestFailed(Request<BrinetoResponse> request, BrinetoResponse data) {
        BrinetoResponse.handleErrorCode(getActivity(), data);
    }

    @Override
    public void onError(Request<BrinetoResponse> request, DescribableException error) {
        // Also clears any progress dialog before showing the error's message as a toast.
        dismissProgressDialog();

        ToastUtil.toastError(this, error.getMessage());
    }

    protected Dialog showProgress(String title, int resId) {
        return showProgress(title, ResUtil.getString(resId), null);
    }

    public Dialog showProgress(String title, String message) {
        return showProgress(title, message, null);
    }

    protected Dialog showProgress(String title, int resId, DialogInterface.OnCancelListener listener) {
        return showProgress(title, ResUtil.getString(resId), listener);
    }

    /**
     * Dismisses any earlier dialog before showing a new one, so only one reference is held. A
     * non-null listener makes the dialog cancellable; otherwise the settings from DialogUtils
     * stand.
     */
    protected Dialog showProgress(String title, String message, DialogInterface.OnCancelListener listener) {
        dismissProgressDialog();

        progressDialog = DialogUtils.showProgressDialog(getActivity(), title, message);
        if (listener != null) {
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(listener);
        }
        return progressDialog;
    }

    /**
     * IllegalArgumentException is ignored without logging and other exceptions are logged. The
     * finally block clears the reference in every case, so a second call does nothing.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {} catch (Exception e) {
            L.e(e);
        } finally {
            progressDialog = null;
        }
    }

    protected AlertDialog showConfirmDialog(CharSequence title, CharSequence message,
            DialogUtils.ConfirmCallback callback) {
        // Delegates to DialogUtils with the host activity.
        return DialogUtils.showConfirm(getActivity(), title, message, callback);
    }
    /** 设置toolbar相关的 */
    protected void setToolBar(View parent, String title, int leftRes, View.OnClickListener listener) {
        // The navigation icon and listener are set on the toolbar after buildToolBar has made it
        // the support action bar.
        Toolbar mToolbar = buildToolBar(parent, title);
        mToolbar.setNavigationIcon(leftRes);
        mToolbar.setNavigationOnClickListener(listener);
    }
   
    /**
     * Default navigation hides the keyboard and finishes the activity as RESULT_CANCELED.
     */
    protected void setToolBar(View parent, String title, int leftRes) {
        Toolbar mToolbar = buildToolBar(parent, title);
        mToolbar.setNavigationIcon(leftRes);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.hideKeyboard(v);
                finish();
            }
        });
    }
    
    private Toolbar buildToolBar(View parent, String title) {
        // The host must be an AppCompatActivity, or this cast throws; the layout must contain
        // R.id.toolbar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar mToolbar = (Toolbar) parent.findViewById(R.id.toolbar);
        // A null or empty title leaves the toolbar's existing title in place.
        if (!TextUtils.isEmpty(title)) {
            mToolbar.setTitle(title);
        } 
        activity.setSupportActionBar(mToolbar);
        return mToolbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.i("onCreateView");
        // The support Fragment's default returns no view, so subclasses override this to inflate
        // their own layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        L.i("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        L.i("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Empty default; subclasses forward unhandled view ids here.
     */
    @Override
    public void onClick(View v) {
        
    }
}

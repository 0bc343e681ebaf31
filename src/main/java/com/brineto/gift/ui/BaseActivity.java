/*
 * Base activity for the app's screens. It logs creation and destruction, reports resume and pause
 * to Analytics, and offers helpers for one progress dialog at a time, confirm dialogs and a custom
 * action bar. It is also the network listener: onResponse and onError first close the progress
 * dialog, then onResponse hands the result to onRequestSucceed or onRequestFailed, which
 * subclasses override. The action bar's left, title and right views all send clicks to onClick,
 * where the left view hides the keyboard and finishes the activity.
 */
package com.brineto.gift.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.brineto.gift.R;
import com.brineto.gift.application.App;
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

public class BaseActivity extends AppCompatActivity implements
        BaseApi.Listener<BrinetoResponse>, View.OnClickListener {

    /**
     * Logger created with this activity, available to subclasses.
     */
    protected LogCat L = LogCat.createInstance(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i("onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.i("onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    /**
     * The one progress dialog this activity tracks; each showProgress call replaces it.
     */
    private ProgressDialog progressDialog;

    protected Dialog showProgress(String title, int msgId) {
       return showProgress(title, ResUtil.getString(msgId), null);
    }

    protected Dialog showProgress(String title, String msg) {
        return showProgress(title, msg, null);
    }

    protected Dialog showProgress(String title, int msgId, DialogInterface.OnCancelListener onCancelListener) {
        return showProgress(title, ResUtil.getString(msgId), onCancelListener);
    }

    /**
     * The other showProgress overloads end here, with a string id resolved through ResUtil or a
     * null listener.
     */
    protected Dialog showProgress(String title, String msg, DialogInterface.OnCancelListener onCancelListener) {
        // Closes any earlier dialog before the field is overwritten, so a previous dialog is not
        // left open once its reference is lost.
        dismissProgressDialog();
        progressDialog = DialogUtils.showProgressDialog(this, title, msg);
        // The dialog is made cancelable only when a listener is given; otherwise it keeps whatever
        // cancel setting DialogUtils gave it.
        if (onCancelListener != null) {
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(onCancelListener);
        }
        return progressDialog;
    }

    public void dismissProgressDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.hide();
        }
    }

    protected AlertDialog showConfirmDialog(CharSequence title, CharSequence message,
                                            DialogUtils.ConfirmCallback confirmCallback) {
        return DialogUtils.showConfirm(this, title, message, confirmCallback);
    }

    /**
     * left and right are drawable resource ids; 0 clears the image, so passing 0 for right leaves
     * that slot blank.
     */
    protected void setCustomActionBar(String title, int left, int right) {
        View viewTitleBar = buildActionBar(R.layout.actionbar, title, left);
        ImageView ivRight = (ImageView) viewTitleBar.findViewById(R.id.right);
        if (right != 0) {
            ivRight.setImageResource(right);
        } else {
            ivRight.setImageBitmap(null);
        }
    }

    /**
     * Same as setCustomActionBar, but right is a string resource id shown as text, and 0 clears
     * the text.
     */
    protected void setCustomActionBarText(String title, int left, int right) {
        View viewTitleBar = buildActionBar(R.layout.actionbar_text, title, left);
        TextView tvRight = (TextView) viewTitleBar.findViewById(R.id.right);
        if (right != 0) {
            tvRight.setText(right);
        } else {
            tvRight.setText(null);
        }
    }

    /**
     * Inflates the layout, sets its title and installs it as a full-size, centered custom action
     * bar view with the default title hidden. If there is no support action bar, the view is still
     * built and returned but not shown.
     */
    protected View buildActionBar(int layout, String title, int left) {
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View viewTitleBar = LayoutInflater.from(App.get()).inflate(layout, null);
        ViewUtil.setTextView(viewTitleBar, R.id.title, title);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setCustomView(viewTitleBar, lp);
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ab.setDisplayShowCustomEnabled(true);
        }

        // All three views report clicks to this activity, so a subclass that overrides onClick
        // must call super to keep the back behavior of the left view.
        ViewUtil.setChildOnClickListener(viewTitleBar, new int[]{R.id.left,R.id.title,R.id.right}, this);
        ImageView ivLeft = (ImageView) viewTitleBar.findViewById(R.id.left);
        if (left != 0) {
            ivLeft.setImageResource(left);
        } else {
            ivLeft.setImageBitmap(null);
        }
        return viewTitleBar;
    }

    /**
     * A null response shows a server-error toast and calls neither hook. A non-null response goes
     * to onRequestSucceed only when its code equals ApiCode.ok, and to onRequestFailed for any
     * other code.
     */
    @Override
    public void onResponse(Request<BrinetoResponse> request, BrinetoResponse response) {
       dismissProgressDialog();
        if (response == null) {
            ToastUtil.toast(this, R.string.server_error);
        } else if (response.code == ApiCode.ok) {
            onRequestSucceed(request, response);
        } else {
            onRequestFailed(request, response);
        }
    }

    @Override
    public void onError(Request<BrinetoResponse> request, DescribableException error) {
        dismissProgressDialog();
        ToastUtil.toastError(this, error.getMessage());
    }

    /**
     * Empty by default; subclasses override it to use a successful result.
     */
    public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse response) {
    }

    /**
     * Default failure handling passes the response to BrinetoResponse.handleErrorCode.
     */
    public void onRequestFailed(Request<BrinetoResponse> request, BrinetoResponse response) {
        BrinetoResponse.handleErrorCode(this, response);
    }

    protected void finish(int result) {
        finish(result, null);
    }

    /**
     * A null intent sets only the result code; otherwise the intent goes back to the caller with
     * it. Either way the activity then finishes.
     */
    public void finish(int result, Intent intent) {
        if (intent == null) {
            setResult(result);
        } else {
            setResult(result, intent);
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left:
                ViewUtil.hideKeyboard(view);
                finish();
                break;
        }
    }
}

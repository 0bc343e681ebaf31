/*
 * Lets the user type free-text feedback and send it to the server, with a live character counter
 * and a discard confirmation. The fragment registers itself as the text watcher of the content
 * field, so every edit updates the counter view. The toolbar submit item runs validation, logs an
 * analytics event, shows progress and calls InfoApi, which reports back to this fragment. A
 * successful request closes the screen with RESULT_OK. Leaving through the toolbar arrow or the
 * back callback asks for confirmation only when something has been typed.
 */
package com.brineto.gift.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Request;
import com.brineto.gift.R;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.netapi.InfoApi;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.reuse.ReusingActivity;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.DialogUtils;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.ToastUtil;
import com.brineto.gift.utils.ViewUtil;

public class Feedback extends BaseFragment implements TextWatcher, ReusingActivity.onBackPressedCallback {

    /**
     * Root view inflated in onCreateView; every later lookup of the content field and counter goes
     * through it, so those lookups assume onCreateView has run.
     */
    private View parent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.feedback, container, false);
        EditText et = (EditText) parent.findViewById(R.id.content);
        et.addTextChangedListener(this);
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolBar(parent, ResUtil.getString(R.string.feedback), R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same path as the back callback, so the toolbar arrow also gets the
                // discard confirmation.
                ViewUtil.hideKeyboard(v);
                onBackPressed();
            }
        });
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.submit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;
        switch (item.getItemId()) {
            // The submit item from R.menu.submit; any other item goes to the base class, and its
            // answer is returned.
            case R.id.action_right:
                sendFeedback();
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }

    private void sendFeedback() {
        String content = ViewUtil.getTextViewText(parent, R.id.content);
        // Empty or null text only shows an error toast; no request is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.toastError(this, R.string.feebback_empty);
        } else {
            Analytics.onEvent(getActivity(), "send_feedback", new StrPair("feedback_content", content));
            showProgress(null, null);
            // The fragment is the request callback, so success arrives in onRequestSucceed below.
            new InfoApi().feedback(content, this);
        }
    }

    @Override
    public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {
        super.onRequestSucceed(request, data);
        // Closes the screen with RESULT_OK and no data once the request succeeds.
        finish(Activity.RESULT_OK, null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // At 1000 characters or more only a toast is shown and the counter keeps its previous
        // text, so it stays at 999/1000 when the 1000th character is typed.
        if (s != null && s.toString().length() >= 1000) {
            ToastUtil.toast(this, R.string.feedback_length_limit);
        } else {
            int length = s == null ? 0 : s.length();
            ViewUtil.setTextView(parent, R.id.feedback_limit, String.format("%s/1000", length));
        }
    }

    @Override
    public boolean onBackPressed() {

        String feedbackContent = ViewUtil.getTextViewText(parent, R.id.content);
        // With nothing typed the screen closes at once and false is returned; otherwise a confirm
        // dialog is shown whose positive button finishes the screen, and true is returned because
        // the dialog now decides.
        if (TextUtils.isEmpty(feedbackContent)) {
            finish();
            return false;
        } else {
            DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    super.onPositive(dialog);
                    Feedback.this.finish();
                }
            };
            DialogUtils.showConfirm(getActivity(), null, ResUtil.getString(R.string.sure_exit), callback);
            return true;
        }
    }
}

/*
 * Resets the password for a phone number with a verification code, then logs the user in.
 * requestVCode asks UserApi for a code, and on success posts this fragment as a Runnable that
 * turns the code button into a countdown. reset validates the form and sends the phone, the MD5 of
 * the new password and the code, with this fragment as the listener. Its onRequestSucceed override
 * then shows a toast, logs in and finishes with RESULT_OK. The canRefresh argument goes to
 * UserUtil.login unchanged, and stays false when there are no arguments.
 */
package com.brineto.gift.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.brineto.gift.R;
import com.brineto.gift.helper.PasswordHelper;
import com.brineto.gift.netapi.UserApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.EncryptUtil;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.ToastUtil;
import com.brineto.gift.utils.UserUtil;
import com.brineto.gift.utils.ViewUtil;
import com.brineto.gift.widget.julyteaview.InputView;

public class ResetPassword extends BaseFragment implements Runnable {
    private View parent;
    private boolean canRefresh;

    /**
     * Length of the countdown in seconds; count goes back to this value after each finished
     * countdown.
     */
    private static final int MAX_COUNT = 60;

    private int count = MAX_COUNT;

    private UserApi api;

    private InputView inputView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.reset_password, container, false);
        if (getArguments() != null) {
            canRefresh = getArguments().getBoolean("canRefresh");
        }
        ViewUtil.setChildOnClickListener(parent,
                new int[]{R.id.request_vcode,
                        R.id.reset
                }, this);

        api = new UserApi();

        inputView = (InputView) parent.findViewById(R.id.reset_input);
        inputView.setPasswordHint(R.string.input_new_password);
        return parent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.request_vcode:
                ViewUtil.hideKeyboard(v);
                Analytics.onEvent(getActivity(), "res_click_send");
                requestVCode();
                break;
            case R.id.reset:
                ViewUtil.hideKeyboard(v);
                Analytics.onEvent(getActivity(), "res_click_reset");
                reset();
                break;
            default:
                ViewUtil.hideKeyboard(v);
                super.onClick(v);
                break;
        }
    }

    private void requestVCode() {
        if (inputView.phoneIsEmpty()) {
            ToastUtil.toastError(this, R.string.empty_phone);
        } else {
            // The countdown is posted only from the success callback, so a failed code request
            // leaves the button enabled.
            showProgress(null, null);
            api.code(inputView.getPhone(), new BaseBrinetoListener(this) {
                @Override
                public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {
                    super.onRequestSucceed(request, data);
                    parent.post(ResetPassword.this);
                }
            });
        }

    }

    private void reset() {
        // The code is read first but checked only third, after the phone and the password.
        String vcode = ViewUtil.getTextViewText(parent, R.id.vcode);
        if (inputView.phoneIsEmpty()) {
            ToastUtil.toastError(this, R.string.empty_phone);
        } else if (!TextUtils.isEmpty(PasswordHelper.checkPassword(inputView.getPassword()))) {
            ToastUtil.toastError(this, PasswordHelper.checkPassword(inputView.getPassword()));
        } else if (TextUtils.isEmpty(vcode)) {
            ToastUtil.toastError(this, R.string.invalid_vcode);
        } else {
            showProgress(null, null);
            // The password is sent as an MD5 hash, never as plain text; passing this as the
            // listener makes the onRequestSucceed override below handle the reply.
            new UserApi().ral(inputView.getPhone(), EncryptUtil.md5(inputView.getPassword()), vcode, this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolBar(parent, ResUtil.getString(R.string.forget_password), R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.hideKeyboard(v);
                finish();
            }
        });
    }

    // Countdown tick for the verification code button, re-posted every second
    @Override
    public void run() {
        // The decrement comes before the check, so the first tick after a sent code shows 59, and
        // the button stays disabled for 59 ticks, about 59 seconds at 1000 ms each.
        count--;
        if (count > 0) {
            TextView t = ViewUtil.setTextView(parent, R.id.request_vcode, ResUtil.getString(R.string.request_vcode_after, count));
            t.setTextColor(ResUtil.getColor(R.color.white));
            t.setEnabled(false);
            t.setClickable(false);
            // Re-posting through parent keeps every tick on the main thread; the chain stops only
            // when count reaches 0.
            parent.postDelayed(this, 1000);
        } else {
            // When count reaches 0, the label reverts, the button is enabled again and count is
            // reset to 60, ready for the next request.
            TextView t = ViewUtil.setTextView(parent, R.id.request_vcode, R.string.request_vcode);
            t.setTextColor(ResUtil.getColor(R.color.white));
            t.setEnabled(true);
            t.setClickable(true);
            count = MAX_COUNT;
        }
    }
    @Override
    public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {
        super.onRequestSucceed(request, data);
        ToastUtil.toast(this, R.string.reset_succeed);
        // Logs in with the phone number only; canRefresh is passed through as read from the
        // arguments.
        UserUtil.login(inputView.getPhone(),canRefresh);
        // RESULT_OK with an empty Intent tells the caller the reset succeeded; no data travels
        // with it.
        finish(Activity.RESULT_OK, new Intent());
    }
}

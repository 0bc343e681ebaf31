/*
 * Signs the user in with phone and password, and leads to registration, password reset,
 * verification-code entry and third-party sign-in. The last stored phone is pre-filled in masked
 * form. The password is sent as an MD5 hash through UserApi, with this fragment as the callback;
 * success records the login through UserUtil and closes with RESULT_OK. The canRefresh flag read
 * from the arguments is passed on to LoginHelper, to each child screen and to UserUtil.login.
 * Child screens are started for results, and a RESULT_OK from any of them closes this screen too.
 */
package com.brineto.gift.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.volley.Request;
import com.brineto.gift.R;
import com.brineto.gift.helper.LoginHelper;
import com.brineto.gift.netapi.UserApi;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.reuse.ReusingActivityHelper;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.EncryptUtil;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.ToastUtil;
import com.brineto.gift.utils.UserUtil;
import com.brineto.gift.utils.ViewUtil;
import com.brineto.gift.widget.julyteaview.InputView;

import java.io.UnsupportedEncodingException;

public class Login extends BaseFragment {

    private InputView inputView;
    private UserApi api;
    /**
     * Phone used for the request; it keeps the stored, unmasked number while the field shows the
     * masked form.
     */
    private String phone;
    private LoginHelper loginHelper;

    /**
     * False when no arguments were given.
     */
    private boolean canRefresh;

    private View parent; // 视图

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.login, container, false);
        if (getArguments() != null)
            canRefresh = getArguments().getBoolean("canRefresh");
        loginHelper = new LoginHelper(this, canRefresh);
        ViewUtil.setChildOnClickListener(parent, new int[]{
                R.id.login, R.id.register, R.id.iforgot, R.id.ib_login_qq,
                R.id.ib_login_weibo, R.id.ib_login_weixin
        }, this);
        inputView = (InputView) parent.findViewById(R.id.login_input);
        inputView.setPhoneHint(R.string.input_phone);
        inputView.setPasswordHint(R.string.input_password);
        phone = UserUtil.getUserPhone();
        // Masks characters 3 to 6 for display, so 12345678901 becomes 123****8901, then moves
        // focus to the password field.
        if (!TextUtils.isEmpty(phone) && isNumeric(phone)) {
            StringBuilder phoneBuild = new StringBuilder(phone);
            phoneBuild.replace(3, 7, "****");
            inputView.setPhone(phoneBuild.toString());
            inputView.changeFocus2Psw();
        }
        inputView.setupCheckInputAvailable(parent, R.id.login);
        return parent;
    }

    private void login() {
        // A field containing '*' is still the masked pre-fill, so the stored phone is kept; once
        // the field is edited and has no '*', the typed text is used.
        if (!inputView.getPhone().contains("*")) {
            phone = inputView.getPhone();
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.toastError(this, R.string.empty_phone);
        } else if (inputView.passwordIsEmpty()) {
            ToastUtil.toastError(this, R.string.invalid_password);
        } else {
            showProgress(null, null);
            if (api == null)
                api = new UserApi();
            try {
                // The password is hashed with EncryptUtil.md5 before sending; if encoding fails
                // the error is only logged and no request is made.
                api.login(phone, EncryptUtil.md5(inputView.getPassword()), this);
            } catch (UnsupportedEncodingException e) {
                L.e("login", e);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                ViewUtil.hideKeyboard(v);
                Analytics.onEvent(getActivity(), "log_click_login");
                login();
                break;
            case R.id.iforgot:
                ViewUtil.hideKeyboard(v);
                Analytics.onEvent(getActivity(), "log_click_forget");
                Bundle bundle = new Bundle();
                bundle.putBoolean("canRefresh", canRefresh);
                // Request code 1903 identifies the reset-password screen in onActivityResult.
                startActivityForResult(ReusingActivityHelper
                        .builder(this).setFragment(ResetPassword.class, bundle)
                        .build(), 1903);
                break;

            case R.id.register:
                ViewUtil.hideKeyboard(v);
                Analytics.onEvent(getActivity(), "log_click_register");
                bundle = new Bundle();
                bundle.putBoolean("canRefresh", canRefresh);
                // Registration uses 1902 and can answer with result code 1904 to ask for the
                // verification-code step.
                startActivityForResult(ReusingActivityHelper
                        .builder(this).setFragment(Register.class, bundle)
                        .build(), 1902);
                break;
            case R.id.ib_login_qq:
            case R.id.ib_login_weixin:
            case R.id.ib_login_weibo:
                // The three social buttons are handed to LoginHelper together with the tapped
                // view.
                loginHelper.unionLogin(v);
                break;
            default:
                super.onClick(v);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1902:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        finish();
                        break;
                    // Registration's 1904 result carries phone and password extras, which are
                    // forwarded to VCode; VCode's own result returns under 1904.
                    case 1904:
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("canRefresh", canRefresh);
                        bundle.putString("phone", data.getStringExtra("phone"));
                        bundle.putString("password", data.getStringExtra("password"));
                        startActivityForResult(ReusingActivityHelper
                                .builder(this).setFragment(VCode.class, bundle)
                                .build(), 1904);
                        break;
                }
                break;
            case 1903:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        finish();
                        break;
                }
                break;
            case 1904:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        finish();
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {
        super.onRequestSucceed(request, data);
        Analytics.onEvent(getActivity(), "log_login_success");
        // Uses the phone field, which holds the unmasked number even when the masked pre-fill was
        // submitted.
        UserUtil.login(phone, canRefresh);
        finish(Activity.RESULT_OK);
    }

    @Override
    public void onRequestFailed(Request<BrinetoResponse> request, BrinetoResponse data) {
        super.onRequestFailed(request, data);
        // On server code 102 the password field is cleared; other failures leave the input as
        // typed.
        if (data.code == 102)
            inputView.setPasswordNull();
    }

    /**
     * Scans from the last character backwards. It returns false at the first non-digit and true
     * once it runs past the start, so an empty string counts as numeric; for example, 12a4 fails
     * at index 2.
     */
    public boolean isNumeric(String str) {
        int i = str.length();
        do {
            if (--i < 0)
                return true;
        } while (str.charAt(i) >= '0' && str.charAt(i) <= '9');
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the keyboard hidden on entry and resizes the window when the keyboard appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setToolBar(parent, ResUtil.getString(R.string.login), R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.hideKeyboard(v);
                Analytics.onEvent(getActivity(), "log_return");
                finish();
            }
        });
    }

}

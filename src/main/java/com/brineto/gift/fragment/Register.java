/*
 * Collects a phone number and password for a new account, checks them locally and hands them back
 * to the calling screen as a result; nothing is sent to a server here. One onClick routes the
 * button taps: register validates and finishes, the agree image toggles the consent flag, and the
 * agreement link opens a web page. The back key and the toolbar arrow both go through
 * onBackPressed, which asks for confirmation before closing, so a single tap cannot discard a
 * filled form.
 */
package com.brineto.gift.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brineto.gift.R;
import com.brineto.gift.helper.PasswordHelper;
import com.brineto.gift.reuse.ReusingActivity;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.DialogUtils;
import com.brineto.gift.utils.NavHelper;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.ToastUtil;
import com.brineto.gift.utils.ViewUtil;
import com.brineto.gift.widget.julyteaview.InputView;

public class Register extends BaseFragment implements ReusingActivity.onBackPressedCallback
{
    private View parent;

    private InputView inputView;

    /**
     * Consent starts granted; agree() flips it, and submit refuses while it is false.
     */
    private boolean agree = true;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        parent = inflater.inflate(R.layout.register,container,false);
        // The three third-party login ids have no case of their own in onClick, so their taps
        // reach BaseFragment's onClick through the default branch.
        ViewUtil.setChildOnClickListener(parent, new int[]{
                R.id.register,
                R.id.agree,
                R.id.agreement,
                R.id.ib_login_qq,
                R.id.ib_login_weixin,
                R.id.ib_login_weibo
        }, this);
        inputView = (InputView) parent.findViewById(R.id.input_view);
        return parent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register:
                ViewUtil.hideKeyboard(v);
                Analytics.onEvent(getActivity(),"reg_click_register");
                submit();
                break;
            case R.id.agree:
                ViewUtil.hideKeyboard(v);
                agree();
                break;
            case R.id.agreement:
                ViewUtil.hideKeyboard(v);
                Analytics.onEvent(getActivity(),"reg_click_user_protocol");
                // Hands the agreement title from a string resource and a fixed page address to
                // NavHelper.openWeb.
                NavHelper.openWeb(getActivity(), ResUtil.getString(R.string.agreement_text_connect), "http://www.app-site.example/agreement.html");
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void submit(){
        // The checks run in order and only the first failure is toasted: empty phone, not a mobile
        // number, a password that PasswordHelper rejects (it returns a non-empty message, which is
        // shown as is), then missing consent.
        if(inputView.phoneIsEmpty()) {
            ToastUtil.toastError(this, R.string.empty_phone);
        } else if(!inputView.phoneIsMobile()) {
            ToastUtil.toastError(this, R.string.phone_error);
        } else if(!TextUtils.isEmpty(PasswordHelper.checkPassword(inputView.getPassword()))) {
            ToastUtil.toastError(this, PasswordHelper.checkPassword(inputView.getPassword()));
        } else if(!agree){
            ToastUtil.toastError(this,R.string.agree_privacy);
        } else {
            // On success, the phone and the unhashed password go back to the caller in an Intent,
            // with result code 1904.
            Intent data = new Intent();
            data.putExtra("phone",inputView.getPhone());
            data.putExtra("password",inputView.getPassword());
            finish(1904,data);
        }
    }

    private void agree(){
        ImageView agreeButton = (ImageView)parent.findViewById(R.id.agree);
        agree = !agree;
        // The image follows the flag: agree while consent is on, waitagree while it is off.
        agreeButton.setImageResource(agree ? R.drawable.agree : R.drawable.waitagree);
        L.i("agree ",agree);
    }

    @Override
    public boolean onBackPressed() {
        // Only the positive button closes the screen; cancelling the dialog leaves the form as it
        // is.
        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback(){
            @Override
            public void onPositive(DialogInterface dialog) {
                super.onPositive(dialog);
                Register.this.finish();
            }
        };
        DialogUtils.showConfirm(getActivity(),
                ResUtil.getString(R.string.close),
                ResUtil.getString(R.string.register_close_sure),
                callback);
        // Returns true whether or not the user confirms, because any closing happens later, in the
        // dialog callback.
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolBar(parent, ResUtil.getString(R.string.register), R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(getActivity(),"reg_return");
                ViewUtil.hideKeyboard(v);
                onBackPressed();
            }
        });
    }
}

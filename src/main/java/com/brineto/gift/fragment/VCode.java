/*
 * Runs the verification-code step that follows entering a phone number and password. A code is
 * requested as soon as the view is created. Each successful code request adds the channel it
 * returns to channels and starts run(), a 60-second countdown that keeps the resend button
 * disabled. From the second resend on, the saved channels are sent back, joined with commas.
 * Submitting sends the phone number, the MD5 of the password and the typed code through
 * UserApi.lor, with this fragment as the listener; on success the user is logged in and the screen
 * closes with RESULT_OK. Leaving the screen by back press or the toolbar asks for confirmation
 * first.
 */
package com.brineto.gift.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.brineto.gift.R;
import com.brineto.gift.exception.DescribableException;
import com.brineto.gift.netapi.UserApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.reuse.ReusingActivity;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.DialogUtils;
import com.brineto.gift.utils.EncryptUtil;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.ToastUtil;
import com.brineto.gift.utils.UserUtil;
import com.brineto.gift.utils.ViewUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class VCode extends BaseFragment implements ReusingActivity.onBackPressedCallback, Runnable
{
    
    private View parent;
    
    private String phone;
    
    private String password;
    
    private UserApi api;
    
    /**
     * Channel strings returned by successful code requests, in order; they are sent back on later
     * resends.
     */
    private List<String> channels;
    
    /**
     * Counts resend taps; channels are only sent along once this goes past 1.
     */
    private int clickCount;
    
    /**
     * Seconds left in the resend countdown; set back to MAX_COUNT when the countdown ends.
     */
    private int count = MAX_COUNT;
    
    /**
     * Taken from the arguments and passed to UserUtil.login after a successful registration.
     */
    private boolean canRefresh;
    
    private static final int MAX_COUNT = 60;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        parent = inflater.inflate(R.layout.vcode, container, false);
        ViewUtil.setChildOnClickListener(parent, new int[] {R.id.re_vcode, R.id.submit}, this);
        if (getArguments() != null)
        {
            phone = getArguments().getString("phone");
            password = getArguments().getString("password");
            canRefresh = getArguments().getBoolean("canRefresh");
        }
        ((TextView)parent.findViewById(R.id.phone_number)).setText(phone);
        api = new UserApi();
        // On the first creation channels is still null, so clickCount starts at 0. If the view is
        // rebuilt after a code has already come back, clickCount starts at 1 and the countdown
        // resumes after one second.
        if(channels!=null&&!channels.isEmpty()){
            clickCount = 1;
            parent.postDelayed(VCode.this, 1000);
        }else{
            clickCount = 0;
        }
        // A new code is requested each time the view is created.
        getCode();
        return parent;
    }
    
    private void getCode(){
        showProgress(null, R.string.requesting_vcode);
        new UserApi().code(phone, new BaseBrinetoListener(){
            @Override
            public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data)
            {
                super.onRequestSucceed(request, data);
                // Replaces any earlier list with one holding only this response's channel, read
                // from the "channel" string of the response's JSON object.
                channels = new ArrayList<>();
                channels.add(data.data.getAsJsonObject().get("channel").getAsString());

                // Runs the countdown at once, so the button first shows 59.
                parent.post(VCode.this);
                dismissProgressDialog();
            }

            @Override
            public void onRequestFailed(Request<BrinetoResponse> request, BrinetoResponse data)
            {
                super.onRequestFailed(request, data);
                dismissProgressDialog();
                ToastUtil.toastError(VCode.this,R.string.vcode_error);
            }

            @Override
            public void onError(Request<BrinetoResponse> request, DescribableException error)
            {
                super.onError(request, error);
                dismissProgressDialog();
                ToastUtil.toastError(VCode.this,R.string.vcode_error);
            }
        });
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.re_vcode:
                ViewUtil.hideKeyboard(v);
                Analytics.onEvent(getActivity(), "verify_code_click_send");
                requestVCode();
                break;
            
            case R.id.submit:
                ViewUtil.hideKeyboard(v);
                Analytics.onEvent(getActivity(), "vertify_code_click_submit");
                submit();
                break;
            
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Handles resend responses: unlike getCode, it appends to the existing channels instead of
     * replacing them, then restarts the countdown.
     */
    BaseBrinetoListener listener = new BaseBrinetoListener(this){
        @Override
        public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data)
        {
            super.onRequestSucceed(request, data);
            if (channels == null)
            {
                channels = new ArrayList<>();
            }
            channels.add(data.data.getAsJsonObject().get("channel").getAsString());
            parent.post(VCode.this);
        }
    };
    private void requestVCode()
    {
        // The first resend after the initial code has clickCount 1, so it sends no channels. The
        // second has clickCount 2 and two stored channels a and b, so it sends "a,b," with the
        // trailing comma kept.
        clickCount++;
        showProgress(null, null);
        if(clickCount>1 && channels!=null && !channels.isEmpty()){
            StringBuilder builder = new StringBuilder();
            for(String channel:channels){
                builder.append(channel);
                builder.append(",");
            }
            api.code(phone, builder.toString(), listener);
        } else {
            api.code(phone, listener);
        }
    }
    
    private void submit()
    {
        View vcodeView = parent.findViewById(R.id.vcode);
        ViewUtil.hideKeyboard(vcodeView);
        String vcode = ViewUtil.getTextViewText(parent, R.id.vcode);
        // An empty code only shows an error toast; nothing is sent.
        if (TextUtils.isEmpty(vcode))
        {
            ToastUtil.toastError(VCode.this, R.string.invalid_vcode);
        }
        else
        {
            showProgress(null, null);
            try
            {
                // The password is sent as its MD5 hash. If encoding fails, the error is only
                // logged.
                new UserApi().lor(phone, EncryptUtil.md5(password), vcode, VCode.this);
            }
            catch (UnsupportedEncodingException e)
            {
                L.e("register", e);
            }
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The toolbar back icon goes through onBackPressed, so it shows the same exit
        // confirmation.
        setToolBar(parent, ResUtil.getString(R.string.vcode), R.drawable.back, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Analytics.onEvent(getActivity(), "vertify_code_return");
                ViewUtil.hideKeyboard(v);
                onBackPressed();
            }
        });
    }
    
    @Override
    public void run()
    {
        // Decrements before checking, so from 60 the ticks show 59 down to 1, one per second, by
        // reposting itself. At 0 the button is re-enabled and count goes back to 60.
        count--;
        if (count > 0)
        {
            TextView t = ViewUtil.setTextView(parent, R.id.re_vcode, ResUtil.getString(R.string.request_vcode_after, count));
            t.setTextColor(ResUtil.getColor(R.color.white));
            t.setEnabled(false);
            t.setClickable(false);
            parent.postDelayed(this, 1000);
        }
        else
        {
            TextView t = ViewUtil.setTextView(parent, R.id.re_vcode, R.string.request_vcode_again);
            t.setTextColor(ResUtil.getColor(R.color.white));
            t.setEnabled(true);
            t.setClickable(true);
            count = MAX_COUNT;
        }
    }
    
    @Override
    public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data)
    {
        // Called when lor succeeds: logs in with the stored phone number and canRefresh, then
        // closes the screen with RESULT_OK.
        super.onRequestSucceed(request, data);
        Analytics.onEvent(getActivity(), "reg_register_success");
        //注册成功后登录
        UserUtil.login(phone, canRefresh);
        finish(Activity.RESULT_OK);
    }
    
    @Override
    public boolean onBackPressed()
    {
        // Back press only opens a confirm dialog whose buttons read close and wait; only close
        // finishes the screen. Returning true means the activity never handles the back press
        // itself.
        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback()
        {
            @Override
            public void onPositive(DialogInterface dialog)
            {
                super.onPositive(dialog);
                Analytics.onEvent(getActivity(), "vertify_code_confirm_return");
                finish();
            }
            
            @Override
            public void onNegative(DialogInterface dialog)
            {
                super.onNegative(dialog);
                Analytics.onEvent(getActivity(), "vertify_code_cancel_return");
            }
            
            @Override
            public String getPositiveHint()
            {
                return ResUtil.getString(R.string.close);
            }
            
            @Override
            public String getNegativeHint()
            {
                return ResUtil.getString(R.string.wait);
            }
        };
        DialogUtils.showConfirm(getActivity(), ResUtil.getString(R.string.modify_limit_title),
                ResUtil.getString(R.string.verify_exit_vcode), callback);
        return true;
    }
    
}

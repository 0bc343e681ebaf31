/*
 * Signs a user in through QQ, WeChat or Weibo for the Login screen. unionLogin picks the platform
 * from the tapped button and asks the social service to authorise the account. onComplete hands
 * the platform's bundle to serverLogin, which sends uid, token, name and avatar to
 * UserApi.unionLogin behind a progress dialog. On success it records the event, logs in locally
 * through UserUtil.login and finishes Login with RESULT_OK.
 */
package com.brineto.gift.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.brineto.gift.R;
import com.brineto.gift.fragment.Login;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.netapi.UserApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.LogCat;
import com.brineto.gift.utils.ToastUtil;
import com.brineto.gift.utils.UserUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.io.UnsupportedEncodingException;

/**
 * Sign-in with QQ, WeChat or Weibo for the Login screen: the platform authorises the account,
 * then the server logs in (or registers) by its open id. Success logs in like Login does.
 */
public class LoginHelper {

    /**
     * The Login fragment supplies the activity, the progress dialog, toasts and the finish of the
     * screen.
     */
    private final Login login;

    /**
     * Passed on to UserUtil.login when the login succeeds.
     */
    private final boolean canRefresh;

    /**
     * One service instance serves all three platforms, so a handler set for Weibo stays on it for
     * later calls.
     */
    private final UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.login");

    public LoginHelper(Login login, boolean canRefresh) {
        this.login = login;
        this.canRefresh = canRefresh;
    }

    /**
     * The tapped view's id chooses the platform; any other id does nothing.
     */
    public void unionLogin(View clicked) {
        final SHARE_MEDIA platform;
        switch (clicked.getId()) {
            case R.id.ib_login_qq:
                platform = SHARE_MEDIA.QQ;
                break;
            case R.id.ib_login_weixin:
                platform = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.ib_login_weibo:
                platform = SHARE_MEDIA.SINA;
                // Weibo authorisation goes through a single-sign-on handler, which has to be on
                // the controller before doOauthVerify runs.
                controller.getConfig().setSsoHandler(new SinaSsoHandler());
                break;
            default:
                return;
        }
        Activity activity = login.getActivity();
        // A fragment no longer attached has no activity, so nothing is started.
        if (activity == null) {
            return;
        }
        // The event type is the lowercased platform name, e.g. "qq", "weixin" or "sina".
        Analytics.onEvent(activity, "log_click_union", new StrPair("type", platform.name().toLowerCase()));
        controller.doOauthVerify(activity, platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onError(SocializeException e, SHARE_MEDIA media) {
                ToastUtil.toastError(login, "授权失败");
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA media) {
                // The bundle the platform returned is passed on as it is.
                serverLogin(media, value);
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
            }

            @Override
            public void onStart(SHARE_MEDIA media) {
            }
        });
    }

    private void serverLogin(final SHARE_MEDIA platform, Bundle value) {
        // The fragment may have been detached while the user was on the platform's authorisation
        // screen.
        if (login.getActivity() == null) {
            return;
        }
        login.showProgress(null, null);
        try {
            // A key missing from the bundle yields null from getString and is sent on as null.
            new UserApi().unionLogin(value.getString("uid"), value.getString("access_token"), value.getString("screen_name"),
                    value.getString("profile_image_url"), new BaseBrinetoListener(login) {
                        @Override
                        public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {
                            super.onRequestSucceed(request, data);
                            Analytics.onEvent(login.getActivity(), "log_login_success",
                                    new StrPair("type", platform.name().toLowerCase()));
                            // The account has no phone of its own: the stored phone stays.
                            UserUtil.login(UserUtil.getUserPhone(), canRefresh);
                            login.finish(Activity.RESULT_OK, null);
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            // The request was never sent, so no listener will close the dialog; it is closed here.
            login.dismissProgressDialog();
            LogCat.L.e("unionLogin", e);
        }
    }
}

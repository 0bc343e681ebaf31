// Stand-in for the Umeng social SDK (com.umeng.socialize): share and third-party sign-in without
// network. Sign-in completes for this device's own account on each platform, a direct share reports 200.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SimpleShareContent;
import com.umeng.socialize.utils.OauthHelper;

import java.util.UUID;

/**
 * Shares the content set with setShareMedia and authorises this device's account. Results come
 * back on the main thread, after the call returns, as they would from the platform.
 */
public class UMSocialService {

    private static final String TAG = "UMSocialService";

    private final SocializeConfig config = new SocializeConfig();

    private final SocializeEntity entity = new SocializeEntity();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SimpleShareContent shareMedia;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(SimpleShareContent shareMedia) {
        this.shareMedia = shareMedia;
    }

    public void directShare(Activity activity, final SHARE_MEDIA platform,
                            final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        final SimpleShareContent content = shareMedia;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "shared to " + platform + ": " + content.getShareContent()
                        + " [" + content.getShareImage().getUrl() + "]");
                listener.onComplete(platform, 200, entity);
            }
        });
    }

    /**
     * Signs in this device's account on the platform: its uid is made once and kept, a new access
     * token is issued on each call.
     */
    public void doOauthVerify(final Activity activity, final SHARE_MEDIA platform,
                              final SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                String uid = OauthHelper.getUid(activity, platform);
                if (uid == null) {
                    uid = UUID.randomUUID().toString().replace("-", "");
                    OauthHelper.saveUid(activity, platform, uid);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                OauthHelper.saveToken(activity, platform, token);
                Bundle value = new Bundle();
                value.putString("uid", uid);
                value.putString("access_token", token);
                value.putString("screen_name", platform.name().toLowerCase() + "_" + uid.substring(0, 6));
                listener.onComplete(value, platform);
            }
        });
    }
}

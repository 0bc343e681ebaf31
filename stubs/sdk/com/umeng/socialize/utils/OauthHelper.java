// Stand-in for the Umeng social SDK (com.umeng.socialize): share and third-party sign-in without
// network. Sign-in completes for this device's own account on each platform, a direct share reports 200.
package com.umeng.socialize.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Keeps the authorisation of each platform (uid and access token) in SharedPreferences. */
public class OauthHelper {

    private static final String PREF = "umeng_socialize_oauth";

    /** True once doOauthVerify has completed for the platform. */
    public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
        return pref(context).getString(platform.name() + "_token", null) != null;
    }

    public static String getUid(Context context, SHARE_MEDIA platform) {
        return pref(context).getString(platform.name() + "_uid", null);
    }

    public static void saveUid(Context context, SHARE_MEDIA platform, String uid) {
        pref(context).edit().putString(platform.name() + "_uid", uid).commit();
    }

    public static void saveToken(Context context, SHARE_MEDIA platform, String token) {
        pref(context).edit().putString(platform.name() + "_token", token).commit();
    }

    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }
}

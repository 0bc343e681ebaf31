// Stand-in for the Umeng social SDK (com.umeng.socialize): share and third-party sign-in without
// network. Sign-in completes for this device's own account on each platform, a direct share reports 200.
package com.umeng.socialize.bean;

/** The platforms the app shares to or signs in with. */
public enum SHARE_MEDIA {
    SINA, QQ, WEIXIN, WEIXIN_CIRCLE
}

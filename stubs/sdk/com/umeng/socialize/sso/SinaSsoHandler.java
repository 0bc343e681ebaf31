// Stand-in for the Umeng social SDK (com.umeng.socialize): share and third-party sign-in without
// network. Sign-in completes for this device's own account on each platform, a direct share reports 200.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Single sign-on through the Weibo app. */
public class SinaSsoHandler extends UMSsoHandler {

    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.SINA;
    }
}

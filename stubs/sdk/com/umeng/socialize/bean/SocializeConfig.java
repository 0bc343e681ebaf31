// Stand-in for the Umeng social SDK (com.umeng.socialize): share and third-party sign-in without
// network. Sign-in completes for this device's own account on each platform, a direct share reports 200.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/** Per-service settings: the single sign-on handler of each platform. */
public class SocializeConfig {

    private final Map<SHARE_MEDIA, UMSsoHandler> ssoHandlers = new HashMap<SHARE_MEDIA, UMSsoHandler>();

    public void setSsoHandler(UMSsoHandler handler) {
        ssoHandlers.put(handler.getPlatform(), handler);
    }
}

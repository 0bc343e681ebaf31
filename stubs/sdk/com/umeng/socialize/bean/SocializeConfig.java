// Stand-in for the Umeng social SDK (com.umeng.socialize): share and third-party sign-in without
// network. Sign-in completes for this device's own account on each platform, a direct share reports 200.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.SinaSsoHandler;

/** Per-service settings. */
public class SocializeConfig {

    /** Sign-in here needs no platform app, so the handler changes nothing. */
    public void setSsoHandler(SinaSsoHandler handler) {
    }
}

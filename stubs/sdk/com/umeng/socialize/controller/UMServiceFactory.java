// Stand-in for the Umeng social SDK (com.umeng.socialize): share and third-party sign-in without
// network. Sign-in completes for this device's own account on each platform, a direct share reports 200.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

/** One service per descriptor, kept for the life of the process. */
public class UMServiceFactory {

    private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = services.get(descriptor);
        if (service == null) {
            service = new UMSocialService();
            services.put(descriptor, service);
        }
        return service;
    }
}

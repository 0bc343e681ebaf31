// Stand-in for the Umeng social SDK (com.umeng.socialize): share and third-party sign-in without
// network. Sign-in completes for this device's own account on each platform, a direct share reports 200.
package com.umeng.socialize.media;

import android.content.Context;

/** An image attached to a share, by url (or local path). */
public class UMImage {

    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

// Stand-in for the Umeng social SDK (com.umeng.socialize): share and third-party sign-in without
// network. Sign-in completes for this device's own account on each platform, a direct share reports 200.
package com.umeng.socialize.bean;

/** The share target of one service (its descriptor) and how many shares it has sent. */
public class SocializeEntity {

    public final String descriptor;

    public int shareCount;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}

// Stand-in for the Umeng social SDK (com.umeng.socialize): share and third-party sign-in without
// network. Sign-in completes for this device's own account on each platform, a direct share reports 200.
package com.umeng.socialize.media;

/** Text and image of one share. */
public class SimpleShareContent {

    private final UMImage image;

    private String shareContent;

    public SimpleShareContent(UMImage image) {
        this.image = image;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareContent() {
        return shareContent;
    }

    public UMImage getShareImage() {
        return image;
    }
}

/*
 * Shares an article to a social platform. Weibo goes to the EditShareContent screen with the id,
 * type, title, content and image in its arguments. The other platforms get the title plus the
 * article's web page url and the image, sent at once through directShare. A successful share
 * records an event, shows a toast and, for a positive id, reports one share to the server.
 */
package com.brineto.gift.helper;

import android.app.Activity;
import android.os.Bundle;

import com.brineto.gift.consts.Consts;
import com.brineto.gift.fragment.EditShareContent;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.netapi.CollectionApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.reuse.ReusingActivityHelper;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SimpleShareContent;
import com.umeng.socialize.media.UMImage;

/**
 * Shares an article: Weibo through the EditShareContent screen, where the text can be edited,
 * the other platforms at once.
 */
public class ShareHelper {

    /** The web page of an article (the server's share page; the same for every type). */
    public static String getShareUrl(int type, long id) {
        // The type is not used: id 42 gives Consts.host + "/page/share/42" for every type.
        return Consts.host + "/page/share/" + id;
    }

    public static void share(final Activity activity, final SHARE_MEDIA platform, final long id, int type,
                             final String title, String content, String img) {
        // For Weibo nothing is shared here; the editor screen gets everything it needs in the
        // bundle.
        if (platform == SHARE_MEDIA.SINA) {
            Bundle args = new Bundle();
            args.putString("content", content);
            args.putString("img", img);
            args.putLong("id", id);
            args.putInt("type", type);
            args.putString("title", title);
            activity.startActivity(ReusingActivityHelper.builder(activity)
                    .setFragment(EditShareContent.class, args).build());
            return;
        }
        // The post carries the image from img and the text title, a space, then the share url.
        SimpleShareContent shareContent = new SimpleShareContent(new UMImage(activity, img));
        shareContent.setShareContent(title + " " + getShareUrl(type, id));
        // This service is separate from the one LoginHelper uses for sign-in.
        UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
        controller.setShareMedia(shareContent);
        controller.directShare(activity, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA media, int eCode, SocializeEntity entity) {
                String shareType = media.name().toLowerCase();
                // A code of 200 counts as success; any other code is reported as a failure.
                if (eCode == 200) {
                    Analytics.onEvent(activity, "dtl_click_share", new StrPair("share_type", shareType),
                            new StrPair("state", "success"), new StrPair("content_title", title));
                    ToastUtil.toast(activity, "分享成功");
                    // A share of something with no positive id is not counted on the server.
                    if (id > 0) {
                        new CollectionApi().shareCount(id, 1, new BaseBrinetoListener());
                    }
                } else {
                    Analytics.onEvent(activity, "dtl_click_share", new StrPair("share_type", shareType),
                            new StrPair("state", "fail"), new StrPair("content_title", title));
                    // The failure event and toast use the same share type and title as on success.
                    ToastUtil.toastError(activity, "分享失败");
                }
            }
        });
    }
}

package com.brineto.gift.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.brineto.gift.R;
import com.brineto.gift.exception.DescribableException;
import com.brineto.gift.fragment.BaseFragment;
import com.brineto.gift.netapi.InfoApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.utils.SystemUtil;

/**
 * Asks the server for the latest version (InfoApi.latest) and compares it with the installed
 * one.
 */
public class UpdateHelper {

    public interface OnVersionChecked {
        void onNewVersion(Version version, boolean isForce);

        void onNoNewVersion();
    }

    /** /info/latest data. */
    public static class Version {
        public String version;
        public String url;
        public String desc;
        public boolean force;
    }

    /** The check at start: a failed request is not reported. */
    public static void checkUpdate(OnVersionChecked listener) {
        checkUpdate(listener, false);
    }

    /**
     * A manual check reports a failed request with a toast; a fragment that asks (Settings) has
     * its progress dialog closed by the listener whatever the answer.
     */
    public static void checkUpdate(final OnVersionChecked listener, final boolean manual) {
        BaseFragment fragment = listener instanceof BaseFragment ? (BaseFragment) listener : null;
        new InfoApi().latest(new BaseBrinetoListener(fragment) {
            @Override
            public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {
                super.onRequestSucceed(request, data);
                Version version = data.data == null ? null : GsonHelper.fromJson(data.data, Version.class);
                if (version != null && compare(version.version, SystemUtil.getVersionName()) > 0) {
                    listener.onNewVersion(version, version.force);
                } else {
                    listener.onNoNewVersion();
                }
            }

            @Override
            public void onRequestFailed(Request<BrinetoResponse> request, BrinetoResponse data) {
                if (manual) {
                    super.onRequestFailed(request, data);
                }
            }

            @Override
            public void onError(Request<BrinetoResponse> request, DescribableException e) {
                if (manual) {
                    super.onError(request, e);
                }
            }
        });
    }

    /** Compares dotted version names part by part as numbers ("1.10" is newer than "1.9"). */
    static int compare(String a, String b) {
        String[] pa = a == null ? new String[0] : a.trim().split("\\.");
        String[] pb = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? number(pa[i]) : 0;
            long vb = i < pb.length ? number(pb[i]) : 0;
            if (va != vb) {
                return va > vb ? 1 : -1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }

    /**
     * Offers the new version (a forced one cannot be put off and closes the screen once the
     * download is opened); a null version says that there is none.
     */
    public static void showNewVersion(final Activity activity, final Version version, final boolean isForce) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.check_update);
        if (version == null) {
            builder.setMessage("当前已是最新版本");
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
            return;
        }
        String message = "发现新版本 " + version.version;
        if (!TextUtils.isEmpty(version.desc)) {
            message += "\n\n" + version.desc;
        }
        builder.setMessage(message);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(version.url)) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.url)));
                }
                if (isForce) {
                    activity.finish();
                }
            }
        });
        if (isForce) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton(R.string.cancel, null);
        }
        builder.show();
    }
}

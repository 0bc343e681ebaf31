// Stand-in for the Umeng analytics SDK (com.umeng.analytics): the channel the app was built for,
// read from the UMENG_CHANNEL meta-data of the manifest's <application>.
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AnalyticsConfig {

    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    private static String channel;

    public static String getChannel(Context context) {
        if (channel == null && context != null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get(CHANNEL_KEY) != null) {
                    // aapt stores a numeric value as a number, so any type is turned into text.
                    channel = String.valueOf(info.metaData.get(CHANNEL_KEY));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // No package info: no channel.
            }
        }
        return channel == null ? "" : channel;
    }
}

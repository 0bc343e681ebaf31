/*
 * Answers questions about this app and the device it runs on, mostly through the application
 * context from App.get(); only isAppForeground uses the Context passed in. Device identifier
 * getters return an empty string rather than null when the value or its service is missing, and
 * the MAC and device id getters also turn a SecurityException into an empty string. Callers can
 * therefore use these strings without null checks.
 */
package com.brineto.gift.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brineto.gift.application.App;

import java.util.List;

public class SystemUtil {

    public static String getVersionName() {
        try {
            // Looks up the app's own package; the catch is there because the lookup declares a
            // checked exception.
            return App.get().getPackageManager().getPackageInfo(App.get().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The Wi-Fi MAC address, "" when it cannot be read. */
    public static String getLocalMacAddress() {
        try {
            WifiManager wifi = (WifiManager) App.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Each step may give null (no service, no connection info, no address), and any null
            // ends in an empty string.
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The device id of the phone, "" when there is none or it may not be read. */
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) App.get().getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone-state permission; without it a SecurityException is
            // thrown and caught below.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(App.get().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    /** A release build is one that is not debuggable. */
    public static boolean isRelease() {
        // A zero debuggable bit means release; a debug build sets it.
        return (App.get().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only for an active network that is actually connected, not one that is still
        // connecting.
        return info != null && info.isConnected();
    }

    public static boolean hasExternalStorage() {
        // Only MEDIA_MOUNTED counts, so read-only or removed storage gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Whether a process of this app is in the foreground. */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // A null list, from a missing service or no reported processes, is treated as not in the
        // foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process named exactly as the package matches, so ":"-suffixed extra processes
            // are ignored, and only IMPORTANCE_FOREGROUND counts, not visible or service levels.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}

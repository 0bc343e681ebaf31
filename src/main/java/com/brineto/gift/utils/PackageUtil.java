/*
 * Checks by package name whether an app is installed on the device.
 */
package com.brineto.gift.utils;

import android.content.pm.PackageManager;

import com.brineto.gift.application.App;

public class PackageUtil {

    public static boolean appInstalledOrNot(String packageName) {
        try {
            // The lookup throws NameNotFoundException for an unknown package, which maps to false.
            App.get().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

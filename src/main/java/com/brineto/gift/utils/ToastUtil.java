/*
 * Shows short toasts for ordinary messages and long ones for errors, from a string, a string
 * resource or a fragment; a null context shows nothing.
 */
package com.brineto.gift.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

    public static void toast(Context context, int resId) {
        // The resource is resolved through the application before the null-context check, so it is
        // looked up even when no toast appears.
        toast(context, ResUtil.getString(resId));
    }

    public static void toast(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** A fragment no longer attached to an activity shows nothing. */
    public static void toast(Fragment fragment, int resId) {
        toast(fragment.getActivity(), resId);
    }

    /** An error toast stays longer; an empty message shows nothing. */
    public static void toastError(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // LENGTH_LONG keeps error text up longer than the LENGTH_SHORT used by toast.
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void toastError(Fragment fragment, String msg) {
        toastError(fragment.getActivity(), msg);
    }

    public static void toastError(Fragment fragment, int resId) {
        toastError(fragment.getActivity(), ResUtil.getString(resId));
    }
}

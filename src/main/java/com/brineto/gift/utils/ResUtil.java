/*
 * Reads strings and colors from the application's resources, so callers need no Context.
 */
package com.brineto.gift.utils;

import com.brineto.gift.application.App;

public class ResUtil {

    public static String getString(int resId) {
        return App.get().getResources().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        // formatArgs fill the string's format specifiers the way String.format does.
        return App.get().getResources().getString(resId, formatArgs);
    }

    public static int getColor(int resId) {
        return App.get().getResources().getColor(resId);
    }
}

/*
 * Converts dp to pixels with the screen density, rounding to the nearest pixel: 15dp at density
 * 1.5 gives 23.
 */
package com.brineto.gift.utils;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}

/*
 * Static wrappers that pass the app's events and page timing on to MobclickAgent.
 */
package com.brineto.gift.utils;

import android.content.Context;

import com.brineto.gift.model.StrPair;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the app's statistics to the Umeng agent.
 */
public class Analytics {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * Pairs with the same key overwrite each other and the last one wins; with no pairs an empty
     * map is sent.
     */
    public static void onEvent(Context context, String eventId, StrPair... pairs) {
        Map<String, String> attributes = new HashMap<>();
        for (StrPair pair : pairs) {
            attributes.put(pair.key, pair.value);
        }
        MobclickAgent.onEvent(context, eventId, attributes);
    }

    /**
     * onResume and onPause take the same activity context, one from each lifecycle callback.
     */
    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onPageStart(String page) {
        MobclickAgent.onPageStart(page);
    }

    public static void onPageEnd(String page) {
        MobclickAgent.onPageEnd(page);
    }
}

/*
 * Wraps one private SharedPreferences file, opened by name through the application context, with
 * string and boolean reads and writes.
 */
package com.brineto.gift.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brineto.gift.application.App;

/**
 * A named SharedPreferences file of the app.
 */
public class Pref {

    private final SharedPreferences prefs;

    private Pref(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static Pref get(String name) {
        // A new wrapper is made on every call, but the platform returns the same SharedPreferences
        // object for the same name.
        return new Pref(App.get().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public void put(String key, String value) {
        // apply returns at once and writes to disk in the background; reads see the new value
        // immediately, but a failed write is not reported.
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void clear() {
        // Removes every key in this file only; other named files are untouched.
        prefs.edit().clear().apply();
    }
}

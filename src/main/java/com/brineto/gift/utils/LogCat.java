/*
 * Writes messages to the Android log at info or error level, joining any number of arguments into
 * one line and expanding throwables to their stack traces.
 */
package com.brineto.gift.utils;

import android.util.Log;

/**
 * Writes its arguments, joined, to the Android log under the owner's class name.
 */
public class LogCat {

    /**
     * Shared logger for code with no instance of its own, tagged "LogCat".
     */
    public static final LogCat L = new LogCat("LogCat");

    private final String tag;

    private LogCat(String tag) {
        this.tag = tag;
    }

    public static LogCat createInstance(Object owner) {
        String name = owner.getClass().getSimpleName();
        // An anonymous class has an empty simple name, so the full class name is used instead.
        if (name.isEmpty()) {
            name = owner.getClass().getName();
        }
        return new LogCat(name);
    }

    public void i(Object... msgs) {
        Log.i(tag, join(msgs));
    }

    public void e(Object... msgs) {
        Log.e(tag, join(msgs));
    }

    private static String join(Object... msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            if (msg instanceof Throwable) {
                sb.append(Log.getStackTraceString((Throwable) msg));
            } else {
                // Other arguments are appended as text with no separator, and null appears as
                // "null".
                sb.append(msg);
            }
        }
        return sb.toString();
    }
}

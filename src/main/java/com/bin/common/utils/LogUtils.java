/*
 * Forwards to android.util.Log behind one global switch.
 */
package com.bin.common.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "LogUtils";
    /**
     * Static, so turning it off silences every log call in the process; it is on by default.
     */
    private static boolean isLogEnabled = true;

    public static void setIsLogEnabled(boolean enabled) {
        isLogEnabled = enabled;
    }

    public static void i(String tag, String msg) {
        if (isLogEnabled) Log.i(tag, msg);
    }

    public static void d(String msg) {
        // Uses "LogUtils" as the tag when none is given.
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isLogEnabled) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isLogEnabled) Log.e(tag, msg);
    }
}

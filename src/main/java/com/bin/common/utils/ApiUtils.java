/*
 * Checks whether the running Android version is at least Honeycomb or Lollipop.
 */
package com.bin.common.utils;

import android.os.Build;

public class ApiUtils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}

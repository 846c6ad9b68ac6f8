/*
 * Rate-limits clicks across the whole process with one shared timestamp. Each method allows a call
 * only if its interval has passed since the last allowed call, and then records the current time.
 * All four methods share lastClickTime, so a call allowed by any of them blocks the others too.
 */
package com.mivimex.yoquan.refresh;

import android.os.SystemClock;

/**
 * @Description ClickThrottle
 */

public class ClickThrottle {
    /**
     * Starts at 0 and holds elapsedRealtime values, which changes to the wall clock do not affect.
     */
    private static long lastClickTime;

    public ClickThrottle() {
    }

    public static boolean allowAfter1000Ms() {
        long nowTime = SystemClock.elapsedRealtime();
        // E.g. last allowed at 5000 ms and called at 5600 ms: 600 < 1000, so the call is rejected
        // and the timestamp stays at 5000.
        if(nowTime - lastClickTime < 1000L) {
            return false;
        } else {
            lastClickTime = nowTime;
            return true;
        }
    }

    public static boolean allowAfter800Ms() {
        long nowTime = SystemClock.elapsedRealtime();
        if(nowTime - lastClickTime < 800L) {
            return false;
        } else {
            lastClickTime = nowTime;
            return true;
        }
    }

    public static boolean allowAfter500Ms() {
        long nowTime = SystemClock.elapsedRealtime();
        if(nowTime - lastClickTime < 500L) {
            return false;
        } else {
            lastClickTime = nowTime;
            return true;
        }
    }

    public static boolean allowAfter2000Ms() {
        long nowTime = SystemClock.elapsedRealtime();
        if(nowTime - lastClickTime < 2000L) {
            return false;
        } else {
            lastClickTime = nowTime;
            return true;
        }
    }
}

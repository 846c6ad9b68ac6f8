/*
 * Static helpers that show an Android toast at once, short or long, optionally placed by a
 * gravity. The four convenience methods only pick Toast.LENGTH_SHORT or Toast.LENGTH_LONG and hand
 * off to showToast or showWithGravity, which build the toast and show it.
 */
package com.bin.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showToastShort(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showToastShortWithGravity(Context context, String text, int gravity) {
        showWithGravity(context, text, Toast.LENGTH_SHORT, gravity);
    }

    public static void showToastLongWithGravity(Context context, String text, int gravity) {
        showWithGravity(context, text, Toast.LENGTH_LONG, gravity);
    }

    private static void showWithGravity(Context context, String text, int duration, int gravity) {
        Toast toast = Toast.makeText(context, text, duration);
        // Zero x and y offsets put the toast right at the position the gravity names, with no
        // extra shift from it.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}

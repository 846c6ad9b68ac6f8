/*
 * Wraps window and clipboard calls: full-screen mode, copying plain text, and listening for
 * clipboard changes.
 */
package com.bin.common.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.WindowManager;

public class ActivityUtil {

    public static void setFullScreen(Activity activity) {
        // Sets the full-screen flag on this activity's window only, hiding the status bar.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void copyTextPutNative(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current clipboard content with the text under the label "text".
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void addClipEventsListener(Context context, ClipboardManager.OnPrimaryClipChangedListener listener) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard manager keeps the listener until it is removed through
        // removePrimaryClipChangedListener.
        cm.addPrimaryClipChangedListener(listener);
    }
}

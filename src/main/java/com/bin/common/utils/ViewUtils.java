package com.bin.common.utils;

import android.view.View;

public class ViewUtils {

    /**
     * Milliseconds the view stays disabled after a click.
     */
    static final long CLICK_INTERVAL = 1000;

    /**
     * Disables the view for CLICK_INTERVAL ms, so taps in that time do not click it again.
     */
    public static void postClickInterval(final View view) {
        view.setEnabled(false);
        // The re-enable is posted to the view's own queue, so it runs on the UI thread.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, CLICK_INTERVAL);
    }
}

package com.mivimex.yoquan;

import android.app.Activity;

/**
 * Makes sure the app core is set up before a screen's own setup runs.
 */
public class ActivityBootstrap {

    public static void bootstrap(Activity activity) {
        // It passes the application context, which lives as long as the app, rather than the
        // activity.
        AppManager.init(activity.getApplicationContext());
    }
}

/* Stand-in for an analytics facade (not served by any registry here): records each event in StatEventTracker.EVENTS. */
package com.analytics.core;

import android.content.Context;

import java.util.Properties;

public class Analytics {
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance(Context context) { return INSTANCE; }

    public void trackEvent(String eventId, Properties properties) { StatEventTracker.getInstance(null).trackEvent(eventId, properties); }
}

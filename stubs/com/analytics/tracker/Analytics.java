/* Stand-in for an analytics facade (not served by any registry here): records each event in StatEventTracker.EVENTS. */
package com.analytics.tracker;

import android.content.Context;

import com.analytics.core.StatEventTracker;

import java.util.Properties;

public class Analytics {
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance(Context context) { return INSTANCE; }

    public void track(String eventId, Properties properties) { StatEventTracker.getInstance(null).trackEvent(eventId, properties); }
}

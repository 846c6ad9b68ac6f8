/* Stand-in for an analytics facade under its shrunk name (not served by any registry here): a(Context) gets it, a(id, properties) records the event in StatEventTracker.EVENTS. */
package com.a.a;

import android.content.Context;

import com.analytics.core.StatEventTracker;

import java.util.Properties;

public class b {
    private static final b INSTANCE = new b();

    public static b a(Context context) { return INSTANCE; }

    public void a(String eventId, Properties properties) { StatEventTracker.getInstance(null).trackEvent(eventId, properties); }
}

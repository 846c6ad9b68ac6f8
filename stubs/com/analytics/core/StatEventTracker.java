/* Stand-in for the app's analytics back end (not served by any registry here): every facade's events land in EVENTS, for a test to read. */
package com.analytics.core;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class StatEventTracker {
    /** Each event given to any analytics facade: event id and its properties, in order. */
    public static final List<Map.Entry<String, Properties>> EVENTS = new ArrayList<>();
    private static final StatEventTracker INSTANCE = new StatEventTracker();

    public static StatEventTracker getInstance(Context context) { return INSTANCE; }

    public void trackEvent(String eventId, Properties properties) {
        EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(eventId, properties));
    }
}

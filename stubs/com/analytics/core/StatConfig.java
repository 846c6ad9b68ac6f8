/* Stand-in for the app's analytics set-up (not served by any registry here): init keeps the channel. */
package com.analytics.core;

import android.content.Context;

public class StatConfig {
    public static String channel;

    public static void init(Context context, String channelName) { channel = channelName; }
}

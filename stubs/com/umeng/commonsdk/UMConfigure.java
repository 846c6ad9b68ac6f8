/* Stand-in for the Umeng common SDK set-up (not served by any registry here): init keeps the app key and channel. */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static String appKey, channel;

    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        appKey = key;
        channel = channelName;
    }
}

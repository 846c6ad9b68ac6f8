/* Stand-in for the Tencent XG push settings (not served by any registry here): the token is made by registerPush. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    public static boolean debug;
    static String token;

    public static void enableDebug(Context context, boolean enable) { debug = enable; }

    public static String getToken(Context context) { return token; }
}

/* Stand-in for Umeng analytics (not served by any registry here): keeps its settings; the app sends it no events. d/b are the shrunk names the app calls. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum EScenarioType { E_UM_NORMAL }

    public static boolean d, b;
    public static EScenarioType scenarioType;
    public static long sessionContinueMillis;

    public static void d(boolean on) { d = on; }

    public static void b(boolean on) { b = on; }

    public static void setScenarioType(Context context, EScenarioType type) { scenarioType = type; }

    public static void setSessionContinueMillis(long millis) { sessionContinueMillis = millis; }
}

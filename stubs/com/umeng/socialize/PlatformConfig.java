/* Stand-in for the Umeng share platform keys (not served by any registry here). */
package com.umeng.socialize;

public class PlatformConfig {
    public static String qqZoneId, weixinId;

    public static void setQQZone(String id, String key) { qqZoneId = id; }

    public static void setWeixin(String id, String secret) { weixinId = id; }
}

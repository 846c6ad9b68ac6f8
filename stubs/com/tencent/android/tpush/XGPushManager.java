/* Stand-in for the Tencent XG push SDK (not served by any registry here): registration answers success;
   push(...) gives the app a push from the server through its receivers, as the push service does. */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {
    /** Action of a push arriving from the server, taken by the app's XGPushReceiver. */
    public static final String ACTION_PUSH = "com.tencent.android.tpush.action.INTERNAL_PUSH_MESSAGE";
    static XGPushNotifactionCallback notifactionCallback;
    private static long msgId;

    public static void setNotifactionCallback(XGPushNotifactionCallback callback) { notifactionCallback = callback; }

    /**
     * Makes up a random token locally, unlike the real SDK, which gets it from the XG push server.
     */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        if (XGPushConfig.token == null) XGPushConfig.token = UUID.randomUUID().toString().replace("-", "");
        callback.onSuccess(XGPushConfig.token, 0);
        context.sendBroadcast(XGPushBaseReceiver.intent(context, XGPushBaseReceiver.ACTION_FEEDBACK, XGPushBaseReceiver.TYPE_REGISTER)
                .putExtra("token", XGPushConfig.token));
    }

    /** Sends a push to the app: a notification, or with textMessage a pass-through message. */
    public static void push(Context context, boolean textMessage, String title, String content, String customContent) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.sendBroadcast(new Intent(ACTION_PUSH).setPackage(context.getPackageName()).putExtra("text", textMessage)
                .putExtra("msgId", ++msgId).putExtra("title", title).putExtra("content", content).putExtra("custom_content", customContent)
                .putExtra("activity", launch == null || launch.getComponent() == null ? null : launch.getComponent().getClassName()));
    }
}

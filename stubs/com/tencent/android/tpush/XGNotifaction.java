/* Stand-in for the Tencent XG push notification (not served by any registry here): doNotify posts it, with a
   click and a clear that reach the app's XGPushBaseReceiver, and reports it shown. */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts the push as a system notification whose click only broadcasts a clicked result to the
 * app's receiver and opens no activity, unlike the XG SDK, whose notification click launches the
 * app's page.
 */
public class XGNotifaction extends XGPushMessage {
    private final Context context;
    private final Intent push;

    XGNotifaction(Context context, Intent push) {
        super(push);
        this.context = context;
        this.push = push;
    }

    private PendingIntent feedback(int type) {
        Intent intent = XGPushBaseReceiver.intent(context, XGPushBaseReceiver.ACTION_FEEDBACK, type).putExtras(push);
        return PendingIntent.getBroadcast(context, (int) msgId * 8 + type, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
    }

    public void doNotify() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("xg", "push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "xg");
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify((int) msgId, builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(content)
                .setAutoCancel(true).setContentIntent(feedback(XGPushBaseReceiver.TYPE_CLICKED))
                .setDeleteIntent(feedback(XGPushBaseReceiver.TYPE_DELETED)).build());
        context.sendBroadcast(XGPushBaseReceiver.intent(context, XGPushBaseReceiver.ACTION_FEEDBACK, XGPushBaseReceiver.TYPE_SHOWED).putExtras(push));
    }
}

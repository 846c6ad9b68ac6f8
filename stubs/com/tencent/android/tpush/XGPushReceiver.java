/* Stand-in for the Tencent XG push entry receiver (not served by any registry here): turns an incoming push
   into a text message or a notification for the app's XGPushBaseReceiver. */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class XGPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!XGPushManager.ACTION_PUSH.equals(intent.getAction())) return;
        if (intent.getBooleanExtra("text", false)) {
            context.sendBroadcast(XGPushBaseReceiver.intent(context, XGPushBaseReceiver.ACTION_PUSH_MESSAGE, XGPushBaseReceiver.TYPE_TEXT)
                    .putExtras(intent));
            return;
        }
        XGNotifaction notifaction = new XGNotifaction(context, intent);
        if (XGPushManager.notifactionCallback != null) XGPushManager.notifactionCallback.handleNotify(notifaction);
        else notifaction.doNotify();
    }
}

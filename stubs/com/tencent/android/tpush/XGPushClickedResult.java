/* Stand-in for the Tencent XG push clicked/cleared-notification result (not served by any registry here). */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult extends XGPushMessage {
    public static final long NOTIFACTION_CLICKED_TYPE = 0, NOTIFACTION_DELETED_TYPE = 2;
    long actionType;

    XGPushClickedResult(Intent intent) {
        super(intent);
        actionType = intent.getIntExtra("type", 0) == XGPushBaseReceiver.TYPE_DELETED ? NOTIFACTION_DELETED_TYPE : NOTIFACTION_CLICKED_TYPE;
    }

    public long getActionType() { return actionType; }

    public int getNotificationActionType() { return XGPushShowedResult.NOTIFICATION_ACTION_ACTIVITY; }
}

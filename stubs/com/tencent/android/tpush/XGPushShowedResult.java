/* Stand-in for the Tencent XG push shown-notification result (not served by any registry here). */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushShowedResult extends XGPushMessage {
    public static final int NOTIFICATION_ACTION_ACTIVITY = 1;

    XGPushShowedResult(Intent intent) { super(intent); }

    public int getNotificationActionType() { return NOTIFICATION_ACTION_ACTIVITY; }

    public String getActivity() { return activity; }
}

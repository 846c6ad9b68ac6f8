/* Stand-in for the Tencent XG push notification hook (not served by any registry here). */
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {
    void handleNotify(XGNotifaction notifaction);
}

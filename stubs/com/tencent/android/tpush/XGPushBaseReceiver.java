/* Stand-in for the Tencent XG push app receiver (not served by any registry here): hands each push result to the callbacks. */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each push result to the callbacks by the intent's type extra; registration always reports
 * SUCCESS here, and unregister or tag results never arrive, unlike the XG SDK, which reports those
 * and failures.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final int SUCCESS = 0;
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    static final int TYPE_TEXT = 1, TYPE_SHOWED = 2, TYPE_CLICKED = 3, TYPE_DELETED = 4, TYPE_REGISTER = 5;

    static Intent intent(Context context, String action, int type) {
        return new Intent(action).setPackage(context.getPackageName()).putExtra("type", type);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getIntExtra("type", 0)) {
            case TYPE_TEXT: onTextMessage(context, new XGPushTextMessage(intent)); break;
            case TYPE_SHOWED: onNotifactionShowedResult(context, new XGPushShowedResult(intent)); break;
            case TYPE_CLICKED: case TYPE_DELETED: onNotifactionClickedResult(context, new XGPushClickedResult(intent)); break;
            case TYPE_REGISTER: onRegisterResult(context, SUCCESS, new XGPushRegisterResult(intent.getStringExtra("token"))); break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}

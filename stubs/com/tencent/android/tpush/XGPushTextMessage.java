/* Stand-in for the Tencent XG push pass-through message (not served by any registry here). */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushTextMessage extends XGPushMessage {
    XGPushTextMessage(Intent intent) { super(intent); }
}

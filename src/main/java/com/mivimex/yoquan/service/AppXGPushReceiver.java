/*
 * Subclasses the push SDK's XGPushReceiver and forwards each broadcast to it unchanged, adding no
 * behaviour of its own.
 */
package com.mivimex.yoquan.service;

import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.XGPushReceiver;

public class AppXGPushReceiver extends XGPushReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}

/*
 * Runs as an Android Service that does no work of its own: its lifecycle callbacks only log, and
 * it offers no binder.
 */
package com.mivimex.yoquan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.bin.common.utils.LogUtils;

public class DesktopService extends Service {

    private String tag = DesktopService.class.getSimpleName();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.i(tag, "Service onBind");
        return null;
    }

    @Override
    public void onCreate() {
        LogUtils.i(tag, "Service onCreate--->");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtils.i(tag, "Service onStart--->");
    }

    @Override
    public void onDestroy() {
        LogUtils.i(tag, "Service onDestroy--->");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.i(tag, "Service onUnbind--->");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not calling super skips the platform default that would invoke onStart, so onStart does
        // not run for these starts. START_REDELIVER_INTENT has the system restart the service
        // after its process is killed and deliver the last intent again.
        return Service.START_REDELIVER_INTENT;
    }
}

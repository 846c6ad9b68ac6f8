/*
 * Reports whether any of the given permissions is denied to the app, checking each one against the
 * application context, which is stored instead of the caller's context. On newer systems a denied
 * WRITE_SETTINGS does not count when the app can write system settings.
 */
package com.mivimex.yoquan.refresh;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * @Description PermissionsChecker
 */

public class PermissionsChecker {
    private static final String TAG = "QVC_PermissionsChecker";
    private final Context appContext;

    public PermissionsChecker(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Stops at the first permission that counts as missing and returns true; with no arguments it
     * returns false. E.g. CAMERA granted plus WRITE_SETTINGS denied but writable returns false.
     */
    public boolean hasMissingPermissions(String... permissions) {
        boolean result = false;
        for(String permission : permissions) {
            // 权限被禁止
            if(this.isPermissionDenied(permission)) {
                Log.d("QVC_PermissionsChecker", "is checking permission: " + permission);

                // On API 23 and above WRITE_SETTINGS is granted through its own system setting. A denied
                // check is ignored here if Settings.System.canWrite reports true.
                if(Build.VERSION.SDK_INT >= 23 && permission.equals("android.permission.WRITE_SETTINGS")) {
                    boolean mayCanWriteSettings = Settings.System.canWrite(this.appContext);
                    if(mayCanWriteSettings) {
                        continue;
                    }

                }

                result = true;
                break;
            }
        }

        return result;
    }

    private boolean isPermissionDenied(String permission) {
        return ContextCompat.checkSelfPermission(this.appContext, permission) == PackageManager.PERMISSION_DENIED;
    }
}

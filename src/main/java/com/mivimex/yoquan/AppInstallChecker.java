/*
 * Reports whether a package is installed by asking PackageManager for its info; any failed lookup
 * counts as not installed.
 */
package com.mivimex.yoquan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

public class AppInstallChecker {
    /**
     * 检查应用程序是否安装
     * @param packageName 包名称
     * @return true--已经安装
     */
    public static boolean isAppInstalled(@NonNull Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(packageName, 256);
            installed = true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            installed = false;
        }
        return installed;
    }
}

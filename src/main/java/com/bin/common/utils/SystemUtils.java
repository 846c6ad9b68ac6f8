/*
 * Reads app version, device identifiers, screen width and build details, and opens URLs in a
 * browser. getPackageInfo swallows lookup errors, so the version getters return 0 or "" instead of
 * throwing. getDeviceId prefers ANDROID_ID and falls back to an id derived from build properties.
 */
package com.bin.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class SystemUtils {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID falls back to the build-based id.
        return id != null ? id : getUniquePsuedoID();
    }

    /**
     * The subscriber id, or "" when the phone-state permission is not granted.
     */
    public static String getDeviceIMSI(Context context) {
        try {
            // Without the phone-state permission, getSubscriberId throws a SecurityException,
            // which is caught below.
            String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * An id made from the build properties, the same after a reinstall.
     */
    public static String getUniquePsuedoID() {
        // The text is "35" followed by six digits, one per property: each is that property's
        // length modulo 10. A 12-character BOARD adds "2".
        String devShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
        // Built only from build properties, so devices with the same model and build produce the
        // same id.
        return new UUID(devShort.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    public static int getDisplayWidth(Context context) {
        // Width in pixels for the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-activity context, such as the application context, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

/* Stand-in for the MobTech SDK (not served by any registry here): keeps the privacy-policy answer and reports success. */
package com.mob;

public class MobSDK {
    public static Boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
        if (callback != null) callback.onComplete(null);
    }
}

/* Stand-in for MobTech SecVerify one-tap phone sign-in (not served by any registry here): no carrier network on this device, so preVerify fails unless a test allowed it. */
package com.mob.secverify;

import com.mob.secverify.exception.VerifyException;

public class SecVerify {
    private static boolean verifiable;

    /** A test's own answer: whether this device's SIM can be pre-verified. */
    public static void setVerifiable(boolean v) { verifiable = v; }

    public static void preVerify(OperationCallback<Void> callback) {
        if (verifiable) callback.onComplete(null);
        else callback.onFailure(new VerifyException(-1, "no carrier network"));
    }
}

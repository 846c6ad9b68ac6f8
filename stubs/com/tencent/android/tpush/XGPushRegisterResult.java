/* Stand-in for the Tencent XG push registration result (not served by any registry here). */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String token;

    XGPushRegisterResult(String token) { this.token = token; }

    public String getToken() { return token; }

    @Override
    public String toString() { return "XGPushRegisterResult[token=" + token + "]"; }
}

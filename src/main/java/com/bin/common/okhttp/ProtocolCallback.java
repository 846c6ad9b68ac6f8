package com.bin.common.okhttp;

/**
 * Receives one request result: a body string, or a code and message.
 */
public interface ProtocolCallback {

    void onSuccess(String response);

    void onFail(Integer statusCode, String errorMsg);

    void onNetworkError();
}

/*
 * Turns each finished OkHttp call into one ProtocolCallback notification, posted through the
 * main-looper Handler from OkHttpClientManager so onSuccess or onFail run on the main thread.
 * startTime is taken at construction, so each logged duration runs from handler creation to the
 * moment the posted runnable executes, including queue wait. Transport errors report
 * ERROR_NO_NETWORK, while HTTP errors and 204 replies report the HTTP status code.
 */
package com.bin.common.okhttp;

import com.bin.common.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HttpTextResponseHandler implements Callback {

    private ProtocolCallback callback;
    private String requestUrl;
    private long startTime = 0;

    public HttpTextResponseHandler(String requestUrl, ProtocolCallback callback) {
        this.callback = callback;
        this.requestUrl = requestUrl;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * The null check on callback and the timing both happen inside the runnable, so they run on
     * the main thread after any earlier posted work.
     */
    public void postFailure(final Integer errorCode, final String errorMessage, final Throwable throwable) {
        OkHttpClientManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFail(errorCode, errorMessage);
                }
                long spendtime = System.currentTimeMillis() - startTime;
                LogUtils.i("HttpResponseHandler", "onFailure api time:" + spendtime + " || " + requestUrl);
            }
        });
    }

    public void postSuccess(final String data) {
        OkHttpClientManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                long spendtime = System.currentTimeMillis() - startTime;
                LogUtils.i("HttpResponseHandler", "onSuccess api time:" + spendtime + " || " + requestUrl);
            }
        });
    }


    @Override
    public void onFailure(Call call, IOException e) {
        if (e != null) {
            // Concatenating with "" turns a null exception message into the text "null" rather
            // than passing null to onFail.
            postFailure(BaseOkHttpClient.ERROR_NO_NETWORK, ("" + e.getMessage()), e);
        } else {
            postFailure(BaseOkHttpClient.ERROR_NO_NETWORK, "unknow error", e);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // isSuccessful covers codes 200 to 299, so for example 404 takes the else branch with the
        // server's reason phrase.
        if (response.isSuccessful()) {
            // string() reads the whole body into memory and closes it, so the success path needs
            // no explicit close.
            String content = response.body().string();
            try {
                // A 204 reply has no content and is reported as a failure carrying code 204.
                if (response.code() != 204) {
                    postSuccess(content);
                } else {
                    postFailure(response.code(), "response code is no 200", null);
                }
            } catch (OutOfMemoryError e) {
                postFailure(response.code(), "OutOfMemoryError", e);
                System.gc();
            }
        } else {
            postFailure(response.code(), response.message(), null);
            // The body is never read on this path, so the response is closed here to release the
            // connection.
            response.close();
        }
    }
}

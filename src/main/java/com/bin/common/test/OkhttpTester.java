/*
 * Sends each top-level JSON field as a form field in a POST and hands the asynchronous response to
 * HttpResponseHandler with the URL and callback.
 */
package com.bin.common.test;

import com.bin.common.okhttp.HttpResponseHandler;
import com.bin.common.okhttp.OkHttpClientManager;
import com.bin.common.okhttp.ProtocolCallback;
import com.bin.common.utils.LogUtils;

import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Posts a form to a full URL and hands the answer to the callback on the main thread.
 */
public class OkhttpTester {

    private static final String TAG = "OkhttpTester";

    public void requestPostInternal(String url, JSONObject jsonObject, ProtocolCallback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        // Each value is sent as optString's text form, so nested objects and arrays go as their
        // JSON text.
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            builder.add(key, jsonObject.optString(key));
        }
        // Logs the URL and the whole body, subject to the LogUtils switch.
        LogUtils.i(TAG, "[POST] url=" + url + " body=" + jsonObject);
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        // enqueue returns at once; the response is handled on OkHttp's thread by
        // HttpResponseHandler.
        OkHttpClientManager.getInstance().getOkHttpClient().newCall(request).enqueue(new HttpResponseHandler(url, callback));
    }
}

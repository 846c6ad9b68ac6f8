/*
 * RequestParams subclass whose constructors pass straight to the loopj base class. Its
 * getParamString override returns the base result unchanged, and it adds no state of its own.
 */
package com.bin.common.httpclient;

import com.loopj.android.http.RequestParams;

import java.util.Map;

/**
 * 类说明: 为了兼容 loopj的 android-async-http
 */

public class RequestParamsCompat extends RequestParams {
    public RequestParamsCompat() {
    }

    public RequestParamsCompat(Map<String, String> source) {
        super(source);
    }

    public RequestParamsCompat(String key, String value) {
        super(key, value);
    }

    /**
     * Arguments alternate key, value, key, value.
     */
    public RequestParamsCompat(Object... keysAndValues) {
        super(keysAndValues);
    }

    @Override
    public String getParamString() {
        return super.getParamString();
    }
}

/*
 * Receives OkHttp's asynchronous result for one request and turns it into either a success payload
 * or an error code and message. Each outcome is posted to the manager's handler, so the
 * ProtocolCallback runs there rather than on OkHttp's thread. A successful response is read as a
 * JSON envelope whose "code" 0 means success and whose "data" is passed on. Each outcome also logs
 * the time elapsed since the handler was created.
 */
package com.bin.common.okhttp;

import com.bin.common.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName HttpResponseHandler
 * @Description http数据回调处理，通过handler分发回调结果
 */
public class HttpResponseHandler implements Callback {

    private ProtocolCallback callback;
    private long startTime = 0;
    private String requestUrl;

    public HttpResponseHandler(String url, ProtocolCallback callback){
        this.callback = callback;
        this.requestUrl = url;
        // Set when the handler is built, just before enqueue, so the logged time covers queueing
        // and network time.
        this.startTime = System.currentTimeMillis();
    }

    public void postFailure(final Integer errorCode, final String errorMessage, Throwable paramThrowable){
        OkHttpClientManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null){
                    callback.onFail(errorCode, errorMessage);
                }
                LogUtils.i("HttpResponseHandler", "onFailure api time:"+(System.currentTimeMillis()-startTime)+" || "+requestUrl);
            }
        });
    }

    public void postSuccess(final String data){
        OkHttpClientManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null){
                    callback.onSuccess(data);
                }
                LogUtils.i("HttpResponseHandler", "onSuccess api time:"+(System.currentTimeMillis()-startTime)+" || "+requestUrl);
            }
        });
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        if (e != null){
            // Every transport failure is reported as ERROR_NO_NETWORK; a null exception message
            // becomes the text "null".
            postFailure(BaseOkHttpClient.ERROR_NO_NETWORK, e.getMessage()+"", e);
        }else{
            postFailure(BaseOkHttpClient.ERROR_NO_NETWORK, "unknow error", e);
        }
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        if (response.isSuccessful()){
            // The whole body is read into memory before the status is checked further.
            String string = response.body().string();
            try{
                // A 204 still counts as successful for OkHttp, but it is reported here as a
                // failure with code 204.
                if(response.code() == 204){
                    postFailure(response.code(), "response code is no 200", null);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        //这里的state和message是根据服务器端的返回字段来确定的
                        int state = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");
                        // optInt returns 0 when "code" is missing or not numeric, so such a body
                        // is treated as success. optString returns "" for a missing "data" and
                        // JSON text for a nested object.
                        if(state == 0){
                            String data = jsonObject.optString("data");
                            postSuccess(data);
                        } else {
                            postFailure(state, message, null);
                        }
                    } catch (JSONException e) {
                        postFailure(BaseOkHttpClient.ERROR_JSON_ERROR, "JSON ERROR", e);
                    }
                }

            }catch(OutOfMemoryError e) {
                // An OutOfMemoryError during parsing is reported with the HTTP status code, and
                // then a garbage collection is requested.
                postFailure(response.code(), "OutOfMemoryError", e);
                System.gc();
            }
        }else{
            // A non-2xx response passes its HTTP status and reason phrase to onFail, and the body
            // is closed without being read.
            postFailure(response.code(), response.message(), null);
            response.body().close();
        }
    }
}

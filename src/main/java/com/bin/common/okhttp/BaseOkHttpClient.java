/*
 * Builds and sends HTTP GET and POST calls through a shared OkHttp client, adding app, user and
 * device fields to every request. requestGet and requestPost check that an API host is set and
 * then hand the work to the manager's executor. On that thread the internal methods check the host
 * again and check the network. They resolve relative paths against the host, build a query string
 * or a form body, and enqueue the call with an HttpResponseHandler that reports to the
 * ProtocolCallback. The protected params field, when set, supplies uid, channel, relationId and
 * userType.
 */
package com.bin.common.okhttp;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.bin.common.utils.LogUtils;
import com.bin.common.utils.NetworkUtil;
import com.bin.common.utils.SystemUtils;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * @ClassName BaseOkHttpClient
 * @Description 基础http请求，对OkHttpClient的封装，主要用于请求的参数处理及相应结果回调的处理
 */
public class BaseOkHttpClient {

    protected Context context;
    /**
     * getClass() is the runtime class, so subclasses log under their own simple name.
     */
    protected String TAG = this.getClass().getSimpleName();
    /**
     * Stays empty with the one-argument constructor and is sent as "appid" in every request either
     * way.
     */
    private String applicationId = "";
    protected BaseParams params;

    /**
     * Local codes passed to ProtocolCallback.onFail, which uses the same argument for HTTP status
     * codes and the server's nonzero "code" values.
     */
    public static final int ERROR_IGNORE = 0;
    public static final int ERROR_JSON_ERROR = 1;
    public static final int ERROR_NO_APIHOST = 2;
    public static final int ERROR_NO_NETWORK = 3;
    public static final int ERROR_NO_LOGIN = 4;

    public static final int ERROR_404 = 404;

    public enum Method{
        GET,
        POST,
        DELETE,
        PUT;
    }

    public BaseOkHttpClient(Context context){
        this.context=context;
    }

    public BaseOkHttpClient(Context context,String applicationId){
        this.context=context;
        this.applicationId = applicationId;
    }

    /**
     * Returns false and calls onNetworkError when there is no connection; with a null callback the
     * request is dropped without any notice.
     */
    private boolean checkNetwork(final ProtocolCallback callback){
        if (!NetworkUtil.isNetworkConected(context)){
            if (callback != null){
                callback.onNetworkError();
            }
            return false;
        }
        return true;
    }

    /**
     * The host is read from the manager on each call, so it can be set or changed between
     * requests.
     */
    private boolean checkApiHost(final ProtocolCallback callback){
        if (TextUtils.isEmpty(OkHttpClientManager.getInstance().getApiHost())){
            if (callback != null){
                callback.onFail(ERROR_NO_APIHOST, "未设置API主机地址");
            }
            return false;
        }
        return true;
    }

    private Context getApplicationContext(){
        // The application context is used for the SystemUtils lookups below; it is null when no
        // context was given.
        return (context != null) ? context.getApplicationContext() : null;
    }

    /**
     * Writes the common fields into the caller's JSONObject itself, then copies every key into a
     * form body. org.json putOpt skips a null value, so a getter that returns null leaves that key
     * out.
     */
    private FormBody.Builder buildPostEntity(JSONObject jsonObject){
        if (jsonObject == null){
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.putOpt("appid", applicationId);
            // isNull is true when "uid" is missing or JSON null, so a uid the caller supplied is
            // kept.
            if (jsonObject.isNull("uid") && params != null){
                jsonObject.putOpt("uid", params.getUid());
            }
            if (params != null){
                jsonObject.putOpt("channel", params.getChannel());
                jsonObject.putOpt("relationId", params.getRelationId());
                jsonObject.putOpt("userType", params.userType);
            }
            jsonObject.putOpt("version", SystemUtils.getVersionCode(getApplicationContext()));
            jsonObject.putOpt("versionName", SystemUtils.getVersionName(getApplicationContext()));
            jsonObject.putOpt("device", SystemUtils.getDeviceId(getApplicationContext()));
            jsonObject.putOpt("brand", SystemUtils.getDeviceBrand()+"-"+SystemUtils.getDeviceModel());
            jsonObject.putOpt("imei", SystemUtils.getDeviceIMSI(getApplicationContext()));
            jsonObject.putOpt("deviceUniqueId",SystemUtils.getUniquePsuedoID());
            jsonObject.putOpt("sysVersion", String.valueOf(Build.VERSION.SDK_INT));
            jsonObject.putOpt("os", "android");
            // Encodes "time-uid-versionCode" plus a fixed suffix, e.g. time 1000, uid 7 and
            // version 3 give "1000-7-3" and the suffix before encoding; Base64.DEFAULT adds a
            // trailing newline.
            jsonObject.putOpt("ssid", Base64.encodeToString((System.currentTimeMillis() + "-"+ params.getUid() + "-"+ SystemUtils.getVersionCode(context)+"-youquan").getBytes(), Base64.DEFAULT));
            LogUtils.i(TAG, "jsonBody="+jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormBody.Builder builder = new FormBody.Builder();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()){
            String key = iterator.next();
            // The value is URL-encoded here with the platform default charset, and FormBody.add
            // encodes it again. For example, a space becomes "+" here and then "%2B" on the wire.
            builder.add(key, URLEncoder.encode(jsonObject.optString(key)));
        }
        return builder;
    }

    /**
     * Adds the same fields as buildPostEntity, then joins the pre-encoded values into "key=value"
     * pairs separated by "&" using RequestParams.toString.
     */
    private String buildGetParams(JSONObject jsonObject){
        if (jsonObject == null){
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.putOpt("appid", applicationId);
            if (jsonObject.isNull("uid") && this.params != null){
                jsonObject.putOpt("uid", this.params.getUid());
            }
            if (this.params != null){
                jsonObject.putOpt("channel", this.params.getChannel());
                jsonObject.putOpt("relationId", this.params.getRelationId());
                jsonObject.putOpt("userType", this.params.userType);
            }
            jsonObject.putOpt("version", SystemUtils.getVersionCode(getApplicationContext()));
            jsonObject.putOpt("versionName", SystemUtils.getVersionName(getApplicationContext()));
            jsonObject.putOpt("device", SystemUtils.getDeviceId(getApplicationContext()));
            jsonObject.putOpt("brand", SystemUtils.getDeviceBrand()+"-"+SystemUtils.getDeviceModel());
            jsonObject.putOpt("imei", SystemUtils.getDeviceIMSI(getApplicationContext()));
            jsonObject.putOpt("deviceUniqueId",SystemUtils.getUniquePsuedoID());
            jsonObject.putOpt("sysVersion", String.valueOf(Build.VERSION.SDK_INT));
            jsonObject.putOpt("os", "android");
            jsonObject.putOpt("ssid", Base64.encodeToString((System.currentTimeMillis() + "-"+ this.params.getUid() + "-"+ SystemUtils.getVersionCode(context)+"-youquan").getBytes(), Base64.DEFAULT));
            LogUtils.i(TAG, "jsonBody="+jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()){
            String key = iterator.next();
            params.put(key, URLEncoder.encode(jsonObject.optString(key)));
        }
        return params.toString();
    }

    /**
     * Only the host check runs on the calling thread; the callback is invoked later through the
     * manager's handler.
     */
    protected void requestGet(final String requestUrl, final JSONObject requestData, final ProtocolCallback callback){
        if (!checkApiHost(callback)){
            return;
        }
        OkHttpClientManager.getInstance().getCacheExecutor().execute(new Runnable() {
            @Override
            public void run() {
                requestGetInternal(requestUrl, requestData, callback);
            }
        });
    }

    protected void requestPost(final String requestUrl, final JSONObject requestData, final ProtocolCallback callback){
        if (!checkApiHost(callback)){
            return;
        }
        OkHttpClientManager.getInstance().getCacheExecutor().execute(new Runnable() {
            @Override
            public void run() {
                requestPostInternal(requestUrl, requestData, callback);
            }
        });
    }

    /**
     * Runs on the executor thread, and the host is read again, so a host cleared after requestGet
     * returned is still reported.
     */
    private void requestGetInternal(String requestUrl, JSONObject requestData, ProtocolCallback callback){
        if (!checkNetwork(callback)){
            return;
        }
        if (!checkApiHost(callback)){
            return;
        }
        String url;
        if (!requestUrl.startsWith("http")){
            url = OkHttpClientManager.getInstance().getApiHost() + requestUrl;
        }else{
            url = requestUrl;
        }

        String params = buildGetParams(requestData);
        String httpUrl = url+"?"+params;
        // When the URL already has a query, the common fields are joined with "&", e.g.
        // "/list?page=1" becomes "/list?page=1&appid=…".
        if (url.contains("?")){
            httpUrl = url+"&"+params;
        }
        LogUtils.i(TAG, "httpUrl="+httpUrl);
        Request request = new Request.Builder().url(httpUrl).build();
        HttpResponseHandler responseHandler = new HttpResponseHandler(httpUrl, callback);
        // enqueue returns at once; OkHttp runs the call on its own threads and then invokes the
        // handler.
        OkHttpClientManager.getInstance().getOkHttpClient().newCall(request).enqueue(responseHandler);
    }

    private void requestPostInternal(String requestUrl, JSONObject requestData, ProtocolCallback callback){
        if (!checkNetwork(callback)){
            return;
        }
        if (!checkApiHost(callback)){
            return;
        }
        String url;
        if (!requestUrl.startsWith("http")){
            url = OkHttpClientManager.getInstance().getApiHost() + requestUrl;
        }else{
            url = requestUrl;
        }
        LogUtils.i(TAG, "httpUrl="+url);
        // Always sends the fields as a form-encoded body, never as JSON.
        Request request = new Request.Builder().url(url).post(buildPostEntity(requestData).build()).build();
        HttpResponseHandler responseHandler = new HttpResponseHandler(url, callback);
        OkHttpClientManager.getInstance().getOkHttpClient().newCall(request).enqueue(responseHandler);
    }
}

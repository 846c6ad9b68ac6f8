/*
 * Static wrappers over two shared loopj clients, one asynchronous and one synchronous. The Map and
 * String overloads convert their input to RequestParams or a form-encoded byte entity, then hand
 * off to a core overload. As a result, every request of one kind goes through the same client and
 * shares its settings and headers. Results reach the caller only through the handler it passes in.
 */
package com.bin.common.httpclient;

import android.content.Context;

import com.bin.common.utils.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpClientUtil {

	static final String TAG = "HttpClientUtil";
	
	/**
	 * Shared by the async calls; each request returns at once and the handler is called later.
	 */
	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	/**
	 * A SyncHttpClient held as AsyncHttpClient: each call blocks the calling thread until the
	 * handler has run, so callers need a thread that may block.
	 */
	private static AsyncHttpClient syncHttpClient = new SyncHttpClient();


	/**
	 * getBytes uses the platform default charset, and the context passed on is null.
	 */
	public static void post(String url, String paramString,
			AsyncHttpResponseHandler responseHandler) {
		LogUtils.d(TAG, "[POST]->url:" + url + " params:" + paramString);
		// The string is an encoded query (a=1&b=2), sent as the form body.
		post(null, url, new ByteArrayEntity(paramString.getBytes()), "application/x-www-form-urlencoded", responseHandler);
	}
	
	public static void post(String url, Map<String, String> params,
			AsyncHttpResponseHandler responseHandler) {
		post(url, new RequestParams(params), responseHandler);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		LogUtils.d(TAG, "[POST]->url:" + url + " params:" + params);
		asyncHttpClient.post(url, params, responseHandler);
	}

	public static void post(Context context, String url, HttpEntity entity,
			String contentType, AsyncHttpResponseHandler responseHandler) {
		asyncHttpClient
				.post(context, url, entity, contentType, responseHandler);
	}

	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		asyncHttpClient.get(url, responseHandler);
	}

	/**
	 * Same string-to-entity conversion as the async string post, but without logging.
	 */
	public static void syncPost(String url, String paramString,
			AsyncHttpResponseHandler responseHandler) {
		syncPost(null, url, new ByteArrayEntity(paramString.getBytes()), "application/x-www-form-urlencoded", responseHandler);
	}

	public static void syncPost(String url, Map<String, String> params,
			AsyncHttpResponseHandler responseHandler) {
		syncPost(url, new RequestParams(params), responseHandler);
	}

	public static void syncPost(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		syncHttpClient.post(url, params, responseHandler);
	}

	public static void syncPost(Context context, String url, HttpEntity entity,
			String contentType, AsyncHttpResponseHandler responseHandler) {
		syncHttpClient.post(context, url, entity, contentType, responseHandler);
	}
	
	/**
	 * Headers are added to the shared sync client, so they stay on every later request made
	 * through it; a null or empty array adds none.
	 */
	public static void syncPost(Context context, String url, HttpEntity entity,Header[] header,
			String contentType, AsyncHttpResponseHandler responseHandler) {
		if (header!=null&&header.length>0) {
			for (int i = 0; i < header.length; i++) {
				syncHttpClient.addHeader(header[i].getName(), header[i].getValue());
			}
		}
		syncHttpClient.post(context, url, entity, contentType, responseHandler);
	}

	public static void syncGet(String url, AsyncHttpResponseHandler responseHandler) {
		syncHttpClient.get(url, responseHandler);
	}
	
	/**
	 * The params are appended to the URL as its query string rather than sent as a body.
	 */
	public static void asyncGet(String url,RequestParams bodyParams, AsyncHttpResponseHandler responseHandler) {
		asyncHttpClient.get(url, bodyParams, responseHandler);
	}
}

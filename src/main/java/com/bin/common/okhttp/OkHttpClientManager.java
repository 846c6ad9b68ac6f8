/*
 * Process-wide singleton that owns one OkHttpClient, a cached thread pool and a Handler on the
 * main looper. get() builds a GET request and enqueues it with an HttpTextResponseHandler, which
 * later posts its result back through getHandler(). The client uses a 5 second connect, 300 second
 * read and 30 second write timeout. apiHost is a plain stored string exposed by a setter and
 * getter.
 */
package com.bin.common.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpClientManager {

  /**
   * 缓存线程池
   */
  private ExecutorService cacheExecutor = Executors.newCachedThreadPool();
  private static OkHttpClientManager mOkHttpClientManager;

  private OkHttpClient okHttpClient;
  /**
   * Bound to the main looper, so every runnable posted here runs on the UI thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  public OkHttpClientManager() {
    if (okHttpClient == null) {
      okHttpClient = new OkHttpClient.Builder()
          .connectTimeout(5, TimeUnit.SECONDS)
          .readTimeout(300, TimeUnit.SECONDS)
          .writeTimeout(30, TimeUnit.SECONDS).build();
    }
    cacheExecutor = Executors.newCachedThreadPool();
    handler = new Handler(Looper.getMainLooper());
  }

  /**
   * Created lazily on first use; the second null check inside the lock keeps two threads racing on
   * the first call from building two instances.
   */
  public static OkHttpClientManager getInstance() {
    if (mOkHttpClientManager == null) {
      synchronized (OkHttpClientManager.class) {
        if (mOkHttpClientManager == null) {
          mOkHttpClientManager = new OkHttpClientManager();
        }
      }
    }
    return mOkHttpClientManager;
  }

  /**
   * http get请求
   */
  public void get(String url, ProtocolCallback callback) {
    if (okHttpClient == null) {
      callback.onFail(-1, "请求未初始化");
    }
    Request request = new Request.Builder().url(url).build();
    HttpTextResponseHandler handler = new HttpTextResponseHandler(url, callback);
    // enqueue returns at once; the call runs on OkHttp's dispatcher threads and the handler
    // receives the outcome there.
    okHttpClient.newCall(request).enqueue(handler);
  }

  public static final class Builder {
    private String address;
    private int port;
    private long uid;
    private String token;
    private int scenes;

    public Builder address(String address) {
      this.address = address;
      return this;
    }

    public Builder port(int port) {
      this.port = port;
      return this;
    }

    public Builder scenes(int scenes) {
      this.scenes = scenes;
      return this;
    }

    public Builder uid(long uid) {
      this.uid = uid;
      return this;
    }

    public Builder token(String token) {
      this.token = token;
      return this;
    }
  }

  public void setApiHost(String apiHost) {
    this.apiHost = apiHost;
  }

  public OkHttpClient getOkHttpClient() {
    return okHttpClient;
  }

  public ExecutorService getCacheExecutor() {
    return cacheExecutor;
  }

  public Handler getHandler() {
    return handler;
  }

  public String getApiHost() {
    return apiHost;
  }

  /**
   * Defaults to "" until setApiHost is called.
   */
  private String apiHost = "";
}

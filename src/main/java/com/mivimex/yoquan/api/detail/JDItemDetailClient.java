/*
 * Fetches an item's description markup from a remote endpoint and hands it to the caller either as
 * HTML or as a list of image addresses. Both public methods format the item id into urlTemplate
 * and run a task on the shared OkHttpClientManager's cache executor that issues a GET. They then
 * read a JSON envelope whose return field must be 0 for success and whose result field holds the
 * HTML. lazyload attributes lacking an http: prefix are rewritten first; fetchImageList then
 * parses the HTML with jsoup and collects image sources into a JDItemDetailModel. Each method
 * reports failures through its own callback type with its own error codes.
 */
package com.mivimex.yoquan.api.detail;

import android.text.TextUtils;

import com.bin.common.okhttp.BaseOkHttpClient;
import com.bin.common.okhttp.OkHttpClientManager;
import com.bin.common.okhttp.ProtocolCallback;
import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 京东商品详细信息数据客户端
 */
public class JDItemDetailClient {

    /**
     * The single %s receives the item id through String.format; the id is inserted exactly as
     * given, with no URL encoding.
     */
    private String urlTemplate = "http://japi.jingtuitui.com/api/get_ware_style?appid=YOUR_APP_ID&appkey=YOUR_APP_KEY&gid=%s";

    /**
     * 获取京东商品的详细信息
     */
    public void fetchDescriptionHtml(final String itemId, final ProtocolCallback callback) {
        // The request is started from a task on the cache executor, so this method returns before
        // the request is made, and results arrive only through the callback.
        OkHttpClientManager.getInstance().getCacheExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String url = String.format(urlTemplate, itemId);
                OkHttpClientManager.getInstance().get(url, new ProtocolCallback() {
                    @Override
                    public void onSuccess(String responseString) {
                        try {
                            // Parsing happens only when a callback exists; with a null callback
                            // the request still runs but its response is ignored.
                            if (callback != null) {
                                JSONObject valueObject = new JSONObject(responseString);
                                // getInt throws if return is missing or not numeric; the catch
                                // below turns that into a failure.
                                int returnValue = valueObject.getInt("return");
                                if (returnValue == 0) {
                                    // A missing result becomes an empty string, which passes
                                    // through the rewrite unchanged and is delivered as an empty
                                    // success.
                                    String html = valueObject.optString("result", "");
                                    if (!html.contains("lazyload=\"http:")) {
                                        html = html.replaceAll("lazyload=\"", "lazyload=\"http:");
                                    }
                                    callback.onSuccess(html);
                                } else {
                                    // A non-zero return is passed on as the failure code, together
                                    // with the raw response body.
                                    callback.onFail(returnValue, responseString);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                // Exceptions here are reported with a null code, whereas
                                // fetchImageList reports BaseOkHttpClient.ERROR_JSON_ERROR in the
                                // same case.
                                callback.onFail(null, e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFail(Integer code, String errorMessage) {
                        if (callback != null) {
                            // Transport failures are forwarded with the client's own code and
                            // message, unchanged.
                            callback.onFail(code, errorMessage);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        if (callback != null) {
                            callback.onNetworkError();
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取京东商品的详情图片列表
     */
    public void fetchImageList(final String itemId, final ProtocolResponse<JDItemDetailModel> callback) {
        OkHttpClientManager.getInstance().getCacheExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String url = String.format(urlTemplate, itemId);
                OkHttpClientManager.getInstance().get(url, new ProtocolCallback() {
                    @Override
                    public void onSuccess(String responseString) {
                        try {
                            if (callback != null) {
                                JSONObject valueObject = new JSONObject(responseString);
                                int returnValue = valueObject.getInt("return");
                                if (returnValue == 0) {
                                    String html = valueObject.optString("result", "");
                                    // Same rewrite as in fetchDescriptionHtml. It matters here
                                    // because the loop below reads data-lazyload, which this step
                                    // also prefixes.
                                    if (!html.contains("lazyload=\"http:")) {
                                        html = html.replaceAll("lazyload=\"", "lazyload=\"http:");
                                    }
                                    JDItemDetailModel detailModel = new JDItemDetailModel();
                                    detailModel.itemId = itemId;

                                    // jsoup wraps the fragment in a full document, so
                                    // getElementsByTag finds img elements at any depth, in
                                    // document order.
                                    Document doc = org.jsoup.Jsoup.parse(html);

                                    Elements elements = doc.getElementsByTag("img");
                                    List<String> list = new ArrayList<>();
                                    for (int i = 0, size = elements.size(); i < size; i++) {
                                        LogUtils.i("ItemsDetailClient", "elements.get(i)->" + elements.get(i));
                                        // data-lazyload is preferred over src. jsoup's attr
                                        // returns an empty string when an attribute is absent,
                                        // which triggers the src fallback, and an img with neither
                                        // attribute is skipped.
                                        String imgSrc = elements.get(i).attr("data-lazyload");

                                        if (TextUtils.isEmpty(imgSrc)) {
                                            imgSrc = elements.get(i).attr("src");
                                        }
                                        if (!TextUtils.isEmpty(imgSrc)) {
                                            list.add(imgSrc);
                                        }
                                    }
                                    detailModel.imageList = list;
                                    // imageList may be empty when the markup has no usable img,
                                    // and that still counts as success; the second argument is
                                    // always 0.
                                    callback.success(detailModel,0l);
                                } else {
                                    callback.fail(returnValue, responseString);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                // JSON and parsing exceptions map to
                                // BaseOkHttpClient.ERROR_JSON_ERROR, carrying the exception
                                // message.
                                callback.fail(BaseOkHttpClient.ERROR_JSON_ERROR, e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFail(Integer code, String errorMessage) {
                        if (callback != null) {
                            callback.fail(code, errorMessage);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        if (callback != null) {
                            // This callback type receives failures only through fail, so a network
                            // error is reported as BaseOkHttpClient.ERROR_NO_NETWORK with a fixed
                            // message.
                            callback.fail(BaseOkHttpClient.ERROR_NO_NETWORK, "onNetworkError");
                        }
                    }
                });
            }
        });
    }

}

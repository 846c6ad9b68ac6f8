/*
 * Builds item-list and coupon requests for the API and turns each response into model objects for
 * a ProtocolResponse callback. The constructor fills the inherited params from AppManager's
 * channel and logged-in user. Each load method then packs its own arguments into a JSONObject,
 * picks an ApiUrls path and calls requestGet with an anonymous ProtocolCallback. On success the
 * list methods parse the body as a JSON array of JDItems, while the coupon method hands the raw
 * body to the callback's parseContent. Network errors and server failures are logged and forwarded
 * to callback.fail.
 */
package com.mivimex.yoquan.api;

import android.content.Context;

import com.bin.common.okhttp.BaseOkHttpClient;
import com.bin.common.okhttp.BaseParams;
import com.bin.common.okhttp.ProtocolCallback;
import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.model.ItemCouponBean;
import com.mivimex.yoquan.model.JDItems;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDItemsClient extends BaseOkHttpClient {

    /**
     * Tag passed to LogUtils by every callback in this class.
     */
    private String logTag = "ApiJDItemsClient";

    /**
     * User fields are read from AppManager only when the constructor runs. A client built while
     * AppManager.user is null has just the application id and channel in its params, and nothing
     * in this class adds the uid, relation id or user type later.
     */
    public JDItemsClient(Context context) {
        super(context, "com.mivimex.yoquan");
        this.params = new BaseParams();
        this.params.setApplicationId("com.mivimex.yoquan");
        this.params.setChannel(AppManager.channel);
        if (AppManager.user != null) {
            this.params.setUid(String.valueOf(AppManager.user.id));
            // A relation id of zero or below is treated as absent and left unset, whereas uid and
            // user type are set for any logged-in user.
            if (AppManager.getRelationId() > 0) {
                this.params.setRelationId(String.valueOf(AppManager.getRelationId()));
            }
            this.params.setUserType(AppManager.user.userType);
        }
    }

    /**
     * Passes -1 for both prices, so both go out as empty strings. Since maxPrice is then not
     * positive, the request uses itemListPath.
     */
    public void loadJDItemsByCategory(final int platform, final int cid, final int page, final int pageSize, final ProtocolResponse<List<JDItems>> callback) {
        this.loadJDItemsByCategoryAndPrice(platform, cid, page, pageSize, -1, -1, callback);
    }

    /**
     * Fetches one page of items for a category, optionally bounded by price, where -1 for either
     * price means no bound. The result reaches callback.success as a List<JDItems> with 0 as the
     * second argument.
     */
    public void loadJDItemsByCategoryAndPrice(final int platform, final int cid, final int page, final int pageSize, final int minPrice, final int maxPrice, final ProtocolResponse<List<JDItems>> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("platform", platform);
            params.put("cateId", cid);
            params.put("page", page);
            params.put("pageSize", pageSize);
            // Only -1 is mapped to an empty string; any other number, including 0, is sent as is.
            // For example, minPrice -1 and maxPrice 200 send minPrice "" and maxPrice 200 and go
            // to goodsListByPricePath. By contrast, minPrice 50 and maxPrice -1 stay on
            // itemListPath with only the lower bound.
            params.put("minPrice", minPrice == -1 ? "" : minPrice);
            params.put("maxPrice", maxPrice == -1 ? "" : maxPrice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String api = ApiUrls.itemListPath;
        // a positive max price switches to the price-filtered endpoint
        if (maxPrice > 0) {
            api = ApiUrls.goodsListByPricePath;
        }
        this.requestGet(api, params, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    try {
                        // The body passed to onSuccess has to be a JSON array, whose elements
                        // JsonUtils maps to JDItems.
                        JSONArray jsonArray = new JSONArray(data);
                        List<JDItems> dataList = JsonUtils.getListForJSONARRAY(jsonArray, JDItems.class);
                        callback.success(dataList, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            // Reported with the inherited ERROR_NO_NETWORK code and the fixed message
            // onNetworkError, the same pair loadItemCoupon uses when its payload cannot be parsed.
            @Override
            public void onNetworkError() {
                LogUtils.i(JDItemsClient.this.logTag, "onNetworkError");
                if (callback != null) {
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            // The server's code and message reach the caller unchanged.
            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i(JDItemsClient.this.logTag, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.fail(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Sends platform, itemId and couponLink to itemCouponByItemIdPath and completes the callback
     * with an ItemCouponBean. It is the only method in this class whose success path goes through
     * parseContent instead of success.
     */
    public void loadItemCoupon(final int platform, final String itemId, final String couponLink, final ProtocolResponse<ItemCouponBean> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("platform", platform);
            params.put("itemId", itemId);
            params.put("couponLink", couponLink);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.requestGet(ApiUrls.itemCouponByItemIdPath, params, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    try {
                        // The raw body is logged before parsing, so a payload that later fails
                        // still shows up in the log.
                        LogUtils.i(JDItemsClient.this.logTag, "data=" + data);
                        // Parsing is handed to the callback itself. Unlike the list methods, a
                        // parse exception here is turned into fail(ERROR_NO_NETWORK, "onNetworkError"), so a bad
                        // payload looks like a network error to the caller.
                        callback.parseContent(data, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                        }
                    }

                }
            }

            @Override
            public void onNetworkError() {
                LogUtils.i(JDItemsClient.this.logTag, "onNetworkError");
                if (callback != null) {
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i(JDItemsClient.this.logTag, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.fail(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Fetches items related to one item id from itemRelatedByItemIdPath. The response is handled
     * as in loadJDItemsByCategoryAndPrice, as a JSON array of JDItems.
     */
    public void loadJDItemsByItemId(final int platform, final String itemId, final ProtocolResponse<List<JDItems>> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("platform", platform);
            params.put("itemId", itemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.requestGet(ApiUrls.itemRelatedByItemIdPath, params, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(data);
                        List<JDItems> dataList = JsonUtils.getListForJSONARRAY(jsonArray, JDItems.class);
                        callback.success(dataList, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onNetworkError() {
                LogUtils.i(JDItemsClient.this.logTag, "onNetworkError");
                if (callback != null) {
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i(JDItemsClient.this.logTag, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.fail(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Same parameters and -1 price convention as loadJDItemsByCategoryAndPrice, but it always uses
     * itemOwnItemsPath whatever maxPrice is.
     */
    public void loadJDItemsPage(final int platform, final int cateId, final int page, final int pageSize, final int minPrice, final int maxPrice, final ProtocolResponse<List<JDItems>> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("platform", platform);
            params.put("cateId", cateId);
            params.put("page", page);
            params.put("pageSize", pageSize);
            params.put("minPrice", minPrice == -1 ? "" : minPrice);
            params.put("maxPrice", maxPrice == -1 ? "" : maxPrice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.requestGet(ApiUrls.itemOwnItemsPath, params, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(data);
                        List<JDItems> dataList = JsonUtils.getListForJSONARRAY(jsonArray, JDItems.class);
                        callback.success(dataList, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onNetworkError() {
                LogUtils.i(JDItemsClient.this.logTag, "onNetworkError");
                if (callback != null) {
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i(JDItemsClient.this.logTag, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.fail(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Sends only platform and cateId to itemSelectorItemsPath, with no page, pageSize or price
     * fields. Parsing and error reporting match the other list methods.
     */
    public void loadJDCategoryItems(final int platform, final int cateId, final ProtocolResponse<List<JDItems>> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("platform", platform);
            params.put("cateId", cateId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.requestGet(ApiUrls.itemSelectorItemsPath, params, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(data);
                        List<JDItems> dataList = JsonUtils.getListForJSONARRAY(jsonArray, JDItems.class);
                        callback.success(dataList, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNetworkError() {
                LogUtils.i(JDItemsClient.this.logTag, "onNetworkError");
                if (callback != null) {
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i(JDItemsClient.this.logTag, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.fail(errorCode, errorMessage);
                }
            }
        });
    }
}

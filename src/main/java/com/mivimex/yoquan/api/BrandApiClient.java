/*
 * Requests brand data and parses each JSON array response into a model list for the callback: a
 * paged full list, a recommended list, a featured list, and non-recommended brands with their
 * goods. The constructor fills params from AppManager in the same way as the banner and app
 * clients. Every method sends page and pageSize as query data. Unlike the other clients, an
 * exception while parsing, or one thrown from success itself, reaches the callback as fail with
 * code 3 and the exception message.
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
import com.mivimex.yoquan.model.Brand;
import com.mivimex.yoquan.model.BrandWithGoods;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*品牌接口*/
public class BrandApiClient extends BaseOkHttpClient {

    public BrandApiClient(Context context) {
        super(context, "com.mivimex.yoquan");
        params = new BaseParams();
        params.setApplicationId("com.mivimex.yoquan");
        params.setChannel(AppManager.channel);
        if (AppManager.user != null) {
            params.setUid(String.valueOf(AppManager.user.id));
            if (AppManager.getRelationId() > 0) {
                params.setRelationId(String.valueOf(AppManager.getRelationId()));
            }
            params.setUserType(AppManager.user.userType);
        }
    }

    /**
     * 所有品牌列表
     */
    public void getBrandList(int page, int pageSize, final ProtocolResponse<List<Brand>> callback) {
        // page and pageSize come from the caller and are placed unchanged into the query object.
        String path = ApiUrls.brandAllListPath;
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("page", page);
            jsonData.put("pageSize", pageSize);
        } catch (Exception e) {
            // If building the query object throws, the request is still sent with whatever keys
            // were added.
            e.printStackTrace();
        }
        requestGet(path, jsonData, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    try {
                        LogUtils.i(TAG, "api->" + ApiUrls.brandAllListPath + "; data=" + data);
                        // The body must be a JSON array, and each element maps to a Brand.
                        List<Brand> brandList = JsonUtils.getListForJSONARRAY(new JSONArray(data), Brand.class);
                        callback.success(brandList, 0L);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, "getAllBrandList fail:" + e.getMessage());
                        // An exception reaches here after a parse error or after success itself
                        // throws. In the second case, fail follows a success call for the same
                        // request.
                        callback.fail(3, e.getMessage());
                    }
                }
            }

            @Override
            public void onNetworkError() {
                LogUtils.i(TAG, "onNetworkError");
                if (callback != null) {
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i(TAG, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.fail(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * 推荐品牌列表
     */
    public void getRecommendBrandList(final ProtocolResponse<List<Brand>> callback) {
        // The recommended list is always requested as page 1 with pageSize 20, so callers cannot
        // page through it.
        String path = ApiUrls.brandRecommendListPath;
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("page", 1);
            jsonData.put("pageSize", 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestGet(path, jsonData, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    try {
                        LogUtils.i(TAG, "api->" + ApiUrls.brandRecommendListPath + "; data=" + data);
                        List<Brand> brandList = JsonUtils.getListForJSONARRAY(new JSONArray(data), Brand.class);
                        // On a parse error, this reports code 3 with the exception message, as in
                        // getBrandList.
                        callback.success(brandList, 0L);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, "getRecommendBrandList fail:" + e.getMessage());
                        callback.fail(3, e.getMessage());
                    }
                }
            }

            @Override
            public void onNetworkError() {
                LogUtils.i(TAG, "onNetworkError");
                if (callback != null) {
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i(TAG, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.fail(errorCode, errorMessage);
                }
            }
        });

    }

    /**
     * 非推荐品牌 列表 包含品牌下商品
     */
    public void getBrandsWithGoods(int page, int pageSize, final ProtocolResponse<List<BrandWithGoods>> callback) {
        // This is paged by the caller, like getBrandList, but each array element also carries the
        // brand's goods and is mapped to BrandWithGoods.
        String path = ApiUrls.brandUnRecommendListPath;
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("page", page);
            jsonData.put("pageSize", pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestGet(path, jsonData, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    try {
                        LogUtils.i(TAG, "api->" + ApiUrls.brandUnRecommendListPath + "; data=" + data);
                        List<BrandWithGoods> brandList = JsonUtils.getListForJSONARRAY(new JSONArray(data), BrandWithGoods.class);
                        callback.success(brandList, 0L);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, "getRecommendBrandList fail:" + e.getMessage());
                        // The same code-3 reporting applies here. The error log line reuses the
                        // label of the recommended list.
                        callback.fail(3, e.getMessage());
                    }
                }
            }

            @Override
            public void onNetworkError() {
                LogUtils.i(TAG, "onNetworkError");
                if (callback != null) {
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i(TAG, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.fail(errorCode, errorMessage);
                }
            }
        });
    }

    /*
    品牌列表（第一页，每页20条）
     */
    public void getFeaturedBrandList(final ProtocolResponse<List<Brand>> callback) {
        // The featured list uses its own path but the same fixed first page of 20 as
        // getRecommendBrandList.
        String path = ApiUrls.brandRecommendListByCountPath;
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("page", 1);
            jsonData.put("pageSize", 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestGet(path, jsonData, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    try {
                        LogUtils.i(TAG, "api->" + ApiUrls.brandRecommendListByCountPath + "; data=" + data);
                        List<Brand> brandList = JsonUtils.getListForJSONARRAY(new JSONArray(data), Brand.class);
                        callback.success(brandList, 0L);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse failures reach the callback as code 3 with the exception message.
                        // This method prints the stack trace but writes no error log line.
                        callback.fail(3, e.getMessage());
                    }
                }
            }

            @Override
            public void onNetworkError() {
                LogUtils.i(TAG, "onNetworkError");
                if (callback != null) {
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i(TAG, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    // As in the other brand calls, network errors map to ERROR_NO_NETWORK, and
                    // other failures pass their code and message through.
                    callback.fail(errorCode, errorMessage);
                }
            }
        });
    }
}

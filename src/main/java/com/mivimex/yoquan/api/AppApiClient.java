/*
 * Requests app-level data from the server and turns each response into a model for a
 * ProtocolResponse callback. The data covers update info, system configuration, and two lists of
 * money-making web entries. The constructor builds the inherited params once from AppManager
 * state. User fields are added only if a user exists at that moment, so a client created before
 * login carries none. Each method follows the same path: call requestGet with no extra parameters,
 * parse the body on success, and pass network errors and failures to callback.fail.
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
import com.mivimex.yoquan.model.App;
import com.mivimex.yoquan.model.CommonWebModel;
import com.mivimex.yoquan.model.ConfigModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*app接口*/
public class AppApiClient extends BaseOkHttpClient {
    public AppApiClient(Context context) {
        super(context, "com.mivimex.yoquan");
        // A fresh BaseParams is built here, and later changes to AppManager.user do not reach an
        // existing client.
        params=new BaseParams();
        params.setApplicationId("com.mivimex.yoquan");
        params.setChannel(AppManager.channel);
        if(AppManager.user != null) {
            params.setUid(String.valueOf(AppManager.user.id));
            // The relation id is set only when it is positive. Zero or a negative value leaves it
            // unset, while uid and user type are still set.
            if(AppManager.getRelationId() > 0) {
                params.setRelationId(String.valueOf(AppManager.getRelationId()));
            }
            params.setUserType(AppManager.user.userType);
        }
    }

    /*应用升级*/
    public void getAppInfo(final ProtocolResponse<App> callback) {
        // This fetches update information and parses it as App.
        String path = ApiUrls.appUpdatePath;
        requestGet(path, null, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i("AppProtocol", "onSuccess ->" + data + ";callback=" + callback);
                if (callback != null) {
                    App app = null;
                    try {
                        // The body must be a JSON object. A JSONException reports code 3 with a
                        // parse message and returns before success is called.
                        JSONObject jsonObject = new JSONObject(data);
                        app = JsonUtils.parse(jsonObject.toString(), App.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.fail(3, "JSON 解析出错！");
                        return;
                    }
                    // success receives the parsed App, with 0L as its second argument.
                    callback.success(app, 0L);
                }
            }

            @Override
            public void onNetworkError() {
                LogUtils.i("AppProtocol", "onNetworkError");
                if (callback != null) {
                    // A network error is reported with the inherited ERROR_NO_NETWORK code.
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i("AppProtocol", "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    // Any other failure passes its code and message through unchanged.
                    callback.fail(errorCode, errorMessage);
                }
            }
        });
    }

    /*获取系统配置参数*/
    public void getConfig(final ProtocolResponse<ConfigModel> callback) {
        // This follows the same flow as getAppInfo but parses the body as ConfigModel.
        String path = ApiUrls.appConfigPath;
        requestGet(path, null, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i("ApiAppClient", "onSuccess ->" + data + ";callback=" + callback);
                if (callback != null) {
                    ConfigModel config = null;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        config = JsonUtils.parse(jsonObject.toString(), ConfigModel.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unlike getAppInfo, a parse error here uses the named ERROR_JSON_ERROR
                        // code rather than a literal 3.
                        callback.fail(ERROR_JSON_ERROR, "JSON 解析出错！");
                        return;
                    }
                    callback.success(config, 0L);
                }
            }

            @Override
            public void onNetworkError() {
                LogUtils.i("ApiAppClient", "onNetworkError");
                if (callback != null) {
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i("ApiAppClient", "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.fail(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * 【一级菜单】赚钱方法 列表
     */
    public void getCommonWebsFirst(final ProtocolResponse<List<CommonWebModel>> callback) {
        // This fetches the first-level list of money-making web entries.
        String path = ApiUrls.appMoneyMethodsPath;
        requestGet(path, null, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    try {
                        // Here the body must be a JSON array, and each element is mapped to a
                        // CommonWebModel. If any exception is thrown, it is only printed, and
                        // neither success nor fail reaches the callback.
                        List<CommonWebModel> dataList = JsonUtils.getListForJSONARRAY(new JSONArray(data), CommonWebModel.class);
                        callback.success(dataList, 0L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNetworkError() {
                // These callbacks log under the inherited TAG rather than a method-specific tag.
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
     * 【二级菜单】赚钱方法 列表 自有平台
     */
    public void getCommonWebsSecond(final ProtocolResponse<List<CommonWebModel>> callback) {
        // This follows the same flow as getCommonWebsFirst, against appOwnPlateConfigPath, and
        // also maps each array element to a CommonWebModel.
        String path = ApiUrls.appOwnPlateConfigPath;
        requestGet(path, null, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    try {
                        List<CommonWebModel> dataList = JsonUtils.getListForJSONARRAY(new JSONArray(data), CommonWebModel.class);
                        callback.success(dataList, 0L);
                    } catch (Exception e) {
                        // As in getCommonWebsFirst, an exception is only printed and the callback
                        // is not told.
                        e.printStackTrace();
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
}

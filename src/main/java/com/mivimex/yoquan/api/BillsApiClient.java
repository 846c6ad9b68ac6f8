/*
 * Loads one page of the current user's bills, filtered by a type code, and parses the JSON array
 * response into a list of UserBills for the callback. Unlike the other API clients, this
 * constructor never sets a relation id. It sets only the application id and channel, plus uid and
 * user type when a user exists.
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
import com.mivimex.yoquan.model.UserBills;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单接口
 */
public class BillsApiClient extends BaseOkHttpClient {

    public BillsApiClient(Context context) {
        super(context, "com.mivimex.yoquan");
        params = new BaseParams();
        params.setApplicationId("com.mivimex.yoquan");
        params.setChannel(AppManager.channel);
        if (AppManager.user != null) {
            params.setUid(String.valueOf(AppManager.user.id));
            params.setUserType(AppManager.user.userType);
        }
    }

    /**
     * 根据type分页获取账单列表
     */
    public void getBills(int type, int page, int pageSize, final ProtocolResponse<List<UserBills>> callback) {
        String path = ApiUrls.userBillsListPath;
        // This local JSONObject shadows the inherited params field inside the method, and the
        // request arguments go into it.
        JSONObject params = new JSONObject();
        try {
            // userId is added only when a user is logged in; otherwise the request goes out with
            // just type, page and pageSize.
            if (AppManager.user != null) {
                params.put("userId", AppManager.user.id);
            }
            params.put("type", type);
            params.put("page", page);
            // page and pageSize are passed through unchecked, so the caller decides the page
            // numbering and the size.
            params.put("pageSize", pageSize);
        } catch (JSONException e) {
            // With constant keys and int values these puts do not throw in practice, but if one
            // did, the request would still be sent with the keys added so far.
            e.printStackTrace();
        }
        requestGet(path, params, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i(TAG, "[getBillsList] requestGet data=" + data);
                if (callback != null) {
                    try {
                        // The body must be a JSON array of bills. The parsed list is re-serialized
                        // only for the log line. Any exception is printed, and neither success nor
                        // fail is called.
                        List<UserBills> dataList = JsonUtils.getListForJSONARRAY(new JSONArray(data), UserBills.class);
                        LogUtils.i(TAG, "dataList=" + JsonUtils.toJson(dataList));
                        callback.success(dataList, 0L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNetworkError() {
                LogUtils.i(TAG, "[getBillsList] onNetworkError");
                if (callback != null) {
                    // A network error reports ERROR_NO_NETWORK, and other failures below keep the
                    // server's code and message.
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i(TAG, "[getBillsList] onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.fail(errorCode, errorMessage);
                }
            }
        });
    }
}

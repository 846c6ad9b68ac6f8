/*
 * Loads the top subject list and the items belonging to one subject, parsing each JSON array
 * response into a model list for a ProtocolResponse callback. The constructor fills the inherited
 * params from AppManager, adding the relation id only when it is positive. Both methods log the
 * parsed list, re-serialised with JsonUtils.toJson, before calling success. They pass network
 * errors and server failures through to callback.fail.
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
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.model.Subject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectClient extends BaseOkHttpClient {

    /**
     * User fields are captured once here; a client built before login keeps only the application
     * id and channel from this constructor.
     */
    public SubjectClient(Context context) {
        super(context, "com.mivimex.yoquan");
        this.params = new BaseParams();
        this.params.setApplicationId("com.mivimex.yoquan");
        this.params.setChannel(AppManager.channel);
        if (AppManager.user != null) {
            this.params.setUid(String.valueOf(AppManager.user.id));
            if (AppManager.getRelationId() > 0) {
                this.params.setRelationId(String.valueOf(AppManager.getRelationId()));
            }
            this.params.setUserType(AppManager.user.userType);
        }
    }

    /**
     * Passes null as the parameter object, so no method-specific fields go with the subjectTopPath
     * request.
     */
    public void loadSubjects(final ProtocolResponse<List<Subject>> callback) {
        this.requestGet(ApiUrls.subjectTopPath, null, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(data);
                        List<Subject> dataList = JsonUtils.getListForJSONARRAY(jsonArray, Subject.class);
                        // The log shows the list after mapping to Subject, re-serialised by
                        // JsonUtils.toJson, not the raw response body.
                        LogUtils.i(SubjectClient.this.TAG, "dataList=" + JsonUtils.toJson(dataList));
                        callback.success(dataList, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNetworkError() {
                LogUtils.i(SubjectClient.this.TAG, "onNetworkError");
                if (callback != null) {
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i(SubjectClient.this.TAG, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.fail(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Fetches the items for one subject id from subjectItemsPath, mapping each element to the
     * Items model rather than the JDItems used by the item client.
     */
    public void loadItemsBySubject(final int subId, final ProtocolResponse<List<Items>> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("subId", subId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.requestGet(ApiUrls.subjectItemsPath, params, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(data);
                        List<Items> dataList = JsonUtils.getListForJSONARRAY(jsonArray, Items.class);
                        LogUtils.i(SubjectClient.this.TAG, "dataList=" + JsonUtils.toJson(dataList));
                        callback.success(dataList, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNetworkError() {
                LogUtils.i(SubjectClient.this.TAG, "onNetworkError");
                if (callback != null) {
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i(SubjectClient.this.TAG, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.fail(errorCode, errorMessage);
                }
            }
        });
    }
}

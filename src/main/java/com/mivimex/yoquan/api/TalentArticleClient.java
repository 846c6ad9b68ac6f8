/*
 * Loads paged article lists and single article details; each response is one JSON object mapped to
 * a model and handed to a ProtocolResponse callback. The constructor fills the inherited params
 * from AppManager's channel and logged-in user, adding a relation id only when it is positive.
 * Both methods log the endpoint path together with the raw body before parsing. They report
 * network errors and server failures to callback.fail.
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
import com.mivimex.yoquan.model.TalentArticleDataModel;
import com.mivimex.yoquan.model.TalentArticleDetailModel;

import org.json.JSONException;
import org.json.JSONObject;

public class TalentArticleClient extends BaseOkHttpClient {

    /**
     * Tag used by every LogUtils call in this class.
     */
    private String logTag = "ApiTalentArticleClient";

    public TalentArticleClient(Context context) {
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
     * Fetches one page of articles for a category. The whole page arrives as a single
     * TalentArticleDataModel rather than a list.
     */
    public void loadTalentArticles(final int cateId, final int page, final int pageSize, final ProtocolResponse<TalentArticleDataModel> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("cateId", cateId);
            params.put("page", page);
            params.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.requestGet(ApiUrls.talentListPath, params, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    try {
                        LogUtils.i(TalentArticleClient.this.logTag, "api->" + ApiUrls.talentListPath + "; data=" + data);
                        // Parsing into a JSONObject first means a body that is not a JSON object
                        // throws here and is caught below, before JsonUtils.parse sees it. The
                        // object is then re-serialised with toString for JsonUtils.
                        JSONObject jsonObject = new JSONObject(data);
                        TalentArticleDataModel dataModel = JsonUtils.parse(jsonObject.toString(), TalentArticleDataModel.class);
                        // The second argument here is the long 0L, where the list clients pass the
                        // int 0.
                        callback.success(dataModel, 0L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNetworkError() {
                LogUtils.i(TalentArticleClient.this.logTag, "onNetworkError");
                if (callback != null) {
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i(TalentArticleClient.this.logTag, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.fail(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Fetches one article by id from talentDetailPath, parsing the body the same way as the list
     * into a TalentArticleDetailModel.
     */
    public void loadTalentArticleDetail(final int id, final ProtocolResponse<TalentArticleDetailModel> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.requestGet(ApiUrls.talentDetailPath, params, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    try {
                        LogUtils.i(TalentArticleClient.this.logTag, "api->" + ApiUrls.talentDetailPath + "; data=" + data);
                        JSONObject jsonObject = new JSONObject(data);
                        TalentArticleDetailModel dataModel = JsonUtils.parse(jsonObject.toString(), TalentArticleDetailModel.class);
                        callback.success(dataModel, 0L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Network errors reach the caller with the inherited ERROR_NO_NETWORK code and the
            // fixed message onNetworkError.
            @Override
            public void onNetworkError() {
                LogUtils.i(TalentArticleClient.this.logTag, "onNetworkError");
                if (callback != null) {
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i(TalentArticleClient.this.logTag, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.fail(errorCode, errorMessage);
                }
            }
        });
    }
}

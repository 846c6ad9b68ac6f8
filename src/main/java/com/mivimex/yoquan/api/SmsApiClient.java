/*
 * Wraps two SMS verification endpoints: one asks the server to send a code to a phone number, the
 * other submits that code for checking. The constructor fills the inherited params from
 * AppManager's channel, user and relation id, and it reads them only at that point. A client built
 * before login therefore carries no uid. Each method builds a JSON body and sends it by GET
 * through the base client. It then maps the three ProtocolCallback outcomes onto the caller's
 * ProtocolResponse, parsing a successful body into CommonWebModel.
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
import com.mivimex.yoquan.model.CommonWebModel;

import org.json.JSONObject;

/**
 * 和短信相关的Api
 */
public class SmsApiClient extends BaseOkHttpClient {
    public SmsApiClient(Context context) {
        super(context, "com.mivimex.yoquan");
        // A fresh BaseParams replaces whatever the superclass set. The values below are read from
        // AppManager only here, so a later login or relation change needs a new client instance.
        params = new BaseParams();
        params.setApplicationId("com.mivimex.yoquan");
        params.setChannel(AppManager.channel);
        if (AppManager.user != null) {
            params.setUid(String.valueOf(AppManager.user.id));
            // The relation id is sent only when it is positive. Zero or a negative value leaves
            // the field unset.
            if (AppManager.getRelationId() > 0)
                params.setRelationId(String.valueOf(AppManager.getRelationId()));
            params.setUserType(AppManager.user.userType);
        }
    }

    /**
     * 发送短信
     *
     * @param phoneNumber
     * @param callback
     */
    public void sendSmsCode(String phoneNumber, final ProtocolResponse<CommonWebModel> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key rather than storing null. A null
            // phone number therefore produces a body with no phone field.
            jsonObject.put("phone", phoneNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestGet(ApiUrls.msgVerificationCodePath, jsonObject, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    try {
                        LogUtils.i(TAG, "api->" + ApiUrls.msgVerificationCodePath + "; data=" + data);
                        // Parsing into a JSONObject first makes any body that is not a JSON object
                        // throw here. That routes it to fail with code 1 before it reaches
                        // JsonUtils.
                        JSONObject jsonObject = new JSONObject(data);
                        CommonWebModel result = JsonUtils.parse(jsonObject.toString(), CommonWebModel.class);
                        // Success always reports code 0. The parsed model is passed on as it is,
                        // and none of its fields are checked here.
                        callback.success(result, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.fail(1, "获取短信失败");
                        }
                    }
                }
            }

            @Override
            public void onNetworkError() {
                LogUtils.i(TAG, "onNetworkError");
                if (callback != null) {
                    // Network failures use the base client's ERROR_NO_NETWORK code, which is
                    // separate from the code 1 used for parse failures above.
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i(TAG, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    // Server-side failures pass the base client's code and message through
                    // unchanged.
                    callback.fail(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * 验证短信
     *
     * @param phone
     * @param code
     * @param callback
     */
    public void verifySmsCode(String phone, String code, final ProtocolResponse<CommonWebModel> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            // Phone and code travel in one body. As in sendSmsCode, a null value drops its key.
            jsonObject.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestGet(ApiUrls.msgSubmitVerificationCodePath, jsonObject, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    try {
                        LogUtils.i(TAG, "api->" + ApiUrls.msgSubmitVerificationCodePath + "; data=" + data);
                        JSONObject jsonObject = new JSONObject(data);
                        // Same object round trip as sendSmsCode. A parse failure reports code 1,
                        // but with the verification message instead.
                        CommonWebModel result = JsonUtils.parse(jsonObject.toString(), CommonWebModel.class);
                        callback.success(result, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.fail(1, "短信验证失败");
                        }
                    }
                }
            }

            @Override
            public void onNetworkError() {
                LogUtils.i(TAG, "onNetworkError");
                // Same network and server failure mapping as sendSmsCode, so callers can handle
                // both SMS calls with one error handler.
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

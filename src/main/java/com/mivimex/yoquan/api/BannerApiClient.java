/*
 * Fetches home-screen banner data from two endpoints. Each response body is parsed straight into a
 * model object and handed to a ProtocolResponse callback. The constructor fills params from
 * AppManager the same way AppApiClient does: application id and channel always, and uid, positive
 * relation id and user type only when a user exists. Both methods log under the tag field.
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
import com.mivimex.yoquan.model.BannerResponseModel;
import com.mivimex.yoquan.model.banner.BannerResponse;

/**
 * 首页banner接口
 */
public class BannerApiClient extends BaseOkHttpClient {

    /**
     * This log tag is shared by both methods and is used in place of the inherited TAG.
     */
    private String tag = "ApiBannerClient";

    public BannerApiClient(Context context) {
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
     * 获取 banner 列表
     */
    public void getBannerModel(final ProtocolResponse<BannerResponseModel> callback) {
        // No query parameters are sent, only the path.
        String path = ApiUrls.bannerListPath;
        requestGet(path, null, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i(tag, "onSuccess data=" + data);
                if (callback != null) {
                    try {
                        // The whole body is parsed as one BannerResponseModel object. If any
                        // exception is thrown, it is printed, and neither success nor fail is
                        // called.
                        BannerResponseModel bannerResponseModel = JsonUtils.parse(data, BannerResponseModel.class);
                        callback.success(bannerResponseModel, 0L);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNetworkError() {
                LogUtils.i(tag, "onNetworkError");
                if (callback != null) {
                    // A network error maps to ERROR_NO_NETWORK. Other failures below keep the
                    // server's code and message.
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i(tag, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.fail(errorCode, errorMessage);
                }
            }
        });

    }

    /**
     * This fetches a second banner source and parses it as BannerResponse. The flow is otherwise
     * identical to getBannerModel.
     */
    public void getBannerResponse(final ProtocolResponse<BannerResponse> callback) {
        String path = ApiUrls.bannerJdBannerPath;
        requestGet(path, null, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i(tag, "onSuccess data=" + data);
                if (callback != null) {
                    try {
                        // A parse exception is printed only, so the callback receives no result
                        // for this request.
                        BannerResponse response = JsonUtils.parse(data, BannerResponse.class);
                        callback.success(response, 0L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNetworkError() {
                LogUtils.i(tag, "onNetworkError");
                if (callback != null) {
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i(tag, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.fail(errorCode, errorMessage);
                }
            }
        });
    }

}

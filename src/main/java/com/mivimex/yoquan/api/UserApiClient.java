/*
 * Groups the app's user-account calls: third-party and phone login, access-code checks, and
 * profile, commission and reward queries. It also covers team listing, withdrawal, Alipay binding
 * and share reporting. Each method builds a JSON body, sends it by GET or POST through the
 * inherited client, and adapts ProtocolCallback to the caller's ProtocolResponse. Several success
 * handlers first write the raw response into SharedPreferences under a fixed key and then hand
 * that same string to the callback's parseContent. Calls that need a logged-in user check
 * AppManager before any request, failing with code 0 or ERROR_NO_LOGIN depending on the method.
 */
package com.mivimex.yoquan.api;

import android.content.Context;

import com.bin.common.okhttp.BaseOkHttpClient;
import com.bin.common.okhttp.BaseParams;
import com.bin.common.okhttp.ProtocolCallback;
import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.SharedPreferencesUtil;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.model.ShareRewardModel;
import com.mivimex.yoquan.model.UserAccount;
import com.mivimex.yoquan.model.UserCommission;
import com.mivimex.yoquan.model.UserCommissionInviteReward;
import com.mivimex.yoquan.model.UserCommissionOrderReward;
import com.mivimex.yoquan.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关接口
 */
public class UserApiClient extends BaseOkHttpClient {
    public UserApiClient(Context context) {
        super(context, "com.mivimex.yoquan");
        // Unlike SmsApiClient, this client never sets a relation id. The uid and user type come
        // from AppManager.user at construction time only, so an instance created before login
        // sends no uid even after the user logs in.
        params = new BaseParams();
        params.setApplicationId("com.mivimex.yoquan");
        params.setChannel(AppManager.channel);
        if (AppManager.user != null) {
            params.setUid(String.valueOf(AppManager.user.id));
            params.setUserType(AppManager.user.userType);
        }
    }
    /**
     * 三方登录
     *
     * @param platform
     * @param callback
     */
    public void loginThirdParty(String openid, String accessToken, String code, String nick, String img,
                                int platform, final ProtocolResponse<UserModel> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The platform is sent as a string, not a number. A null argument drops its key,
            // because JSONObject.put removes the mapping for a null value.
            jsonObject.put("platform", String.valueOf(platform));
            jsonObject.put("openid", openid);
            jsonObject.put("token", accessToken);
            jsonObject.put("nick", nick);
            jsonObject.put("code", code);
            jsonObject.put("image_url", img);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Login uses POST, while the profile and record queries below use GET.
        requestPost(ApiUrls.userLoginPath, jsonObject, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i(TAG, "onSuccess ->" + data);
                if(callback != null){
                    try {
                        // The raw login response is saved under user_data_key before parsing. If
                        // parseContent then throws, the stored copy remains while the caller
                        // receives fail code 3.
                        SharedPreferencesUtil.setParam(context, "user_data_key", data);
                        // parseContent receives the unparsed string. How it becomes a UserModel is
                        // decided by the callback's own implementation.
                        callback.parseContent(data, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Code 3 marks an exception while storing or handing over the body. It is
                        // kept apart from the network code and from codes passed through from the
                        // server.
                        callback.fail(3, "JSON 解析出错！");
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
     * 电话登陆
     *
     * @param aliPhone
     * @param accessCode
     * @param platform
     * @param callback
     */
    public void loginByPhone(String aliPhone, String accessCode, int platform, final ProtocolResponse<UserModel> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Same body shape as third-party login, but with phone and code. The response is
            // stored under the same user_data_key, so whichever login path ran last determines the
            // saved user data.
            jsonObject.put("platform", String.valueOf(platform));
            jsonObject.put("phone", aliPhone);
            jsonObject.put("code", accessCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestPost(ApiUrls.userLoginPhonePath, jsonObject, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i(TAG, "onSuccess ->" + data);
                if(callback != null){
                    try {
                        SharedPreferencesUtil.setParam(context, "user_data_key", data);
                        callback.parseContent(data, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail(3, "JSON 解析出错！");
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
     * 验证激活码是否可用
     *
     * @param accessCode
     * @param callback
     */
    public void verifyAccessCode(String accessCode, final ProtocolResponse<String> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only the access code goes in the body. Any user identity must come from the
            // inherited params.
            jsonObject.put("accessCode", accessCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestPost(ApiUrls.userAccessAliRelationPath, jsonObject, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i(TAG, "onSuccess ->" + data);
                if(callback != null){
                    try {
                        // The raw response text is delivered as the result, with no parsing or
                        // storing. The catch therefore only covers exceptions thrown from the
                        // caller's own success handler.
                        callback.success(data, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail(3, "JSON 解析出错！");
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
     * 获取用户信息
     *
     * @param callback
     */
    public void getUserInfo(final ProtocolResponse<UserModel> callback) {
        // Profile queries need AppManager.user. Without it the callback gets code 0 and no request
        // is made, so callers must tell this 0 apart from server codes.
        if (AppManager.user == null) {
            if (callback != null) {
                callback.fail(0, "用户未登录");
            }
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // The id is put with its own type, not converted to a string as the constructor does
            // for params.
            jsonObject.put("uid", AppManager.user.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestGet(ApiUrls.userInfoPath, jsonObject, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i(TAG, "onSuccess ->" + data);
                if(callback != null){
                    try {
                        // Refreshes the same user_data_key that both login calls write.
                        SharedPreferencesUtil.setParam(context, "user_data_key", data);
                        callback.parseContent(data, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail(3, "JSON 解析出错！");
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
     * 获取用户返利记录
     *
     * @param callback
     */
    public void getUserCommission(final ProtocolResponse<UserCommission> callback) {
        // The four record queries from here on share one shape: a login check, a uid-only body, a
        // GET, storage under a method-specific key, then parseContent.
        if (AppManager.user == null) {
            if (callback != null) {
                callback.fail(0, "用户未登录");
            }
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", AppManager.user.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestGet(ApiUrls.userCommissionPath, jsonObject, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i(TAG, "API_USER_COMMISSION onSuccess ->" + data);
                if(callback != null){
                    try {
                        // Stored under its own key so the commission snapshot never overwrites the
                        // profile in user_data_key.
                        SharedPreferencesUtil.setParam(context, "user_commission_data_key", data);
                        callback.parseContent(data, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail(3, "JSON 解析出错！");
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
     * 获取用户订单奖励记录
     *
     * @param callback
     */
    public void getUserCommissionOrderReward(final ProtocolResponse<UserCommissionOrderReward> callback) {
        if (AppManager.user == null) {
            if (callback != null) {
                callback.fail(0, "用户未登录");
            }
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", AppManager.user.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestGet(ApiUrls.userCommissionOrderRewardPath, jsonObject, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i(TAG, "API_USER_COMMISSION_ORDER_REWARD onSuccess ->" + data);
                if(callback != null){
                    try {
                        // Order rewards are stored under their own key, separate from the general
                        // commission data.
                        SharedPreferencesUtil.setParam(context, "user_commission_order_reward_data_key", data);
                        callback.parseContent(data, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail(3, "JSON 解析出错！");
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
     * 获取用户邀请奖励记录
     *
     * @param callback
     */
    public void getUserCommissionInviteReward(final ProtocolResponse<UserCommissionInviteReward> callback) {
        if (AppManager.user == null) {
            if (callback != null) {
                callback.fail(0, "用户未登录");
            }
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", AppManager.user.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestGet(ApiUrls.userCommissionInviteRewardPath, jsonObject, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i(TAG, "API_USER_COMMISSION_ORDER_REWARD onSuccess ->" + data);
                if(callback != null){
                    try {
                        // Invite rewards are stored under yet another key, so all four queries can
                        // be stored side by side.
                        SharedPreferencesUtil.setParam(context, "user_commission_invite_reward_data_key", data);
                        callback.parseContent(data, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail(3, "JSON 解析出错！");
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
     * 获取用户账户信息
     *
     * @param callback
     */
    public void getUserAccount(final ProtocolResponse<UserAccount> callback) {
        if (AppManager.user == null) {
            if (callback != null) {
                callback.fail(0, "用户未登录");
            }
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", AppManager.user.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestGet(ApiUrls.userAccountPath, jsonObject, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i(TAG, "API_USER_ACCOUNT onSuccess ->" + data);
                if(callback != null){
                    try {
                        // Account data is stored under user_account_data_key. The handling is
                        // otherwise identical to the commission queries.
                        SharedPreferencesUtil.setParam(context, "user_account_data_key", data);
                        callback.parseContent(data, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail(3, "JSON 解析出错！");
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
     * 获取用户列表信息
     *
     * @param page
     * @param pageSize
     * @param callback
     */
    public void getUserList(int page, int pageSize, final ProtocolResponse<List<UserModel>> callback) {
        // This call has no login check and no uid in the body. The only user identity available to
        // the request is whatever the inherited params hold.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("pageSize", pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestGet(ApiUrls.userTeamPath, jsonObject, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i(TAG, "data->" + data);
                if (callback != null) {
                    try {
                        // The body must be a top-level JSON array, so a JSON object response
                        // throws here.
                        JSONArray jsonArray = new JSONArray(data);
                        // JsonUtils maps each array element to a UserModel. Unlike the
                        // single-record queries, the list is not written to SharedPreferences.
                        ArrayList<UserModel> models = JsonUtils.getListForJSONARRAY(jsonArray, UserModel.class);
                        callback.success(models, 0);
                    } catch (Exception e) {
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

    /*
     * 申请提现
     *
     * @param alipay 支付宝帐号
     * @param callback
     */
    public void applyWithdraw(String alipay, String realName, String mobilePhone, int amount, final ProtocolResponse<String> callback) {
        // Login here is judged by AppManager.getUserId() > 0, and the failure uses ERROR_NO_LOGIN.
        // The profile queries instead check user == null and use code 0.
        long userId = AppManager.getUserId();
        if (userId <= 0) {
            if (callback != null) {
                callback.fail(ERROR_NO_LOGIN, "请先登录");
            }
            return;
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("alipay", alipay);
                jsonObject.put("realName", realName);
                jsonObject.put("phone", mobilePhone);
                // The amount is an int sent as a JSON number, with no range check in this method.
                // Zero or a negative value reaches the server unchanged.
                jsonObject.put("amount", amount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The body carries no uid. The user identity comes only from the inherited params.
            requestPost(ApiUrls.applyWithdrawPath, jsonObject, new ProtocolCallback() {
                @Override
                public void onSuccess(String content) {
                    LogUtils.i(TAG, "onSuccess ->" + content);
                    if (callback != null) {
                        try {
                            SharedPreferencesUtil.setParam(context, "user_data_key", content);
                            // The raw response string itself is the result, with no model parsing.
                            callback.success(content, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.fail(3, "JSON 解析出错！");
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

    /**
     * 绑定支付宝账号
     *
     * @param callback
     */
    public void bindAlipayAccount(String alipay, String realName, String mobilePhone, final ProtocolResponse<String> callback) {
        // Same login rule and error code as applyWithdraw.
        long userId = AppManager.getUserId();
        if (userId <= 0) {
            if (callback != null) {
                callback.fail(ERROR_NO_LOGIN, "请先登录");
            }
            return;
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("alipay", alipay);
                jsonObject.put("realName", realName);
                jsonObject.put("phone", mobilePhone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The body matches applyWithdraw without the amount, and is posted to the account info
            // update endpoint.
            requestPost(ApiUrls.userUpdateAccountInfoPath, jsonObject, new ProtocolCallback() {
                @Override
                public void onSuccess(String data) {
                    LogUtils.i(TAG, "onSuccess ->" + data);
                    if(callback != null){
                        try {
                            SharedPreferencesUtil.setParam(context, "user_data_key", data);
                            // The caller again receives the unparsed response string.
                            callback.success(data, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.fail(3, "JSON 解析出错！");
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

    //提交用户分享操作
    public void submitUserShare(long uid, int shareType, long goodsId, ProtocolResponse callback) {
        // The uid comes from the argument rather than AppManager, and there is no login check.
        // Callers must therefore supply the id to report.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("type", shareType);
            jsonObject.put("gid", goodsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestPost(ApiUrls.mobileUserSharePath, jsonObject, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i(TAG, "onSuccess ->" + data);
                if(callback != null){
                    try {
                        // The callback is a raw ProtocolResponse, so the response string is passed
                        // to success without any generic type check.
                        callback.success(data, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail(3, "JSON 解析出错！");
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
     * 获取分享奖励
     *
     * @param page
     * @param callback
     */
    public void getShareRewards(int page, int pageSize, final ProtocolResponse<List<ShareRewardModel>> callback) {
        // Same user == null check and code 0 as the profile queries.
        if(AppManager.user == null){
            if(callback != null){
                callback.fail(0, "用户未登录");
            }
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Unlike getUserList, the uid is sent in the body together with the paging values.
            jsonObject.put("uid", AppManager.user.id);
            jsonObject.put("page", page);
            jsonObject.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestGet(ApiUrls.mobileUserRewardPath, jsonObject, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    try {
                        // Expects an object whose list field holds the records. optJSONArray
                        // returns null when list is missing or not an array, and that null is what
                        // JsonUtils then receives.
                        JSONObject jsonObject1 = new JSONObject(data);
                        JSONArray jsonArray = jsonObject1.optJSONArray("list");
                        ArrayList<ShareRewardModel> models = JsonUtils.getListForJSONARRAY(jsonArray, ShareRewardModel.class);
                        // Only the list reaches the caller. Any other field of the response object
                        // is dropped, and nothing is stored.
                        callback.success(models, 0);
                    } catch (Exception e) {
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

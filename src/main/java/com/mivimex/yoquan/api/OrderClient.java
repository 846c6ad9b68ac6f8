/*
 * Fetches the logged-in user's orders, order rewards and invite rewards one page at a time and
 * delivers them as typed lists to a ProtocolResponse callback. The constructor copies the channel
 * from AppManager into the inherited params, plus uid and user type when a user is logged in;
 * unlike the item and subject clients, it sets no relation id. Each load method refuses to run
 * without AppManager.user, then sends the user's id as a uid field beside its paging fields. A
 * response that is not a JSON array becomes fail(3, "parse error"), and transport failures are
 * logged with the inherited TAG.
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
import com.mivimex.yoquan.model.TbOrder;
import com.mivimex.yoquan.model.TbOrderReward;
import com.mivimex.yoquan.model.UserInviteReward;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderClient extends BaseOkHttpClient{

    /**
     * As in the other clients, these values are read once, at construction.
     */
    public OrderClient(Context context) {
        super(context, "com.mivimex.yoquan");
        this.params = new BaseParams();
        this.params.setApplicationId("com.mivimex.yoquan");
        this.params.setChannel(AppManager.channel);
        if (AppManager.user != null){
            this.params.setUid(String.valueOf(AppManager.user.id));
            this.params.setUserType(AppManager.user.userType);
        }
    }

    /**
     * Pages through the user's orders at orderByUserIdPath, forwarding the status filter
     * unchanged.
     */
    public void loadTbOrders(final int status, final int page, final int pageSize, final ProtocolResponse<List<TbOrder>> callback){
        // Needed before the uid field below reads AppManager.user.id, which would otherwise throw.
        // The callback instead gets code 0 with a not-logged-in message, and no request is sent.
        if (AppManager.user == null){
            if (callback != null){
                callback.fail(0, "用户未登录");
            }
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("status", status);
            params.put("page", page);
            params.put("pageSize", pageSize);
            // The uid is read from AppManager.user at call time, in addition to any uid the
            // constructor placed in params.
            params.put("uid", AppManager.user.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.requestGet(ApiUrls.orderByUserIdPath, params, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i("ApiOrderClient", "订单数据->" + data);
                if (callback != null) {
                    List<TbOrder> dataList;
                    try {
                        // A body that is not a JSON array is printed and reported to the callback
                        // as a failure.
                        JSONArray jsonArray = new JSONArray(data);
                        dataList = JsonUtils.getListForJSONARRAY(jsonArray, TbOrder.class);
                    } catch (Exception e){
                        e.printStackTrace();
                        callback.fail(3, "parse error");
                        return;
                    }
                    // success is called outside the try, so an exception thrown by the caller's
                    // own success handler is not reported back as a parse error.
                    callback.success(dataList, 0);

                }
            }

            // TAG is inherited from BaseOkHttpClient; this class declares no tag of its own.
            @Override
            public void onNetworkError() {
                LogUtils.i(OrderClient.this.TAG, "onNetworkError");
                if (callback != null) {
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i(OrderClient.this.TAG, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.fail(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Same flow as loadTbOrders against orderRewardByUserIdPath, filtering by a state field
     * instead of status and mapping each element to TbOrderReward.
     */
    public void loadTbOrderRewards(final int state, final int page, final int pageSize, final ProtocolResponse<List<TbOrderReward>> callback){
        if (AppManager.user == null){
            if (callback != null){
                callback.fail(0, "用户未登录");
            }
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("state", state);
            params.put("page", page);
            params.put("pageSize", pageSize);
            params.put("uid", AppManager.user.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.requestGet(ApiUrls.orderRewardByUserIdPath, params, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i("ApiOrderClient", "订单红包数据->" + data);
                if (callback != null) {
                    List<TbOrderReward> dataList;
                    try {
                        JSONArray jsonArray = new JSONArray(data);
                        dataList = JsonUtils.getListForJSONARRAY(jsonArray, TbOrderReward.class);
                    } catch (Exception e){
                        e.printStackTrace();
                        // All three list methods use code 3 for a body that cannot be read as the
                        // expected list.
                        callback.fail(3, "parse error");
                        return;
                    }
                    callback.success(dataList, 0);

                }
            }

            @Override
            public void onNetworkError() {
                LogUtils.i(OrderClient.this.TAG, "onNetworkError");
                if (callback != null) {
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i(OrderClient.this.TAG, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.fail(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Same flow for invite rewards at orderInviteRewardByUserIdPath, with only paging and uid
     * fields and no status filter.
     */
    public void loadUserInviteRewards(final int page, final int pageSize, final ProtocolResponse<List<UserInviteReward>> callback){
        if (AppManager.user == null){
            if (callback != null){
                callback.fail(0, "用户未登录");
            }
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("pageSize", pageSize);
            params.put("uid", AppManager.user.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.requestGet(ApiUrls.orderInviteRewardByUserIdPath, params, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i("ApiOrderClient", "邀请订单红包数据->" + data);
                if (callback != null) {
                    List<UserInviteReward> dataList;
                    try {
                        JSONArray jsonArray = new JSONArray(data);
                        dataList = JsonUtils.getListForJSONARRAY(jsonArray, UserInviteReward.class);
                    } catch (Exception e){
                        e.printStackTrace();
                        callback.fail(3, "parse error");
                        return;
                    }
                    callback.success(dataList, 0);

                }
            }

            @Override
            public void onNetworkError() {
                LogUtils.i(OrderClient.this.TAG, "onNetworkError");
                if (callback != null) {
                    callback.fail(ERROR_NO_NETWORK, "onNetworkError");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtils.i(OrderClient.this.TAG, "onFail errorCode:" + errorCode + "; errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.fail(errorCode, errorMessage);
                }
            }
        });
    }
}

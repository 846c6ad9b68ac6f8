/*
 * Receives push SDK callbacks and turns most outcomes into a log line that is also passed to
 * showMessage. Registration, unregistration and tag results are judged by comparing errorCode with
 * SUCCESS. A shown notification is stamped with the local time into a NotificationRecord and
 * triggers the list-update broadcast. A clicked notification stores the result in AppManager's
 * static fields, then reads its JSON custom content: opentype 2 opens a url from the data in the
 * browser, and opentype 3 opens GoodsDetailedActivity, converting a GoodsModel to Items first.
 * Click and text callbacks also log the custom "key" value.
 */
package com.mivimex.yoquan.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.SystemUtils;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.model.GoodsModel;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.GoodsDetailedActivity;
import com.mivimex.yoquan.service.model.NotificationRecord;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
    public static final String LOG_TAG = "TPushReceiver";
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    /**
     * One Intent instance is reused for every broadcast this receiver sends.
     */
    private Intent updateListIntent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");

    private String logTag = MessageReceiver.class.getSimpleName();


    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xGPushShowedResult) {
        // The SDK callback may pass nulls; in that case nothing is recorded or broadcast.
        if (context == null || xGPushShowedResult == null) {
            return;
        }

        NotificationRecord record = new NotificationRecord();
        record.setMsgId(xGPushShowedResult.getMsgId());
        record.setTitle(xGPushShowedResult.getTitle());
        record.setContent(xGPushShowedResult.getContent());
        record.setActionType(xGPushShowedResult.getNotificationActionType());
        record.setActivity(xGPushShowedResult.getActivity());
        // Built per call because SimpleDateFormat is not thread-safe; the time uses the device's
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        String formatDate = sdf.format(calendar.getTime());
        record.setTime(formatDate);


        // Sent for every shown notification, so receivers registered for this action can refresh.
        context.sendBroadcast(updateListIntent);

        String notiMsg = "您有1条新消息, " + "通知被展示 ， " + xGPushShowedResult.toString();
        showMessage(context, notiMsg);
        Log.d(LOG_TAG, "收到通知:" + xGPushShowedResult.toString());
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // Any code other than SUCCESS is treated as a failure, and the code is appended to the
        // text.
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(LOG_TAG, text);
        showMessage(context, text);

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d(LOG_TAG, text);

        showMessage(context, text);

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(LOG_TAG, text);
        showMessage(context, text);

    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Only clicks and deletions set text; any other action type leaves it empty, and the
        // custom content below is still logged.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;
            try {
                // Stored in static fields for other code to read after the app opens. This happens
                // before parsing, so the values are kept even when the content is bad.
                AppManager.pushClickedResult = message;
                AppManager.isStartNotify = true;

                LogUtils.i(logTag, "getNotificationActionType=" + message.getNotificationActionType());
                LogUtils.i(logTag, "getNotificationActionType xgPushClickedResult->" + JsonUtils.toJson(message));

                String customContent = message.getCustomContent();

                // Null or malformed custom content throws here; the catch below only prints the
                // error, so no page opens.
                JSONObject customContentObj = new JSONObject(customContent);
                // A missing opentype counts as 1, which, like any other value not listed, opens
                // nothing.
                int xgOpenType = customContentObj.optInt("opentype", 1);
                switch (xgOpenType) {
                    case 2://开启浏览器
                        // The data string is parsed with Items as the target class. The result is
                        // then tested against GoodsModel and Items, and anything else, null
                        // included, opens no browser.
                        Object ob = JsonUtils.parse(customContentObj.optString("data"), Items.class);
                        LogUtils.i(logTag, "onNotifactionClickedResult GoodsModel->" + JsonUtils.toJson(ob));
                        if (ob instanceof GoodsModel) {
                            GoodsModel goodsModel = (GoodsModel) ob;
                            SystemUtils.openBrowser(context, goodsModel.couponurlpub);
                        } else if (ob instanceof Items) {
                            Items items = (Items) ob;
                            SystemUtils.openBrowser(context, items.coupon_url);
                        }
                        break;
                    case 3://查看商品详情
                        Object ob2 = JsonUtils.parse(customContentObj.optString("data"), Items.class);
                        LogUtils.i(logTag, "onNotifactionClickedResult GoodsModel->" + JsonUtils.toJson(ob2));
                        // Details open only while AppManager.isKeepMain is true; otherwise the
                        // click does nothing beyond setting the static fields above.
                        if (AppManager.isKeepMain) {
                            if (ob2 instanceof GoodsModel) {
                                GoodsModel goodsModel = (GoodsModel) ob2;
                                Items items = new Items();
                                items.item_source_id = goodsModel.gid;
                                items.item_source = goodsModel.categoryid;
                                // The price becomes an int count of hundredths; for example, 12.5
                                // becomes 1250, and any finer fraction is dropped by the cast.
                                items.item_price = (int) (goodsModel.price * 100);
                                items.coupon_explain = goodsModel.couponprice;
                                items.coupon_url = goodsModel.couponurl;
                                items.coupon_start_time = goodsModel.couponstime;
                                items.coupon_end_time = goodsModel.couponetime;
                                items.item_picture = goodsModel.img;
                                // Replacing ob2 lets the Items branch below handle both sources.
                                ob2 = items;
                            }
                            if (ob2 instanceof Items) {
                                Items items = (Items) ob2;
                                // NEW_TASK is required because the activity is started from a
                                // receiver's context rather than from an Activity.
                                Intent intent = new Intent(context, GoodsDetailedActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, items);
                                context.startActivity(intent);
                            }
                        }
                        break;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            text = "通知被清除 :" + message;
        }

        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Runs for clicks and deletions alike; only a non-null "key" entry is logged, and bad JSON
        // is just printed.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(LOG_TAG, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtils.i(logTag, "customContent=" + customContent);

        Log.d(LOG_TAG, text);
        showMessage(context, text);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            // The message's own text is prefixed to the status, whichever way registration went.
            text = message + "注册成功";

            message.getToken();


        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d(LOG_TAG, text);
        showMessage(context, text);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "收到消息:" + message.toString();
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Uses the same key lookup as the click handler.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(LOG_TAG, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(LOG_TAG, text);
        showMessage(context, text);
    }

    private void showMessage(Context context, String text) {
    }
}

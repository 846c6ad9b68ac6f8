/*
 * Sends one POST search request to a local goods search endpoint, asking for page 1 with 20 items
 * for a fixed keyword, and logs whichever callback outcome arrives.
 */
package com.mivimex.yoquan.search;

import com.bin.common.okhttp.ProtocolCallback;
import com.bin.common.test.OkhttpTester;
import com.bin.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSearchTester {
  /**
   * Shared tag for all three callback log lines.
   */
  private static String logTag = "Tester";
  public static void runSearchTest(String[] param){
    OkhttpTester tester = new OkhttpTester();

    JSONObject jsonParams = new JSONObject();
    // If a put throws, the trace is printed and the request is still sent with only the fields set
    // before the failure.
    try {
      jsonParams.put("word","女装");
      jsonParams.put("page",1);
      jsonParams.put("pageSize",20);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    tester.requestPostInternal("http://127.0.0.1/youquan/mobile/goods/search",
        jsonParams, new ProtocolCallback() {
          @Override
          public void onSuccess(String data) {
            LogUtils.i(logTag, "data=" + data);
          }

          @Override
          public void onNetworkError() {
            LogUtils.i(logTag, "onNetworkError=");
          }

          @Override
          public void onFail(Integer errorCode, String errorMessage) {
            LogUtils.i(logTag, "onFail errorCode=" + errorCode + "; errorMessage=" + errorMessage);
          }
        });
  }
};

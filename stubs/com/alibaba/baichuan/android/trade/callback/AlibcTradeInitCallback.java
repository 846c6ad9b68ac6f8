/* Stand-in for the Alibaba Baichuan init callback (not served by any registry here). */
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}

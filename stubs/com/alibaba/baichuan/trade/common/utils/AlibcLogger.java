/* Stand-in for the Alibaba Baichuan logger (not served by any registry here): writes to android.util.Log. */
package com.alibaba.baichuan.trade.common.utils;

import android.util.Log;

import com.alibaba.baichuan.trade.common.AlibcTradeCommon;

public class AlibcLogger {
    public static void i(String tag, String msg) {
        if (AlibcTradeCommon.isDebug) Log.i(tag, msg);
    }

    public static void e(String tag, String msg) { Log.e(tag, msg); }
}

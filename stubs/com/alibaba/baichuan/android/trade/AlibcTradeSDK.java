/* Stand-in for the Alibaba Baichuan trade SDK set-up (not served by any registry here): init answers success and keeps the taoke settings. */
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

public class AlibcTradeSDK {
    public static boolean syncForTaoke;
    public static AlibcTaokeParams taokeParams;

    /**
     * Calls onSuccess before returning, unlike the real SDK, whose set-up finishes asynchronously.
     */
    public static void asyncInit(Application application, AlibcTradeInitCallback callback) { callback.onSuccess(); }

    public static void setSyncForTaoke(boolean sync) { syncForTaoke = sync; }

    public static void setTaokeParams(AlibcTaokeParams params) { taokeParams = params; }

    public static void destory() { taokeParams = null; }
}

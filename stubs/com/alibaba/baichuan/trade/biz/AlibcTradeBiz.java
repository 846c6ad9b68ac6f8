/* Stand-in for the Alibaba Baichuan biz layer (not served by any registry here): logs through AlibcLogger. */
package com.alibaba.baichuan.trade.biz;

import com.alibaba.baichuan.trade.common.AlibcTradeCommon;

public class AlibcTradeBiz {
    public static void turnOnDebug() { AlibcTradeCommon.turnOnDebug(); }
}

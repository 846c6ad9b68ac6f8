/* Stand-in for the Alibaba Baichuan common layer (not served by any registry here): turnOnDebug lets AlibcLogger.i through. */
package com.alibaba.baichuan.trade.common;

public class AlibcTradeCommon {
    public static boolean isDebug;

    public static void turnOnDebug() { isDebug = true; }
}

/* Stand-in for the Alibaba Baichuan page show settings (not served by any registry here). */
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    public OpenType openType;

    public AlibcShowParams() {
    }

    public AlibcShowParams(OpenType openType) { this.openType = openType; }

    public void setOpenType(OpenType openType) { this.openType = openType; }
}

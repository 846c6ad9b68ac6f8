/* Stand-in for the Alibaba Baichuan item page (not served by any registry here). */
package com.alibaba.baichuan.android.trade.page;

public class AlibcDetailPage {
    public final String itemId;

    public AlibcDetailPage(String itemId) { this.itemId = itemId; }
}

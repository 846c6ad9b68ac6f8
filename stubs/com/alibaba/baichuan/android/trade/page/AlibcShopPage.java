/* Stand-in for the Alibaba Baichuan shop page (not served by any registry here). */
package com.alibaba.baichuan.android.trade.page;

public class AlibcShopPage {
    public final String shopId;

    public AlibcShopPage(String shopId) { this.shopId = shopId; }
}

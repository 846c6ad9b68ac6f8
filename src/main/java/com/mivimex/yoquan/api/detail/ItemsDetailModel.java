/*
 * Plain serializable holder for one item's listing and shop data, filled by ItemsDetailClient.
 * loadImages sets only images; loadDetail sets the shop fields, item fields, images and
 * evaluateList. Most strings default to "" so unset fields read as empty rather than null.
 */
package com.mivimex.yoquan.api.detail;

import java.io.Serializable;
import java.util.List;

public class ItemsDetailModel implements Serializable {
    public String itemId = "";
    public String title = "";
    public String shortTitle = "";
    /**
     * Null until a client sets it.
     */
    public List<String> images;

    public String shopId = "";
    public String shopName = "";
    public String shopUrl = "";
    public String taoShopUrl = "";
    public String shopIcon = "";
    public String fans = "";
    public String allItemCount = "";
    public String newItemCount = "";
    public String shopCard = "";
    public String sellerType = "";
    public String shopType = "";

    /**
     * Unlike the other strings, commentCount and favcount start null; loadDetail sets them to ""
     * when the keys are absent.
     */
    public String commentCount;
    public String favcount;
    public String detail = "";

    /**
     * Left null when the seller has neither evaluates array.
     */
    public List<Evaluate> evaluateList;

    public class Evaluate {
        public String nick = "";
        public String content = "";
        public String date = "";
        public String picUrls = "";
        public String score = "";
        public String reply = "";
    }
}

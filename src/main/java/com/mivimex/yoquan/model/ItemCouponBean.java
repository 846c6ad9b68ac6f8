package com.mivimex.yoquan.model;

import java.io.Serializable;

/**
 * 优惠券实体
 */
public class ItemCouponBean implements Serializable {
    //券ID
    public String itemId = "";
    //优惠券领取链接
    public String couponLink = "";
}

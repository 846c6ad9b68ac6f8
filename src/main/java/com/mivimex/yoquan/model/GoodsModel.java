/*
 * Goods record that extends BaseModel, so each item also carries the inherited type.
 * getCouponprice turns a null or empty coupon price into an empty string. getImages gathers the
 * non-empty image fields in a fixed order.
 */
package com.mivimex.yoquan.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsModel extends BaseModel {
    public long id;
    public String gid;
    public String name;
    public String img;
    public String content;
    public String img1;
    public String img2;
    public String img3;
    public String img4;
    public String category;   //分类
    public int categoryid;
    public float ratio;//佣金网，购物车结算
    public float commission;
    public String url;   //领券链接
    public String couponurl;//购买链接  url和couponurl的后缀为可以组装为领券链接+购买链接
    public double price;//原价
    public double pricepub;//发佣金前的原价
    public String couponstime;
    public String couponetime;
    public String couponprice;
    public int couponcount;//优惠券领取
    public int couponresidue;//优惠券剩余
    public String addtime;
    public int sales;
    public int state;
    public int status;
    public int platformid;//1--淘宝，2--京东，10-拼多多
    public String platformname;
    public String sellerid;
    public String sellername;
    public String sellershop;
    public String couponid;
    public int couponstate;
    public String couponurlpub;//加佣金后的优惠券
    public String urlpub;//加佣金后的链接

    /**
     * Returns an empty string for both a null and an empty coupon price, so callers never need a
     * null check.
     */
    public String getCouponprice() {
        if (TextUtils.isEmpty(couponprice)) {
            return "";
        }
        return couponprice;
    }

    /**
     * Builds a new list in the order img, then img1 to img4, and skips null or empty entries. When
     * all five are empty it returns an empty list, never null.
     */
    public List<String> getImages() {
        List<String> images = new ArrayList<>();
        if (!TextUtils.isEmpty(img)) {
            images.add(img);
        }
        if (!TextUtils.isEmpty(img1)) {
            images.add(img1);
        }

        if (!TextUtils.isEmpty(img2)) {
            images.add(img2);
        }
        if (!TextUtils.isEmpty(img3)) {
            images.add(img3);
        }
        if (!TextUtils.isEmpty(img4)) {
            images.add(img4);
        }
        return images;
    }
}

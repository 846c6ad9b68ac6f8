/*
 * Goods item that extends BaseModel. getImages merges the main picture with the comma-separated
 * banner list, and getUserCommission works out the user's share. The price-text getters build a
 * label only when the amount is above zero. The coupon time getters cut the text from the first
 * "T" onward and store the shorter value back into the field.
 */
package com.mivimex.yoquan.model;

import android.text.TextUtils;

import com.bin.common.utils.MathUtil;
import com.bin.common.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class Items extends BaseModel {
    public int activity_type; //1=加价购
    public int item_index;

    public int grabType = 1;// 0 =需要跳转的抢购 1=不需要跳转的抢购
    public int category_id;
    public int brand_id;
    public int id;
    public long shop_id;
    public String item_source_id;
    public int item_source;
    public String item_videoid;//视频id
    public int come_from; //1=淘宝，2=拼多多
    public String item_keys;       // 关键字，坚果风格的，多个，分割
    public String item_title; //商品标题
    public String shop_name;  //店铺名称
    public String seller_name;
    public String seller_picture; //卖家头像
    public String provcity;
    public String consumer_protection;
    public Integer saleHour;
    public Integer saleToday;
    public Integer saleTotal;
    public Integer saleLastday;
    //商品主图，如果为视频，则为封面图
    public String item_picture;    //商品图片
    //商品轮播图，","分割
    public String item_banner;
    //商品视频实例
    public String dyFirstFrame;
    public String dyVideoTitle;
    public String dyVideoUrl;
    public int dyVideoShareCount;
    public int dyVideoLikeCount;
    public int dyTrillId;

    public String item_desc;    //商品描述
    public String item_url;      //商品链接,这个链接是可以打开淘口令的链接，进入详情页
    public String detailUrl;
    public String coupon_explain; //推荐理由
    public String coupon_url;    //优惠券链接
    public int item_price;         //商品原价
    public int coupon_price;      //优惠卷价格(有的话)
    public int item_voucher_price;  //券后价
    public int coupon_num;

    public String coupon_start_time;
    public String coupon_end_time;
    public String fastbuyStartTime;

    //淘宝的
    public int commission_rate; //佣金比率
    public int commission; //拿到的佣金
    public int earn_commission; //我们实际拿到的佣金
    /**
     * Read only by getUserCommission, together with percentageRate, and only when earn_commission
     * is not positive.
     */
    private Integer percentage = 80;//分佣百分比 80%
    private Integer percentageRate = 40;//补贴百分比 40%

    public int sale_today; //今日销量
    public int sale_two_hour; //最近2小时销量
    public int sale_month; //月销量


    public int shop_type; //1=天猫 2 =淘宝
    public int rewardCommission;//额外的补贴（平台补贴）
    //审核状态
    public int status;    //状态（1上架，0下架）
    public int create_person_id;
    public String create_time; //创建时间
    public int update_person_id;
    public String update_time;
    public int version;    //版本
    public String ext;
    public int author; //文章的作者
    //淘客连接,可以直接复制到淘宝、天猫进行搜索；直接点击淘口令无效；
    public String tkl;

    public String evaluates;      //评价

    /**
     * item_picture comes first, then each banner part in order. split keeps empty parts in the
     * middle, so "a,,b" adds an empty string between a and b, while trailing empty parts are
     * dropped.
     */
    public List<String> getImages() {
        List<String> images = new ArrayList<>();
        if (!TextUtils.isEmpty(item_picture)) {
            images.add(item_picture);
        }
        if (!TextUtils.isEmpty(item_banner)) {
            String[] banners = item_banner.split(",");
            for (int i = 0; i < banners.length; i++) {
                images.add(banners[i]);
            }
        }
        return images;
    }

    /**
     * A positive earn_commission is returned plus rewardCommission, which is added only in this
     * case. Otherwise commission is scaled by both percentages and then by a band factor: above
     * 3000 times 0.65, above 2000 times 0.75, above 1500 times 0.8, above 1000 times 0.85, and
     * 1000 or less unchanged. With the divisions giving 0.8 and 0.4, a commission of 5000 yields
     * 1600, which becomes 1280. The final cast drops any fraction.
     */
    public int getUserCommission() {
        if (earn_commission > 0) {
            return earn_commission + rewardCommission;
        } else {
            double floatRate = MathUtil.div(percentage, 100, 2);
            double percentageRateFloat = MathUtil.div(percentageRate, 100, 2);
            double value = commission * floatRate * percentageRateFloat;
            if (value > 5000) {
                value = value * 0.65;
            } else if (value > 3000 && value <= 5000) {
                value = value * 0.65;
            } else if (value > 2000 && value <= 3000) {
                value = value * 0.75;
            } else if (value > 1500 && value <= 2000) {
                value = value * 0.8;
            } else if (value > 1000 && value <= 1500) {
                value = value * 0.85;
            }
            return (int) value;
        }
    }

    /**
     * Without a positive coupon price this falls back to coupon_explain, which is returned as it
     * is, even when that is null.
     */
    public String getCouponpriceText() {
        if (coupon_price > 0) {
            return "券" + NumberUtils.changeF2Y(coupon_price);
        } else return coupon_explain;
    }

    public String getItemVoucherPriceText() {
        if (item_voucher_price > 0) {
            return "券后" + NumberUtils.changeF2Y(item_voucher_price);
        }
        return "";
    }

    /**
     * Removes everything from the first "T" onward and overwrites the field, so later reads return
     * the shorter text. The same is done for the end time below.
     */
    public String getCoupon_start_time() {
        if (coupon_start_time.contains("T")) {
            coupon_start_time = coupon_start_time.substring(0, coupon_start_time.indexOf("T"));
        }
        return coupon_start_time;
    }

    public String getCoupon_end_time() {
        if (coupon_end_time.contains("T")) {
            coupon_end_time = coupon_end_time.substring(0, coupon_end_time.indexOf("T"));
        }
        return coupon_end_time;
    }
    public String getFastbuyStartTime() {
        return fastbuyStartTime;
    }

}

/*
 * Item model that extends BaseModel and has the same derived getters as Items, but over boxed
 * Integer fields. getImages puts itemImg first and then splits itemPicture on commas. The price
 * texts depend on itemEndPrice and couponPrice. getUserCommission uses commissionEarn,
 * commissionSubsidy and commissionTotal.
 */
package com.mivimex.yoquan.model;

import android.text.TextUtils;

import com.bin.common.utils.MathUtil;
import com.bin.common.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class JDItems extends BaseModel {
    public Long id; //编号
    public String itemId;//链接id
    public String itemName; //商品标题
    public String itemLink; //商品链接
    public String itemPicture; //商品图片
    public String itemImg; //图片
    public String itemText; //商品文字
    public String itemVideo; //视频
    public Integer category;//几级分类
    public String brandCode;//品牌code
    public String brandId;
    public String brandName;
    public Integer itemPrice;
    public Integer itemEndPrice;
    public Integer itemLevel;

    public String pingouLink;//商品拼购
    public Integer pingouCount;//拼购数量
    public Integer pingouPrice;//拼购价
    public Long pingouStart;//开始时间
    public Long pingouEnd;//结束

    //京东的券
    public String couponLink;
    public Integer couponNumber;
    public Integer couponPrice;
    public Long couponStart;//开始时间
    public Long couponEnd;//结束


    public String itemEvaluate;//评论实体
    public String itemContent;
    public String itemCommentShare;

    public Integer commissionEarn;
    public Float commissionRate;//佣金比率
    public Integer commissionTotal;//拿到的佣金
    public Integer commissionSubsidy;//拿到的佣金   额外补贴
    /**
     * Default share factors, read only by getUserCommission.
     */
    private Integer percentage = 80;//分佣百分比 80%
    private Integer percentageRate = 40;//补贴百分比 40%
    public String owner;//类型    g-自营，p-pop
    public Integer saleMonth; //月销量


    public Integer shopType; //店的类型
    public String shopName; //店名
    public String shopScore; //店综合评分

    public String cid1Name;
    public String cid2Name;
    public String cid3Name;
    public Integer cid1;
    public Integer cid2;
    public Integer cid3;

    public Integer platformType;
    public Integer platform; //平台
    public Integer itemIndex; //排序
    public Integer hot;


    /**
     * The order is itemImg, then each comma-separated part of itemPicture. Either field is skipped
     * when it is empty, but empty parts in the middle of itemPicture are kept.
     */
    public List<String> getImages() {
        List<String> images = new ArrayList<>();
        if (!TextUtils.isEmpty(itemImg)) {
            images.add(itemImg);
        }
        if (!TextUtils.isEmpty(itemPicture)) {
            String[] banners = itemPicture.split(",");
            for (int i = 0; i < banners.length; i++) {
                images.add(banners[i]);
            }
        }
        return images;
    }

    /**
     * The label is built only for a positive itemEndPrice; any other value gives an empty string.
     */
    public String getItemVoucherPriceText() {
        if (itemEndPrice > 0) {
            return "券后￥" + NumberUtils.changeF2Y(itemEndPrice);
        }
        return "";
    }

    /**
     * Without a positive couponPrice this returns the after-coupon text instead. That text is
     * itself empty when itemEndPrice is not positive.
     */
    public String getCouponPriceText() {
        if (couponPrice > 0) {
            return "券" + NumberUtils.changeF2Y(couponPrice);
        } else return getItemVoucherPriceText();
    }

    /**
     * Uses the same bands as Items.getUserCommission. A positive commissionEarn plus
     * commissionSubsidy is returned directly. Otherwise commissionTotal is scaled by both
     * percentages and then reduced by its band factor. With the divisions giving 0.8 and 0.4, a
     * commissionTotal of 8000 yields 2560, which falls in the 2000 to 3000 band and becomes 1920.
     * These fields are Integer, so the ones read on the chosen path must be set before the call.
     */
    public int getUserCommission() {
        if (commissionEarn > 0) {
            return commissionEarn + commissionSubsidy;
        } else {
            double floatRate = MathUtil.div(percentage, 100, 2);
            double percentageRateFloat = MathUtil.div(percentageRate, 100, 2);
            double value = commissionTotal * floatRate * percentageRateFloat;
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


}

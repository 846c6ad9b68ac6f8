/*
 * Serializable record of one order, with public fields for item, ids, amounts, rates, status and
 * timestamps. Its only behaviour is two getters that normalise ISO-style timestamp strings. Both
 * getters rewrite their backing field in place, so after the first call the raw field itself holds
 * the space-separated form.
 */
package com.mivimex.yoquan.model;

import java.io.Serializable;

public class TbOrder implements Serializable {

    public long id;

    public long num_iid;
    public String item_url;
    public String site_id;
    public String item_picture;
    public int relation_id;
    public String site_name;
    public String order_time;                   //支付时间
    public long trade_id;                       //平台订单号
    public int commission;
    public String earning_time;                 //结算时间
    public float commission_rate;
    public String adzone_id;
    public int subsidy_type;
    public int commission_second;
    public int special_id;
    public int alipay_total_price;              //付款金额
    public int order_date;                      //下单日期
    public String adzone_name;
    public String item_title;                   //商品标题
    public long trade_parent_id;
    public float subsidy_rate;
    public float total_commission_rate;
    public int subsidy_fee;
    public int price;                           //商品原价
    public int tk_status;
    public int pay_price;
    public int order_type;
    public int total_commission_tax;
    public int total_commission_fee;
    public int commission_self;                 //个人佣金
    public long commission_self_uid;
    public int commission_one;                  //一级奖励
    public long commission_one_uid;
    public long commission_second_uid;
    public float income_rate;
    public int pub_share_pre_fee;
    public String create_time;                      //下单时间
    public int terminal_type;

    public int earning_date;                        //结算日期


    /**
     * A value like "2019-01-02T03:04:05.000" becomes "2019-01-02 03:04:05"; a "T" with no "."
     * only has the "T" replaced, and a null field throws NullPointerException.
     */
    public String getCreateTime() {
        if (create_time.contains("T")) {
            // replaceAll takes a regular expression, but "T" has no special meaning in one, so
            // every T in the string is replaced, not just the date separator.
            create_time = create_time.replaceAll("T", " ");
            if (create_time.indexOf(".") >= 0) {
                // Cutting at the first '.' drops the fractional seconds. Because the result is
                // stored back into the field, a later call finds no "T" and returns the stored
                // value unchanged.
                create_time = create_time.substring(0, create_time.indexOf("."));
            }
        }
        return create_time;
    }

    /**
     * Same rewrite as getCreateTime, applied to earning_time, with the same failure on
     * null.
     */
    public String getEarningTime() {
        if (earning_time.contains("T")) {
            // Same in-place rewrite as in getCreateTime, so earning_time keeps the shortened form
            // afterwards.
            earning_time = earning_time.replaceAll("T", " ");
            if (earning_time.indexOf(".") >= 0) {
                earning_time = earning_time.substring(0, earning_time.indexOf("."));
            }
        }
        return earning_time;
    }
}

/*
 * Serializable order-reward commission summary for one uid, with nullable boxed fields. Unlike
 * UserCommissionInviteReward, it has counts only for today and yesterday, and it adds settlement
 * amounts for all four periods.
 */
package com.mivimex.yoquan.model;

import java.io.Serializable;

public class UserCommissionOrderReward implements Serializable {

    public static final long serialVersionUID = 1L;

    public Integer id;
    public Long uid;

    public Integer commissionToday;

    public Integer commissionTodayNum;

    public Integer commissionYesterday;

    public Integer commissionYesterdayNum;

    public Integer commissionMonth;

    public Integer commissionMonthLast;

    public Integer commissionTodaySettlement;

    public Integer commissionYesterdaySettlement;

    public Integer commissionMonthSettlement;

    public Integer commissionMonthLastSettlement;

}

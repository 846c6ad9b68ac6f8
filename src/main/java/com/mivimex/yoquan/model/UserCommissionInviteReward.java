/*
 * Serializable invite-reward commission summary for one uid. Every period field is a nullable
 * Integer, and each of the four periods has both an amount and a count.
 */
package com.mivimex.yoquan.model;

import java.io.Serializable;

public class UserCommissionInviteReward implements Serializable {

    public static final long serialVersionUID = 1L;

    public Integer id;
    public Long uid;

    public Integer commissionToday;

    public Integer commissionTodayNum;

    public Integer commissionYesterday;

    public Integer commissionYesterdayNum;

    public Integer commissionMonth;

    public Integer commissionMonthNum;

    public Integer commissionMonthLast;

    public Integer commissionMonthLastNum;

}

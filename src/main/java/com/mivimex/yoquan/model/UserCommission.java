/*
 * Serializable commission totals for one uid, held in primitive ints so unset values read as zero.
 * Each period (today, yesterday, month, last month) has a settlement counterpart, and only today
 * and yesterday also carry a count.
 */
package com.mivimex.yoquan.model;

import java.io.Serializable;

public class UserCommission implements Serializable {

    public static final long serialVersionUID = 1L;

    public int id;

    public long uid;

    public int commission_today;

    public int commission_today_num;

    public int commission_yesterday;

    public int commission_yesterday_num;

    public int commission_month;

    public int commission_month_last;

    public int commission_today_settlement;

    public int commission_yesterday_settlement;

    public int commission_month_settlement;

    public int commission_month_last_settlement;
}

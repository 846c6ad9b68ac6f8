/*
 * Account record on BaseModel with three long amount fields; nothing here keeps total, available
 * and frozen consistent with each other.
 */
package com.mivimex.yoquan.model;

public class UserAccount extends BaseModel {

    public long id;
    public long userId;
    public long totalAmount;           //总金额
    public long availableAmount;       //可用余额
    public long frozenAmount;          //冻结金额
    public int lastYearMonth;

}

/*
 * Serializable bill record whose fields are all Integer or String, so any of them may be null. It
 * holds amounts, a balance, status, audit ids and times, a version and a year-month value, and has
 * no logic.
 */
package com.mivimex.yoquan.model;

import java.io.Serializable;

public class UserBills implements Serializable {

    public Integer id;

    public Integer userId;

    public String description;

    public String ext;

    public Integer billType;

    public Integer billSource;

    public Integer accountBalance;

    public Integer operateAmount;

    public Integer status;

    public String createTime;

    public Integer createPersonId;

    public String updateTime;

    public Integer updatePersonId;

    public Integer version;

    public Integer yearMonth;

    public String subCode;

    public String outBizNo;
}

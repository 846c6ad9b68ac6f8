/*
 * Serializable reward record for a trade; only userId is boxed (Long), so it is the only field
 * that may hold null.
 */
package com.mivimex.yoquan.model;

import java.io.Serializable;

public class TbOrderReward implements Serializable {

    public long id;

    public long tradeId;

    public Long userId;

    public int commission;

    public int state;

    public int createDate;

    public String createTime;
}

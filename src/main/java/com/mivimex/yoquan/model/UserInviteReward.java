/*
 * Serializable reward record linking inviteUserId and userId, both nullable Long, with a primitive
 * commission and a primitive date.
 */
package com.mivimex.yoquan.model;

import java.io.Serializable;

public class UserInviteReward implements Serializable{

    public static final long serialVersionUID = 1L;

    public Integer id;

    public Long inviteUserId;

    public Long userId;

    public int commission;

    public int createDate;

    public String createTime;
}

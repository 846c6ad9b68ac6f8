/*
 * User profile on BaseModel with public fields only: identity, contact, credential and location
 * values, several int money and status fields, plus exp and relation_id. There are no getters or
 * validation, so callers write fields directly and unset ints read as zero.
 */
package com.mivimex.yoquan.model;

public class UserModel extends BaseModel {

    public long id;
    public String username;
    public String nickname;
    public String alipay;
    public String signature;
    public int money_internal;
    public int money_extract;
    public int money_today;
    public int money_total;
    public int userType;
    public int status;
    public int platform;
    public String userlogo;
    public String deviceimei;
    public String token;
    public String openid;
    public String addtime;
    public String invite_code;
    public double latitude;
    public double longitude;
    public int sex;
    public String phone;
    public String realName;
    public String password;
    //等级
    public int exp;
    //myrelationid
    public long relation_id;
}

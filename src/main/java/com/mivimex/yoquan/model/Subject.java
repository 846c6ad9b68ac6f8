package com.mivimex.yoquan.model;

import java.io.Serializable;

/**
 * 专场实体
 */
public class Subject implements Serializable {
    /**
     * startTime and endTime are longs, unlike the string times in other models.
     */
    public int id;
    public String name;//名称
    public String image;//封面
    public String content;//描述
    public String appImage;//APP封面
    public String appReview;//APP描述
    public String cmsImage;//cms封面
    public int shareTimes;//分享次数
    /**
     * Start of the special event window.
     */
    public long startTime;//开始时间
    public long endTime;//结束时间
    public int state;
    public String showText;
    public String copyText;
    public int subid;
}

/*
 * Serializable banner entry with a target id, a name, start and end times and an open type. It
 * carries its own module classification beside the type inherited from BaseModel.
 */
package com.mivimex.yoquan.model;

import java.io.Serializable;

public class BannerModel extends BaseModel implements Serializable {
    public int id;
    public String img;
    public long gid;
    public String name;
    public String stime;
    public String etime;
    public int opentype;
    public int state;
    public int module;//二级 1-- 轮播  2-- 闪屏  3 --分类banner
    public String couponurlpub;//原url
}

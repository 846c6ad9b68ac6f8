/*
 * Serializable share reward record; UserRewardViewHolder reads gname, reward, addtime and img from
 * it.
 */
package com.mivimex.yoquan.model;

import java.io.Serializable;

public class ShareRewardModel implements Serializable {
    public long id;
    public long uid;
    public String uname;
    public long gid;
    public String gname;
    public String url;
    public String img;
    public float price;
    public float commission;
    public float reward;
    public String addtime;
    public int type;

}

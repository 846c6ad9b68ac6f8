/*
 * Serializable article record with a fixed serialVersionUID of 1, which keeps serialized forms
 * compatible while it stays unchanged. Its numeric fields are boxed Integers, so any of them may
 * be null.
 */
package com.mivimex.yoquan.model;

import java.io.Serializable;

/*
    达人文章
 */
public class TalentArticle implements Serializable {
    public static final long serialVersionUID = 1L;
    public Integer id;
    public Integer articleId;
    public Integer type;
    public String name;
    public String itemId;
    public Integer itemNum;
    public String appImage;
    public String image;
    public Integer talentId;
    public String talentName;
    public String shortTitle;
    public String label;
    public Integer readTimes;
    public String article;
    public String articleBanner;
    public String composeImage;
    public Integer talentCat;
}

/*
 * Serializable holder with public fields only: five int fields, eleven String fields and a list of
 * Items. It has no methods, so code sets and reads the fields directly, and instances can pass
 * through Java serialization.
 */
package com.mivimex.yoquan.model;

import java.io.Serializable;
import java.util.List;

public class TalentArticleDetailModel implements Serializable {
    public int followtimes;
    public int readtimes;
    public int id;
    public int talent_id;
    public int highquality;
    public String name;
    public String article_banner;
    public String article;
    public String itemid_str;
    public String head_img;
    public String label;
    public String shorttitle;
    public String app_image;
    public String compose_image;
    public String talent_name;
    public String checktime;
    public List<Items> list;
}

/*
 * Serializable banner entry on BaseModel holding title, image, background colour and link strings
 * plus a JDItems reference.
 */
package com.mivimex.yoquan.model.banner;

import com.mivimex.yoquan.model.BaseModel;
import com.mivimex.yoquan.model.JDItems;

import java.io.Serializable;

public class JdBannerModel extends BaseModel implements Serializable {
    public String title;
    public String bannerImg;
    public String backgroundColor;
    
    public String link;
    public JDItems item;
}

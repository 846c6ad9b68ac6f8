/*
 * Serializable push message carrying a title, keywords, a url, a category and an open type.
 */
package com.mivimex.yoquan.model;

import java.io.Serializable;

public class PushMessageEntity implements Serializable {
    public long id;
    public String title;
    public String keywords;
    public String url;
    public int category;
    public int opentype;

}

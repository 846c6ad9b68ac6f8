/*
 * Serializable record for an app entry: a title, content, a url, an update time, a type and an
 * integer version.
 */
package com.mivimex.yoquan.model;

import java.io.Serializable;

public class App implements Serializable {
    public int id;
    public String title;
    public String content;
    public String url;
    public String updatetime;
    public int type;
    public int version;
}

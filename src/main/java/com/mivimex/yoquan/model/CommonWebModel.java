/*
 * Serializable jump target with a title, a value and an image. Its platform field is 0 unless it
 * is set.
 */
package com.mivimex.yoquan.model;

import java.io.Serializable;

public class CommonWebModel implements Serializable {
    public int id;
    public int type;//1:来自H5页面  2:app自己跳转，
    public String title;
    public String value;
    public String img;
    public Integer platform=0;//0-都没有，1-淘宝，2-京东

}

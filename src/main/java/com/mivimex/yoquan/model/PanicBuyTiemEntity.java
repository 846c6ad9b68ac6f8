/*
 * Time slot entry with a start and end time held as longs. Its title texts default to empty.
 */
package com.mivimex.yoquan.model;

public class PanicBuyTiemEntity {
    public int type;//0：10点场，1:14点场，2:20点场
    public String title = "";
    public String subTitle = "";
    public long startTime;
    public long endTime;
}

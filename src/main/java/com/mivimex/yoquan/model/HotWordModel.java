/*
 * Serializable search hot word with its use count and a highlight flag.
 */
package com.mivimex.yoquan.model;

import java.io.Serializable;

public class HotWordModel implements Serializable {
    public int id;
    public String keyword;
    public int num;
    public int fire;//是否标红 0未标红，1标红 2标绿
}

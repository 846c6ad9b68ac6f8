/*
 * Plain holder for one pager tab: its title, index, page fragment class and arguments.
 */
package com.mivimex.yoquan.module.main;

import android.os.Bundle;

/** Simple Tab info */
public class TabInfo {
    public String fragmentClassName;
    public int tabIndex;
    public CharSequence title;
    public Bundle arguments;
}

package com.bin.common.widget.xrecyclerview.utils;

import java.util.List;

/**
 * It takes a raw List, so lists of any element type can be passed.
 */
public class SMListUtils {
    /**
     * Size of the list, 0 for null.
     */
    public static int getSize(List list) {
        return list == null ? 0 : list.size();
    }
}

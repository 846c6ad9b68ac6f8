/*
 * Pairs a view type code with an untyped payload; serializing it requires a serializable payload.
 */
package com.mivimex.yoquan.adapter;

import java.io.Serializable;

public class ItemData implements Serializable {
    public int viewType;
    public Object data;

    public ItemData(int viewType, Object data) {
        this.viewType = viewType;
        this.data = data;
    }

}

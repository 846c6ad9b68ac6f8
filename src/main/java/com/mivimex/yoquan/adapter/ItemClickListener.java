/*
 * Callback that reports a click with its view, position and view type.
 */
package com.mivimex.yoquan.adapter;

import android.view.View;

public interface ItemClickListener {
    void onItemClick2(View view, int position, int viewtype);
}

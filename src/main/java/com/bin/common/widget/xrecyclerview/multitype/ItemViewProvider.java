/*
 * A deprecated subclass of ItemViewBinder that adds nothing and keeps the same type parameters and
 * abstract methods.
 */
package com.bin.common.widget.xrecyclerview.multitype;

import android.support.v7.widget.RecyclerView;

@Deprecated
public abstract class ItemViewProvider<T, VH extends RecyclerView.ViewHolder> extends ItemViewBinder<T, VH> {

}

/*
 * An empty, deprecated marker interface that declares no methods.
 */
package com.bin.common.widget.xrecyclerview.multitype;

@Deprecated
public interface Item {

}

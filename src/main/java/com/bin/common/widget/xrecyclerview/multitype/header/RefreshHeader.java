package com.bin.common.widget.xrecyclerview.multitype.header;

/**
 * The pull-refresh header row of a MultiTypeList: the item that a header binder is registered for.
 */
public class RefreshHeader {
}

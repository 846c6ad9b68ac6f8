package com.bin.common.widget.xrecyclerview.multitype.footer;

/**
 * The footer row of a MultiTypeList: the item that a footer binder is registered for.
 */
public class FooterView {
}

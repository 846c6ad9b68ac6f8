/* Stand-in for the Alibaba Baichuan open type (not served by any registry here). */
package com.alibaba.baichuan.android.trade.model;

public enum OpenType { Native }

/* Stand-in for SmartRefreshLayout 1.x (not served on Maven Central): a FrameLayout around its content that keeps the
   two switches GoodsVideoActivity sets through the shrunk names e(boolean) and a(boolean); it has no listeners to report to. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SmartRefreshLayout extends FrameLayout {
    public boolean e, a;

    public SmartRefreshLayout(Context context) { super(context); }

    public SmartRefreshLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public SmartRefreshLayout e(boolean enable) {
        e = enable;
        return this;
    }

    public SmartRefreshLayout a(boolean enable) {
        a = enable;
        return this;
    }
}

/*
 * ScrollView that, after each scroll change, checks the new vertical offset against the first
 * child's height. It calls the listener's start method at offset 0 and its end method when the
 * visible area reaches the child's bottom. The listener is called on every change that lands on an
 * edge, not just once per arrival.
 */
package com.bin.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener when the top or the bottom of its content is reached.
 */
public class CustomScrollView extends ScrollView {
    private OnScrollChangeListener onScrollChangeListener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.onScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no child there is no content height to test.
        if (onScrollChangeListener == null || getChildCount() == 0) return;
        View child = getChildAt(0);
        if (t == 0) {
            onScrollChangeListener.onScrollToStart();
        } else if (t + getHeight() - getPaddingTop() - getPaddingBottom() >= child.getHeight()) {
            onScrollChangeListener.onScrollToEnd();
        }
    }

    public interface OnScrollChangeListener {
        void onScrollToStart();

        void onScrollToEnd();
    }
}

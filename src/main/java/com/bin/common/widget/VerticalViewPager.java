/*
 * ViewPager that works as usual until setVertical(true). From then on, a page transformer moves
 * each page from its horizontal slot to the slot below, and touch events are mirrored so that
 * vertical finger motion drives the pager's own horizontal paging logic.
 */
package com.bin.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that, once setVertical(true), pages up and down: pages are laid one under another
 * and vertical swipes are fed to the pager as horizontal ones.
 */
public class VerticalViewPager extends ViewPager {
    private boolean vertical;

    public VerticalViewPager(Context context) {
        super(context);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
        setOverScrollMode(vertical ? OVER_SCROLL_NEVER : OVER_SCROLL_IF_CONTENT_SCROLLS);
        // At position p the pager has shifted the page p widths sideways. translationX cancels
        // that shift and translationY puts it p heights down, so position 1 sits exactly one page
        // below.
        setPageTransformer(true, vertical ? new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        } : null);
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float w = getWidth();
        float h = getHeight();
        // Mutates the event in place, swapping the axes and rescaling. In a 1080×1920 view, (270,
        // 1440) becomes (1440/1920·1080, 270/1080·1920) = (810, 480).
        ev.setLocation(ev.getY() / h * w, ev.getX() / w * h);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!vertical) return super.onInterceptTouchEvent(ev);
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping a second time restores the original coordinates, so a child that still gets
        // this event sees it unmirrored.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(vertical ? swapXY(ev) : ev);
    }
}

/*
 * Gallery-based banner whose moves come from three places: a fling, the self-reposting advance
 * runnable, and the frame-by-frame slide animator. The runnable and the animator are the shared
 * state. Touch-down, stopAutoScroll and detaching remove the runnable and cancel the slide.
 * Releasing the touch and reattaching repost the runnable, but only while autoScroll is set. It
 * posts nothing until startAutoScroll is called.
 */
package com.bin.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * Banner that moves one page per fling, advances by itself every {@link #INTERVAL} ms and wraps
 * from the last position back to the first. While touched it holds still and keeps the pager
 * given by setPager from taking the swipe.
 */
public class BannerGallery extends Gallery {
    public static final long INTERVAL = 4000;

    private ViewPager pager;
    private boolean autoScroll;

    /**
     * At or past the last position it jumps straight to position 0 with no slide, so the wrap is
     * instant while other steps animate.
     */
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (getSelectedItemPosition() >= getCount() - 1) {
                setSelection(0);
            } else {
                slideToNext();
            }
            // Reposting itself keeps the loop running every INTERVAL ms until
            // removeCallbacks(advance) stops it.
            postDelayed(this, INTERVAL);
        }
    };

    private ValueAnimator slide;

    public BannerGallery(Context context) {
        super(context);
    }

    public BannerGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first means repeated calls, such as one per touch release, restart the wait
        // instead of stacking a second loop.
        removeCallbacks(advance);
        postDelayed(advance, INTERVAL);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(advance);
        if (slide != null) slide.cancel();
    }

    /** Slides one page on frame by frame; a 1px scroll first lays out the next page. */
    private void slideToNext() {
        onScroll(null, null, 1, 0);
        // Child views are indexed from the first visible position. For example, with item 5
        // selected and item 4 first visible, the next item is child 2.
        View next = getChildAt(getSelectedItemPosition() + 1 - getFirstVisiblePosition());
        if (next == null) return;
        int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        // Scroll distance from 0 to the gap between the next child's centre and the content
        // centre. With width 1080, no padding and a next child at left 1090, width 1000, the
        // centre is 540 and the distance is 1590 - 540 = 1050.
        slide = ValueAnimator.ofInt(0, next.getLeft() + next.getWidth() / 2 - center).setDuration(400);
        slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int done;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int to = (Integer) animation.getAnimatedValue();
                // onScroll takes a step, not a total, so each frame passes only the change since
                // the last frame. done starts at 0.
                onScroll(null, null, to - done, 0);
                done = to;
            }
        });
        slide.start();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A positive velocityX means the finger moved right, which maps to a left key step
        // (previous item). Any other velocity steps right. Each fling moves exactly one item
        // whatever its speed.
        onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // True while the finger is on the view. UP, CANCEL and the other actions count as
        // released.
        boolean down = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        if (pager != null) {
            // The pager is told not to intercept during the touch and allowed again on release.
            pager.requestDisallowInterceptTouchEvent(down);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(advance);
            if (slide != null) slide.cancel();
        } else if (!down && autoScroll) {
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // autoScroll stays set here, so onAttachedToWindow can resume the loop.
        removeCallbacks(advance);
        if (slide != null) slide.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            startAutoScroll();
        }
    }
}

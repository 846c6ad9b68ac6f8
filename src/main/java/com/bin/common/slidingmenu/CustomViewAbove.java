/*
 * Handles the gesture and settling for the sliding layer. On each down event, onDown records
 * whether the gesture may slide and where it started. Both touch methods feed events to
 * determineDrag until it picks horizontal dragging or gives up on a vertical move. While dragging,
 * the scroll follows the finger within the open and closed positions. On release, settleTo picks a
 * page and animates there, and completeScroll then fires the opened or closed listener.
 * SlidingMenu sets mode, touchMode, slidingEnabled, ignoredViews and both listeners by writing the
 * package-private fields directly.
 */
package com.bin.common.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The sliding layer of a {@link SlidingMenu}: holds the content and drags it sideways to uncover
 * the menu. Pages as in a ViewPager: 1 is the content, 0 (LEFT mode) or 2 the menu. Let go, it
 * settles open after a fling towards the menu or past half way, else closed.
 */
public class CustomViewAbove extends FrameLayout {
    /**
     * The values match SlidingMenu.setTouchModeAbove: drag from the edge only, from anywhere, or
     * never.
     */
    static final int TOUCHMODE_MARGIN = 0;
    static final int TOUCHMODE_FULLSCREEN = 1;
    static final int TOUCHMODE_NONE = 2;
    /**
     * Milliseconds for a settle across the full width; shorter distances get proportionally less.
     */
    private static final int MAX_SETTLE_DURATION = 600;

    int mode = SlidingMenu.LEFT;
    int touchMode = TOUCHMODE_MARGIN;
    boolean slidingEnabled = true;
    final List<View> ignoredViews = new ArrayList<>();
    SlidingMenu.OnOpenedListener openedListener;
    SlidingMenu.OnClosedListener closedListener;
    private OnPageChangeListener onPageChangeListener;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int flingDistance;
    private final int marginThreshold;
    /**
     * Starts at page 1, the content, so the menu begins closed.
     */
    private int curItem = 1;
    /**
     * Set on each down event and checked for every later event of that gesture.
     */
    private boolean allowed;
    private boolean dragging;
    private boolean unableToDrag;
    private float downX, downY, lastX;
    private VelocityTracker velocityTracker;
    private ValueAnimator settle;

    public CustomViewAbove(Context context) {
        super(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        float density = getResources().getDisplayMetrics().density;
        // Both thresholds are in dp converted to pixels; at density 2 these are 50 px and 96 px.
        flingDistance = (int) (25 * density);
        marginThreshold = (int) (48 * density);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    private int openDirection() {
        return mode == SlidingMenu.LEFT ? 1 : -1;
    }

    /**
     * Page 1 maps to 0. Any other page maps to the open position for the current mode: for width
     * 1080, -1080 in LEFT mode (content shifted right) and +1080 otherwise.
     */
    private int scrollXOf(int item) {
        return item == 1 ? 0 : -openDirection() * getWidth();
    }

    private void scrollToX(int x) {
        scrollTo(x, 0);
        int w = getWidth();
        if (onPageChangeListener != null && w > 0) {
            // Reports ViewPager-style values while skipping the callback before layout, when the
            // width is 0. Values are negative when open to the left: x = -540 of 1080 gives
            // position 0, offset -0.5 and -540 px.
            onPageChangeListener.onPageScrolled(x / w, (float) (x % w) / w, x % w);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the current page at its position after a resize, so an open menu stays fully open.
        scrollTo(scrollXOf(curItem), 0);
    }

    private boolean touchAllowed(MotionEvent ev) {
        // No new gesture may start while a settle animation is running.
        if (!slidingEnabled || touchMode == TOUCHMODE_NONE || (settle != null && settle.isRunning())) return false;
        Rect rect = new Rect();
        for (View v : ignoredViews) {
            // Ignored views are tested in screen coordinates, since they can sit anywhere in the
            // view tree.
            if (v.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) return false;
        }
        // When the menu is open, or in full-screen mode, a drag may start anywhere. Otherwise it
        // must start within the margin on the menu's side.
        if (curItem != 1 || touchMode == TOUCHMODE_FULLSCREEN) return true;
        return mode == SlidingMenu.LEFT ? ev.getX() <= marginThreshold : ev.getX() >= getWidth() - marginThreshold;
    }

    private void onDown(MotionEvent ev) {
        allowed = touchAllowed(ev);
        dragging = false;
        unableToDrag = false;
        downX = lastX = ev.getX();
        downY = ev.getY();
        // One tracker is reused across gestures and cleared at each down event.
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.clear();
    }

    private void determineDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = Math.abs(ev.getY() - downY);
        // A drag needs horizontal travel beyond the slop that is larger than the vertical travel.
        // When closed it must also point toward opening: in LEFT mode, dx = -30 never starts a
        // drag.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > dy && (curItem != 1 || dx * openDirection() > 0)) {
            dragging = true;
            lastX = ev.getX();
            // Stops parent views from intercepting the rest of the gesture.
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        } else if (dy > touchSlop) {
            // A mostly vertical move gives up dragging for the rest of the gesture, leaving it to
            // child views.
            unableToDrag = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) onDown(ev);
        // allowed is only true after onDown, which creates the tracker, so the tracker is never
        // null past this line.
        if (!allowed) return false;
        velocityTracker.addMovement(ev);
        if (action == MotionEvent.ACTION_MOVE && !dragging && !unableToDrag) determineDrag(ev);
        // Returning true once dragging takes the rest of the gesture away from child views.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A down event that no child consumed arrives here too; running onDown again just records
        // the same state.
        if (action == MotionEvent.ACTION_DOWN) onDown(ev);
        if (!allowed) return false;
        velocityTracker.addMovement(ev);
        if (action == MotionEvent.ACTION_MOVE) {
            if (!dragging && !unableToDrag) determineDrag(ev);
            if (dragging) {
                // The scroll moves opposite to the finger: moving the finger 10 px right lowers
                // scrollX by 10.
                int x = getScrollX() - (int) (ev.getX() - lastX);
                lastX = ev.getX();
                int open = scrollXOf(mode == SlidingMenu.LEFT ? 0 : 2);
                // Clamps between closed (0) and fully open. In LEFT mode with width 1080, x stays
                // within -1080 to 0.
                scrollToX(Math.max(Math.min(x, Math.max(open, 0)), Math.min(open, 0)));
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                velocityTracker.computeCurrentVelocity(1000);
                // Pixels per second, with the sign flipped so a positive value always means toward
                // opening.
                float velocity = velocityTracker.getXVelocity() * openDirection();
                float moved = (ev.getX() - downX) * openDirection();
                boolean open;
                // A fling counts only on ACTION_UP, and only past both the distance and the speed
                // thresholds; its direction then decides. Otherwise the layer opens when more than
                // half uncovered: 600 of 1080 opens, 500 closes.
                if (action == MotionEvent.ACTION_UP && Math.abs(moved) > flingDistance && Math.abs(velocity) > minFlingVelocity) {
                    open = velocity > 0;
                } else {
                    open = Math.abs(getScrollX()) * 2 > getWidth();
                }
                settleTo(open ? (mode == SlidingMenu.LEFT ? 0 : 2) : 1);
            }
            dragging = false;
            // Cleared so that moves arriving without a new down event are ignored.
            allowed = false;
        }
        return true;
    }

    /**
     * onPageSelected fires only when the page actually changes.
     */
    private void settleTo(int item) {
        if (item != curItem) {
            curItem = item;
            if (onPageChangeListener != null) onPageChangeListener.onPageSelected(item);
        }
        int dest = scrollXOf(item);
        int distance = Math.abs(dest - getScrollX());
        if (distance == 0) {
            // Even with no distance to travel, the opened or closed listener still fires.
            completeScroll();
            return;
        }
        settle = ValueAnimator.ofInt(getScrollX(), dest);
        // The duration scales with distance: 540 of 1080 px takes 300 ms. Both the divisor and the
        // result are at least 1.
        settle.setDuration(Math.max(1, MAX_SETTLE_DURATION * distance / Math.max(1, getWidth())));
        settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollToX((Integer) animation.getAnimatedValue());
            }
        });
        settle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                completeScroll();
            }
        });
        settle.start();
    }

    private void completeScroll() {
        if (curItem == 1) {
            if (closedListener != null) closedListener.onClosed();
        } else if (openedListener != null) {
            openedListener.onOpened();
        }
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }
}

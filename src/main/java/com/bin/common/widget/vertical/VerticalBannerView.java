/*
 * Ticker that builds only two item views from the adapter and recycles them. roll slides shown up
 * and next in from below. When the animation ends, it swaps the two references, advances position
 * modulo the count, binds the view that left to the item after the new one, parks that view below,
 * and reposts itself if still started. setAdapter must come before start, which needs at least two
 * items.
 */
package com.bin.common.widget.vertical;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A one-line ticker: every {@link #GAP} ms the shown item slides up and the next one, wrapping
 * to the first after the last, slides in from below.
 */
public class VerticalBannerView extends FrameLayout {
    public static final long GAP = 4000;
    public static final long ANIM_DURATION = 1000;

    private BaseBannerAdapter adapter;
    private View shown;
    private View next;
    private int position;
    private boolean started;

    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            final int h = getHeight();
            next.setTranslationY(h);
            // Clearing the listener matters because this view carried the end listener when it was
            // next. Without this, both animations would run the swap and the swap would happen
            // twice.
            shown.animate().translationY(-h).setDuration(ANIM_DURATION).setListener(null).start();
            next.animate().translationY(0).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    View gone = shown;
                    shown = next;
                    next = gone;
                    // With 3 items and position 2, position becomes 0 and the hidden view is bound
                    // to item 1.
                    position = (position + 1) % adapter.getCount();
                    adapter.setItem(next, adapter.getItem((position + 1) % adapter.getCount()));
                    next.setTranslationY(getHeight());
                    // stop() does not cancel a running animation. This check is what keeps a
                    // stopped ticker from rolling again.
                    if (started) postDelayed(roll, GAP);
                }
            }).start();
        }
    };

    public VerticalBannerView(Context context) {
        super(context);
    }

    public VerticalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseBannerAdapter adapter) {
        stop();
        // Detaching the pending end listener keeps an old animation from swapping or rebinding
        // views of the previous adapter.
        if (next != null) next.animate().setListener(null).cancel();
        removeAllViews();
        this.adapter = adapter;
        position = 0;
        // With no items the view stays empty, and start refuses to run.
        if (adapter == null || adapter.getCount() == 0) return;
        shown = adapter.getView(this);
        next = adapter.getView(this);
        adapter.setItem(shown, adapter.getItem(0));
        // With a single item, 1 % 1 = 0, so both views show item 0.
        adapter.setItem(next, adapter.getItem(1 % adapter.getCount()));
        addView(shown);
        addView(next);
        // Before the first layout getHeight() is 0. onSizeChanged moves next below once the real
        // height is known.
        next.setTranslationY(getHeight());
    }

    public void start() {
        // The started flag keeps repeated calls from posting a second roll.
        if (started || adapter == null || adapter.getCount() < 2) return;
        started = true;
        postDelayed(roll, GAP);
    }

    private void stop() {
        started = false;
        removeCallbacks(roll);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (next != null) next.setTranslationY(h);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Nothing here restarts the ticker when the view is attached again. start must be called
        // again.
        stop();
        super.onDetachedFromWindow();
    }
}

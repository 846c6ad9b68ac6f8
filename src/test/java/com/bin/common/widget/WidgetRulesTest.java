/*
 * Checks two widget behaviours under Robolectric. BannerGallery's auto-scroll must move one item
 * each INTERVAL and wrap from the last item to the first. A SlidingBaseUIActivity must close when
 * its window is dragged right past half its width. The drag is simulated by dispatching touch
 * events straight to the decor view, with the decor background's alpha read along the way.
 * SlidingActivity is the smallest screen that supplies the content and message handler the base
 * class uses.
 */
package com.bin.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.bin.common.base.SlidingBaseUIActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetRulesTest {

    /**
     * Gives SlidingBaseUIActivity an empty FrameLayout as content and a handlerMessage that does
     * nothing, so it can be built in a test.
     */
    public static class SlidingActivity extends SlidingBaseUIActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
        }

        @Override
        protected void handlerMessage(Message msg) {
        }
    }

    @BeforeClass
    public static void noAnnotationDatabase() {
        // Runs once before any activity is built, so RoboGuice does not look for generated
        // annotation databases when the sliding activity is created.
        RoboGuice.setUseAnnotationDatabases(false);
    }

    @Test
    public void bannerAdvancesEveryIntervalAndWrapsToTheFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerGallery gallery = new BannerGallery(activity);
        gallery.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        activity.setContentView(gallery, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        // Starting at position 1 of three items, the expected positions are 2, then 0 after
        // wrapping, then 1.
        gallery.setSelection(1);
        gallery.startAutoScroll();
        // The first second passes unchecked; after it, each loop pass advances the clock by
        // exactly one INTERVAL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        for (int expected : new int[]{2, 0, 1}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BannerGallery.INTERVAL));
            assertEquals(expected, gallery.getSelectedItemPosition());
        }
    }

    @Test
    public void swipingTheScreenPastHalfWayClosesIt() {
        // 200 px of a 320 px width is past the halfway point (160) and closes the screen. 140 px
        // falls short, so the screen stays open.
        assertTrue(swipeFinishes(200));
        assertFalse(swipeFinishes(140));
    }

    /** Drags a sliding screen (320px wide) from its left edge to x, holds still, lets go. */
    private boolean swipeFinishes(float x) {
        SlidingActivity activity = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        touch(decor, down, down, MotionEvent.ACTION_DOWN, 5);
        // Moves in 20 px steps, 20 ms apart, from x=5. For x=200 the events land at 25, 45 and so
        // on up to 185, so the drag is tracked step by step.
        for (int i = 1; 5 + 20 * i < x; i++) touch(decor, down, down + 20 * i, MotionEvent.ACTION_MOVE, 5 + 20 * i);
        // Jumps to x a full second after the down. The check right after expects the decor
        // background fully transparent while the screen is held there.
        touch(decor, down, down + 1000, MotionEvent.ACTION_MOVE, x);
        assertEquals(0, decor.getBackground().getAlpha());
        // Repeating the same x one more second later means there is no movement between the last
        // sample and the up at +2010 ms.
        touch(decor, down, down + 2000, MotionEvent.ACTION_MOVE, x);
        touch(decor, down, down + 2010, MotionEvent.ACTION_UP, x);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A screen that stays open must have its background back at full alpha 255 after the
        // one-second settle.
        if (!activity.isFinishing()) assertEquals(255, decor.getBackground().getAlpha());
        return activity.isFinishing();
    }

    /**
     * Every event is at y=200 with meta state 0. Each one is recycled after dispatch because
     * MotionEvent.obtain draws from a shared pool.
     */
    private static void touch(View v, long down, long time, int action, float x) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, 200, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }
}

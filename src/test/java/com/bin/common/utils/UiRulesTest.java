/*
 * Covers two helpers. SharedPreferencesUtil must store and return a String and a boolean under
 * separate keys, and give the default when a key is unset. ViewUtils.postClickInterval, called
 * from a click listener, must make the view ignore further taps until CLICK_INTERVAL has passed on
 * the main looper.
 */
package com.bin.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiRulesTest {

    /**
     * Counts onClick calls. JUnit makes a new instance for each test method, so it starts at zero.
     */
    private int clicks;

    @Test
    public void preferencesKeepEachStoredType() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric starts each test with empty app preferences, so both keys are unset and the
        // defaults come back.
        assertEquals("", SharedPreferencesUtil.getParam(context, "user_data_key", ""));
        assertEquals(false, SharedPreferencesUtil.getParam(context, "app_policy_key", false));

        SharedPreferencesUtil.setParam(context, "user_data_key", "{\"id\":42}");
        SharedPreferencesUtil.setParam(context, "app_policy_key", true);
        assertEquals("{\"id\":42}", SharedPreferencesUtil.getParam(context, "user_data_key", ""));
        assertEquals(true, SharedPreferencesUtil.getParam(context, "app_policy_key", false));
    }

    /**
     * Sends a down and an up at (1,1) with the same timestamp, then runs the queued main-looper
     * work so the click and anything it posts are processed before returning.
     */
    private void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clickIntervalSwallowsRepeatTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks++;
                ViewUtils.postClickInterval(v);
            }
        });

        tap(view);
        // The second tap comes before any looper time passes, so the interval still blocks it and
        // clicks stays 1.
        tap(view);
        assertEquals(1, clicks);

        // Advancing the looper clock by exactly CLICK_INTERVAL runs what postClickInterval posted,
        // so the third tap is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewUtils.CLICK_INTERVAL));
        tap(view);
        assertEquals(2, clicks);
    }
}

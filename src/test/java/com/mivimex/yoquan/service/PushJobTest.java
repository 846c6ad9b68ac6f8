/*
 * Robolectric tests of push handling, with the backend running for the class. push() has
 * XGPushManager deliver a message with a given opentype and the first backend goods item as data,
 * then returns the one notification shown; click() fires its content intent. Opentype 2 must open
 * a browser on the item's coupon page and 3 the goods detail. When no main screen is alive, the
 * detail opens only after main() has gone through welcome and splash.
 */
package com.mivimex.yoquan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.GoodsDetailedActivity;
import com.mivimex.yoquan.module.MainActivity;
import com.tencent.android.tpush.XGPushManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** J3: a push from the server is shown, recorded and broadcast; its click opens what its opentype says. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushJobTest {
    /**
     * notifications is the system NotificationManager, whose shadow lists what has been posted.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @BeforeClass public static void up() throws Exception { AppHarness.startBackend(); }
    @AfterClass public static void down() throws Exception { AppHarness.stopBackend(); }

    /** The app from its launcher to the main screen (first run: welcome, splash, main). */
    private static Activity main() throws Exception {
        Activity welcome = AppHarness.launch(null);
        // Waits 2000 ms before expecting the welcome screen to have started the splash screen.
        AppHarness.run(2000);
        Activity splash = AppHarness.next(welcome);
        splash.findViewById(R.id.btn_start).performClick();
        return AppHarness.next(splash);
    }

    /** The server pushes a notification with that opentype and an item as data; returns it as shown. */
    private Notification push(int opentype) {
        // Cancelling first leaves only this push's notification, so get(0) returns it.
        notifications.cancelAll();
        // The {base} placeholder in the data-set item is replaced with the live base URL before it
        // is sent.
        String item = AppHarness.backend.data.getAsJsonArray("goods").get(0).toString().replace("{base}", ApiUrls.baseUrl);
        XGPushManager.push(app, false, "今日好券", "碎花裙领券立减30", "{\"opentype\":" + opentype + ",\"data\":" + item + "}");
        // Idling the main looper runs the work the push posted, so the notification and the
        // broadcast exist before they are read.
        ShadowLooper.idleMainLooper();
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    private static void click(Notification n) throws Exception {
        // Sending the PendingIntent only queues its work; the idle below lets it run.
        n.contentIntent.send();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pushIsShownAndItsClickOpensTheBrowserOrTheDetail() throws Exception {
        main();
        Notification n = push(2);
        assertEquals("今日好券", shadowOf(n).getContentTitle().toString());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.qq.xgdemo.activity.UPDATE_LISTVIEW".equals(i.getAction())));
        click(n);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Opentype 2 opens the coupon page for the item's id, 6001.
        assertEquals("https://uland.taobao.com/coupon/edetail?itemId=6001", browser.getDataString());
        click(push(3));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(GoodsDetailedActivity.class.getName(), detail.getComponent().getClassName());
        // Opentype 3 passes the whole item as the Serializable extra, checked through its
        // item_source_id.
        assertEquals("6001", ((Items) detail.getSerializableExtra(AppConstants.SERIALIZABLE_MODEL_KEY)).item_source_id);
    }

    @Test
    public void detailClickedBeforeTheMainScreenOpensOnceItStarts() throws Exception {
        // isKeepMain is reset because an activity from an earlier test is never destroyed and
        // would otherwise count as a live main screen.
        AppManager.isKeepMain = false; // no main screen alive (a previous test's is never destroyed)
        click(push(3));
        // With no main screen, the click starts nothing yet.
        assertNull(shadowOf(app).getNextStartedActivity());
        Activity main = main();
        assertTrue(main instanceof MainActivity);
        // After 1200 ms the held detail must be the main screen's next started activity, and
        // pushClickedResult must be cleared.
        AppHarness.run(1200);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailedActivity.class.getName(), detail.getComponent().getClassName());
        assertNull(AppManager.pushClickedResult);
    }
}

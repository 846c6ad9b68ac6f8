/*
 * Follows one path into FrameActivity: the welcome screen is launched, then a push is delivered
 * and its notification clicked, all before the frame exists. After that the frame is opened from
 * the welcome activity. The frame must show the config's category tabs and start the permission
 * activity first. After one more second it must start the page carried by the push. Granting every
 * requested permission then finishes the permission activity.
 */
package com.mivimex.yoquan.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.module.splash.TranslucentPermissionsGrantedActivity;
import com.tencent.android.tpush.XGPushManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/** J33: the old tab frame, as the host starts it: config tabs, the permission screen, and a clicked push's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FrameActivityTest {
    @BeforeClass public static void up() throws Exception { AppHarness.startBackend(); }
    @AfterClass public static void down() throws Exception { AppHarness.stopBackend(); }

    @Test
    public void frameShowsTheConfigTabsAsksForPermissionsAndOpensAClickedPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity welcome = AppHarness.launch(null);
        AppHarness.run(1000);
        // The push payload's page is built from the backend base, so the later check can compare
        // the exact string.
        String page = ApiUrls.baseUrl + "/h5/summer.html";
        XGPushManager.push(app, false, "夏日穿搭", "清爽一夏", "{\"opentype\":2,\"data\":{\"gid\":101,\"couponurlpub\":\"" + page + "\"}}");
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the first notification's content intent stands for the user's tap. Idling the
        // main looper then runs whatever it posts.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        ShadowLooper.idleMainLooper();
        // Clears what the launch and the tap started, so the frame's own intents are the first
        // ones read below.
        shadowOf(app).clearNextStartedActivities();

        Activity frame = AppHarness.open(new Intent(welcome, FrameActivity.class));
        List<String> texts = AppHarness.texts(frame);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("女装", "男装", "美妆", "美食", "数码家电")));
        // The permission screen is the first intent the frame starts. The pushed page only follows
        // once the clock advances 1000 ms.
        Intent permissions = shadowOf(frame).getNextStartedActivity();
        assertEquals(TranslucentPermissionsGrantedActivity.class.getName(), permissions.getComponent().getClassName());
        AppHarness.run(1000);
        assertEquals(page, shadowOf(frame).getNextStartedActivity().getDataString());

        Activity asking = AppHarness.open(permissions);
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // One result per requested permission, all granted, however many the activity asked for.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertTrue(asking.isFinishing());
    }
}

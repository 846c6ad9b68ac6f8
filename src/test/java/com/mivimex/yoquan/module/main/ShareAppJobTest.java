/*
 * Robolectric tests of the share entry on the main screen's fourth bottom tab. Each test tells
 * ShareAction which platform the share lands on, presses share, checks the link built from the
 * user's invite code, then watches the backend's "shares" array for the reported share. The
 * backend runs once for the whole class. Each test starts from a fresh app with no user, and reset
 * clears both the user and the share target afterwards.
 */
package com.mivimex.yoquan.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.module.MainActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareAppJobTest {

    @BeforeClass
    public static void up() throws Exception {
        AppHarness.startBackend();
    }

    @AfterClass
    public static void down() throws Exception {
        AppHarness.stopBackend();
    }

    /** AppManager keeps the first test's context and user (static, set once per JVM); give each test a fresh app. */
    @Before
    public void freshApp() throws Exception {
        AppHarness.freshApp();
        AppManager.user = null;
    }

    @After
    public void reset() {
        AppManager.user = null;
        // Clears the target the test set, so it does not carry into the next test's ShareAction.
        ShareAction.setSharedTo(null);
    }

    private static Activity shareFromMeTab() throws Exception {
        Activity main = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.main_bottom_tab_4).performClick();
        // Gives the tab 500 ms to show its page before layout_share is looked up.
        AppHarness.run(500);
        main.findViewById(R.id.layout_share).performClick();
        return main;
    }

    private static int shares() {
        // Tests compare this count with one taken before sharing, so earlier shares held by the
        // same backend do not matter.
        return AppHarness.backend.data.getAsJsonArray("shares").size();
    }

    @Test
    public void appShareCarriesTheInviteCodeAndASuccessIsReported() throws Exception {
        AppHarness.logIn("13800138000");
        int before = shares();
        ShareAction.setSharedTo(SHARE_MEDIA.WEIXIN);
        shareFromMeTab();
        // The logged-in user's invite code YQ10001 is appended as the inviteCode parameter of the
        // share page link.
        assertEquals(ApiUrls.baseUrl + "/h5/share.html?inviteCode=YQ10001", ShareAction.last.media.url);
        assertTrue(AppHarness.waitFor(() -> shares() == before + 1, 5000));
        // The new record sits at index before, the old size, because it is added after the
        // existing ones; uid 10001 is the logged-in user.
        JsonObject share = AppHarness.backend.data.getAsJsonArray("shares").get(before).getAsJsonObject();
        assertEquals(10001, share.get("uid").getAsInt());
        assertEquals(1, share.get("type").getAsInt());
    }

    @Test
    public void appShareBeforeLoginIsReportedAtLogin() throws Exception {
        int before = shares();
        ShareAction.setSharedTo(SHARE_MEDIA.QQ);
        shareFromMeTab();
        // With no user logged in, the inviteCode parameter is left empty.
        assertEquals(ApiUrls.baseUrl + "/h5/share.html?inviteCode=", ShareAction.last.media.url);
        AppHarness.run(500);
        // After 500 ms there is still no new record, so the share waits to be reported until the
        // login below.
        assertEquals(before, shares());
        AppHarness.logIn("13800138000");
        assertTrue(AppHarness.waitFor(() -> shares() == before + 1, 5000));
        assertEquals(1, AppHarness.backend.data.getAsJsonArray("shares").get(before).getAsJsonObject().get("type").getAsInt());
    }
}

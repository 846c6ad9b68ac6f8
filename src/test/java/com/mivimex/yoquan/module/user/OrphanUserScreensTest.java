/*
 * Robolectric tests that reach the log-in and share-reward screens by launching the app and then
 * opening each screen directly, since no other screen starts them. Results are checked against the
 * records of the local test backend, which is started once for the class. The start helper
 * launches the entry screen first, so the app is set up before the target screen is opened by an
 * intent from it. The shares helper reads back the share records the backend stored. The QQ log-in
 * tests use an account map injected into UMShareAPI, and the reward test seeds the saved user that
 * the app reads at start.
 */
package com.mivimex.yoquan.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bin.common.utils.SharedPreferencesUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J33: the user screens nothing in the tree starts (QQ log-in, share rewards), as the host starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrphanUserScreensTest {
    @BeforeClass public static void up() throws Exception { AppHarness.startBackend(); }
    @AfterClass public static void down() throws Exception { AppHarness.stopBackend(); }

    /**
     * Runs after each test. Without it, the injected account, the saved user JSON and the static
     * user would carry into the next test, and qqLogInWithoutQqSendsNothing could find a user
     * already set.
     */
    @After public void reset() {
        UMShareAPI.setAccount(null);
        SharedPreferencesUtil.setParam(AppManager.getContext(), "user_data_key", "");
        AppManager.user = null;
    }

    /**
     * Lets the entry screen run before opening the target screen from it, so the target finds an
     * initialised app. Returns the opened screen.
     */
    private static Activity start(Class<? extends Activity> screen) throws Exception {
        Activity welcome = AppHarness.launch(null);
        AppHarness.run(1000);
        return AppHarness.open(new Intent(welcome, screen));
    }

    /**
     * Scans every backend share record and counts those whose uid and type both match. Returns 0
     * when none match. A record lacking uid or type throws a NullPointerException.
     */
    private static long shares(long uid, int type) {
        long n = 0;
        for (JsonElement e : AppHarness.backend.data.getAsJsonArray("shares")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("uid").getAsLong() == uid && s.get("type").getAsInt() == type) n++;
        }
        return n;
    }

    @Test
    public void qqLogInCreatesTheUserReportsThePendingShareAndAsksForAPhone() throws Exception {
        Map<String, String> qq = new HashMap<>();
        qq.put("access_token", "qq-token-1");
        qq.put("openid", "qq-openid-new");
        qq.put("screen_name", "小鱼");
        qq.put("profile_image_url", "");
        UMShareAPI.setAccount(qq);
        // Marks a share as pending in the app's preferences. The log-in is then expected to report
        // it as exactly one share of type 1 for the newly created user.
        SharedPreferencesUtil.setParam(RuntimeEnvironment.getApplication(), "app_share_record_key", true);
        final Activity login = start(UserLoginActivity.class);
        login.findViewById(R.id.layout_qq).performClick();
        assertTrue(AppHarness.waitFor(login::isFinishing, 5000));
        assertEquals("小鱼", AppManager.user.nickname);
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals(UserSmsLoginActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("绑定手机号码", bind.getStringExtra("extra_key"));
        final long uid = AppManager.user.id;
        // The count must reach exactly 1, so a pending share reported twice fails just as one
        // never reported does.
        assertTrue(AppHarness.waitFor(() -> shares(uid, 1) == 1, 3000));
    }

    @Test
    public void qqLogInWithoutQqSendsNothing() throws Exception {
        Activity login = start(UserLoginActivity.class);
        int users = AppHarness.backend.data.getAsJsonArray("users").size();
        login.findViewById(R.id.layout_qq).performClick();
        AppHarness.run(500);
        // No account was injected, so the authorisation fails. The user count read before the tap
        // must stay the same.
        assertEquals("Authorize fail", ShadowToast.getTextOfLatestToast());
        assertEquals(users, AppHarness.backend.data.getAsJsonArray("users").size());
        assertNull(AppManager.user);
    }

    @Test
    public void shareRewardsListTheUsersGoodsShares() throws Exception {
        for (JsonElement user : AppHarness.backend.data.getAsJsonArray("users")) // 10001, as a past log-in left it in the prefs the app reads
            if (user.getAsJsonObject().get("id").getAsLong() == 10001) SharedPreferencesUtil.setParam(AppManager.getContext(), "user_data_key", user.toString());
        final Activity rewards = start(UserRewardActivity.class);
        // This second reward's text appears only once the list has loaded, so it serves as the
        // signal that the texts can be read.
        AppHarness.waitFor(() -> AppHarness.texts(rewards).contains("收益：￥0.8"), 5000);
        List<String> texts = AppHarness.texts(rewards);
        // The listed texts are the failure message, so a failure shows what the screen did show.
        assertTrue(texts.toString(), texts.contains("露米夏季碎花连衣裙女 收腰显瘦中长款") && texts.contains("收益：￥1.5") && texts.contains("收益：￥0.8"));
        rewards.findViewById(R.id.right_image_layout).performClick();
        assertEquals("提现功能正在开发中，敬请期待，谢谢!", ShadowToast.getTextOfLatestToast());
    }
}

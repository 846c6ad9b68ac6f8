/*
 * Robolectric tests of the phone log-in from the Me tab, its persistence across an app restart,
 * and binding a phone after a QQ log-in, all against the local test backend started once per
 * class. newProcess puts the app in a logged-out state before and after each test. meTab opens the
 * main screen's Me tab and returns that fragment's view. logIn submits the SMS form and waits for
 * the screen to close, and every log-in here is completed through it. The third-party account is
 * injected into UMShareAPI and removed in a finally block.
 */
package com.mivimex.yoquan.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.module.MainActivity;
import com.mivimex.yoquan.module.main.MainTabHomeMeFragment;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** J19: log in by phone from the Me tab, bind a phone after a QQ log-in; the log-in state kept. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserLoginJobTest {
    /**
     * This is the phone of backend user 10001: logging in with it makes AppManager.user.id 10001.
     */
    private static final String PHONE = "13800138000";

    @BeforeClass
    public static void up() throws Exception {
        AppHarness.startBackend();
    }

    @AfterClass
    public static void down() throws Exception {
        AppHarness.stopBackend();
    }

    /** AppManager is static and inits once a JVM: give it this test's app, logged out, as a new process has it (and leave it so). */
    @Before
    @After
    public void newProcess() {
        AppHarness.loggedOutApp();
    }

    /** The Me tab of a MainActivity (tab 4). */
    private static View meTab(Activity main) {
        // The tab is clicked before the search so its fragment is in the manager. Returns null if
        // no MainTabHomeMeFragment is found.
        main.findViewById(R.id.main_bottom_tab_4).performClick();
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MainTabHomeMeFragment) return f.getView();
        }
        return null;
    }

    /** Logs in on the log-in screen with the SMS code the server sent; waits until the screen closes. */
    private static void logIn(Activity login, String phone) throws Exception {
        AppHarness.submitLogIn(login, phone, true, "");
        // Returns once the log-in screen is finishing, or when the 5000 wait runs out.
        AppHarness.waitFor(login::isFinishing, 5000);
    }

    @Test
    public void logsInByPhoneFromTheStart() throws Exception {
        Activity activity = AppHarness.launch(null);
        AppHarness.run(2000);
        // Walks the real start: the entry screen, then the splash, whose start button opens
        // MainActivity.
        Activity splash = AppHarness.next(activity);
        splash.findViewById(R.id.btn_start).performClick();
        activity = AppHarness.next(splash);
        assertTrue(activity instanceof MainActivity);
        assertNull(AppManager.user);
        // While logged out, tapping the nickname on the Me tab opens the log-in screen.
        meTab(activity).findViewById(R.id.txt_nick).performClick();
        Activity login = AppHarness.next(activity);
        assertEquals("用户登录", ((TextView) login.findViewById(R.id.title_text)).getText().toString());

        logIn(login, PHONE);
        assertTrue(login.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(10001, AppManager.user.id);
        // The account, commission and both reward figures arrive after the log-in screen has
        // closed, so the test polls for all four instead of reading them at once.
        assertTrue(AppHarness.waitFor(() -> AppManager.userAccount != null && AppManager.userCommission != null
                && AppManager.userCommissionOrderReward != null && AppManager.userCommissionInviteReward != null, 5000));
        // 5210 is the raw available amount; the money tests see the same user's balance shown as
        // 52.10.
        assertEquals(5210, AppManager.userAccount.availableAmount);
        // A new MainActivity is opened so that its Me tab renders the logged-in user.
        View me = meTab(AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)));
        assertEquals("小券", ((TextView) me.findViewById(R.id.txt_nick)).getText().toString());
        assertEquals("邀请码：YQ10001", ((TextView) me.findViewById(R.id.txt_code)).getText().toString());
    }

    @Test
    public void logInIsKeptForTheAppsNextStart() throws Exception {
        // Opens the SMS screen directly with the log-in title and page_index 0, while the bind
        // screen below gets page_index 1.
        logIn(AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), UserSmsLoginActivity.class)
                .putExtra("extra_key", "用户登录").putExtra("page_index", 0)), PHONE);
        AppManager.user = null; // the process ends; what the app saved stays
        // MainActivity must restore the user from what the log-in saved, which sets
        // AppManager.user again.
        View me = meTab(AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)));
        assertEquals("小券", ((TextView) me.findViewById(R.id.txt_nick)).getText().toString());
        assertEquals(10001, AppManager.user.id);
    }

    @Test
    public void qqLogInAsksToBindAPhone() throws Exception {
        Map<String, String> account = new HashMap<>();
        account.put("access_token", "qq-token");
        account.put("openid", "qq-new-user");
        account.put("screen_name", "QQ新人");
        UMShareAPI.setAccount(account);
        // The finally clears the injected account even when an assertion fails, so later tests run
        // without it.
        try {
            Activity qq = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class));
            qq.findViewById(R.id.layout_qq).performClick();
            AppHarness.waitFor(qq::isFinishing, 5000);
            assertEquals("QQ新人", AppManager.user.nickname);
            Intent bindIntent = org.robolectric.Shadows.shadowOf(qq).getNextStartedActivity();
            // page_index 1 puts the SMS screen in bind mode, shown by 绑定 on its button.
            assertEquals(1, bindIntent.getIntExtra("page_index", 0));
            Activity bind = AppHarness.open(bindIntent);
            assertEquals("绑定", ((TextView) bind.findViewById(R.id.btn_login)).getText().toString());
            long id = AppManager.user.id;
            logIn(bind, "13812345678");
            // Binding keeps the user created by the QQ log-in, with the same id, and only adds the
            // phone.
            assertEquals(id, AppManager.user.id);
            assertEquals("13812345678", AppManager.user.phone);
        } finally {
            UMShareAPI.setAccount(null);
        }
    }
}

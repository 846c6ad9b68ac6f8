/*
 * Tests of the main screen, reached the way a later start reaches it. main() marks the first run
 * as done in SharedConfig, launches WelcomeActivity and advances 1 s so it starts MainActivity.
 * The tab test checks each tab's pager page, selection, label and fragment class. The tip test
 * checks a dialog appears and stays hidden on a revisit. The privacy test swaps the static
 * AppManager.channel and restores it afterwards. Per-test reset is delegated to HomeJobTest.fresh.
 */
package com.mivimex.yoquan.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bin.common.utils.SharedPreferencesUtil;
import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.module.main.FrameTab;
import com.mivimex.yoquan.module.splash.SharedConfig;
import com.mivimex.yoquan.module.splash.WelcomeActivity;
import com.mivimex.yoquan.module.user.UserPrivacyPolicyActivity;
import com.mivimex.yoquan.module.user.UserSmsLoginActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J4 main screen: bottom tabs, the daily login tip and the channel's privacy dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainJobTest {

    /**
     * Order matters: position i here is pager page i, names[i] and FrameTab.values()[i].
     */
    private static final int[] TABS = {R.id.main_bottom_tab_0, R.id.main_bottom_tab_1, R.id.main_bottom_tab_2,
            R.id.main_bottom_tab_3, R.id.main_bottom_tab_4};

    @BeforeClass
    public static void up() throws Exception {
        AppHarness.startBackend();
    }

    @AfterClass
    public static void down() throws Exception {
        AppHarness.stopBackend();
    }

    /** A later start: the welcome screen moves on to the main screen. */
    private static MainActivity main() throws Exception {
        // With "First" false the welcome screen skips the splash and moves straight on to
        // MainActivity.
        new SharedConfig(RuntimeEnvironment.getApplication()).GetConfig().edit().putBoolean("First", false).commit();
        WelcomeActivity welcome = AppHarness.launch(null);
        AppHarness.run(1000);
        return (MainActivity) AppHarness.next(welcome);
    }

    @Before
    public void fresh() throws Exception {
        HomeJobTest.fresh();
    }

    @Test
    public void bottomTabsSwitchTheirPages() throws Exception {
        MainActivity main = main();
        ViewPager pager = main.findViewById(R.id.tab_viewpager);
        String[] names = {"首页", "视频", "品牌", "会员", "我的"};
        // Walking backwards lets each step check that the tab clicked just before, index (i + 1) %
        // 5, is no longer selected; at i = 4 that wraps to tab 0.
        for (int i = TABS.length - 1; i >= 0; i--) {
            main.findViewById(TABS[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
            assertTrue(main.findViewById(TABS[i]).isSelected());
            assertFalse(main.findViewById(TABS[(i + 1) % TABS.length]).isSelected());
            assertEquals(names[i], ((TextView) main.findViewById(TABS[i]).findViewById(R.id.tab_text)).getText().toString());
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", which
            // is how each page's fragment is looked up.
            assertTrue(FrameTab.values()[i].getTabClass().isInstance(main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.tab_viewpager + ":" + i)));
        }
    }

    @Test
    public void loginTipOnTheLastTabAtMostOnceADay() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.main_bottom_tab_4).performClick();
        MaterialDialog tip = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("登录授权温馨提示", tip.getTitleView().getText().toString());
        tip.getActionButton(DialogAction.POSITIVE).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(UserSmsLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("用户登录", login.getStringExtra("extra_key"));

        main.findViewById(R.id.main_bottom_tab_0).performClick();
        main.findViewById(R.id.main_bottom_tab_4).performClick();
        // The same dialog object is still the latest and is not showing, so revisiting the tab did
        // not show the tip again.
        assertSame(tip, ShadowDialog.getLatestDialog());
        assertFalse(tip.isShowing());
    }

    @Test
    public void privacyDialogOnlyForItsChannel() throws Exception {
        // AppManager.channel is static and outlives the test, so it is saved here and restored in
        // the finally block even when an assertion fails.
        String channel = AppManager.channel;
        main();
        // Advancing 3.1 s lets any delayed dialog appear before the check that the default channel
        // shows none.
        AppHarness.run(3100);
        assertNull(ShadowDialog.getLatestDialog());
        AppManager.channel = "yingyongbao";
        try {
            MainActivity main = main();
            AppHarness.run(3100);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("用户协议和隐私政策", dialog.getTitleView().getText().toString());
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            // Gives the click's queued work time to start the policy screen and store the accepted
            // flag.
            AppHarness.run(100);
            assertEquals(UserPrivacyPolicyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertEquals(true, SharedPreferencesUtil.getParam(main, "app_policy_key", false));
        } finally {
            AppManager.channel = channel;
        }
    }
}

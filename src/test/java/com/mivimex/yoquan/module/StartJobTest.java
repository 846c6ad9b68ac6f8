/*
 * Tests app start-up and deep links by launching WelcomeActivity through AppHarness and inspecting
 * which screens it asks to start. started() drains Robolectric's queue of started intents, keeps
 * the explicit ones and reverses them into request order; next() requires exactly one. A first run
 * loads config, banners and item lists, then shows the splash. Later runs have "First" set false
 * and go to MainActivity, followed by GoodsDetailedActivity when a valid goods link was given.
 * Without a network, a dialog offers the wireless settings and no screen starts.
 */
package com.mivimex.yoquan.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;

import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.splash.SharedConfig;
import com.mivimex.yoquan.module.splash.SplashActivity;
import com.mivimex.yoquan.module.splash.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1 start and J2 deep link: YoQuanApplication and WelcomeActivity on the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartJobTest {

    @BeforeClass
    public static void up() throws Exception {
        AppHarness.startBackend();
    }

    @AfterClass
    public static void down() throws Exception {
        AppHarness.stopBackend();
    }

    @Before
    public void fresh() throws Exception {
        HomeJobTest.fresh();
    }

    /** The screens of this app asked for so far, in order (Robolectric hands them back last first). */
    private static List<Intent> started(Activity from) {
        List<Intent> out = new ArrayList<>();
        // Each call removes the intents it reads, so a second call on the same activity returns an
        // empty list.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as the settings action, are skipped so only this
            // app's screens count.
            if (intent.getComponent() != null) {
                out.add(0, intent);
            }
        }
        return out;
    }

    private static String next(Activity from) {
        List<Intent> started = started(from);
        // Fails when the activity started no screen or more than one.
        assertEquals(1, started.size());
        return started.get(0).getComponent().getClassName();
    }

    @Test
    public void firstRunShowsSplashThenMainAfter() throws Exception {
        WelcomeActivity welcome = AppHarness.launch(null);
        // The start-up loads are asynchronous; the test waits up to 5 s for all four to be set.
        assertTrue(AppHarness.waitFor(() -> AppManager.config != null && AppManager.banners != null
                && AppManager.jdItems != null && AppManager.pddItems != null, 5000));
        assertEquals(6, AppManager.config.tabs.size());
        assertEquals(4, AppManager.getBannersByModule(0).size());
        assertEquals(6, AppManager.jdItems.size()); // 5 JD items and the "more" tile
        // Advances the clock so the welcome screen's delayed jump runs.
        AppHarness.run(1000);
        Activity splash = AppHarness.next(welcome);
        assertTrue(splash instanceof SplashActivity);
        assertTrue(AppHarness.texts(splash).contains("立即体验"));
        splash.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(), next(splash));

        // the next start shows a cached advert goods from the config and then the main screen
        WelcomeActivity again = AppHarness.launch(null);
        // Either advert title is accepted, since the test does not fix which cached advert is
        // shown.
        assertTrue(AppHarness.texts(again).contains("花研丝绒哑光口红 持久不掉色")
                || AppHarness.texts(again).contains("声悦无线蓝牙耳机 主动降噪 长续航"));
        AppHarness.run(1000);
        assertEquals(MainActivity.class.getName(), next(again));
    }

    @Test
    public void withoutNetworkTheDialogLeadsToSettings() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        WelcomeActivity welcome = AppHarness.launch(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("没有可用的网络", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.run(1000);
        // getNextStartedActivity takes the settings intent off the queue; started() afterwards
        // finds nothing with a component.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(welcome).getNextStartedActivity().getAction());
        assertTrue(started(welcome).isEmpty()); // no jump without a network
    }

    @Test
    public void deepLinkOpensMainThenTheGoodsDetail() throws Exception {
        Uri link = Uri.parse("yoquan://goods?itemId=6003");
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(WelcomeActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        new SharedConfig(RuntimeEnvironment.getApplication()).GetConfig().edit().putBoolean("First", false).commit();
        WelcomeActivity welcome = AppHarness.launch(link);
        AppHarness.run(2000);
        // Two seconds covers the jump and the goods lookup, after which main comes first and the
        // detail second.
        List<Intent> started = started(welcome);
        assertEquals(2, started.size());
        assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
        Intent detail = started.get(1);
        assertEquals(GoodsDetailedActivity.class.getName(), detail.getComponent().getClassName());
        // The itemId query value 6003 arrives both as the "extra_key" string and as item_source_id
        // of the serialized Items.
        assertEquals("6003", detail.getStringExtra("extra_key"));
        assertEquals("6003", ((Items) detail.getSerializableExtra(AppConstants.SERIALIZABLE_MODEL_KEY)).item_source_id);
        assertTrue(AppHarness.texts(AppHarness.open(detail)).contains("简素男士免烫长袖衬衫 商务休闲"));
    }

    @Test
    public void deepLinkToGoodsTheServerRefusesOpensMainOnly() throws Exception {
        new SharedConfig(RuntimeEnvironment.getApplication()).GetConfig().edit().putBoolean("First", false).commit();
        // No goods with id 999999 is served, so no detail screen follows and only the main screen
        // starts.
        WelcomeActivity welcome = AppHarness.launch(Uri.parse("yoquan://goods?itemId=999999"));
        AppHarness.run(2000);
        assertEquals(MainActivity.class.getName(), next(welcome));
    }
}

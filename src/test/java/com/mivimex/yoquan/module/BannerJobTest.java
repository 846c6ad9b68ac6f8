/*
 * Drives the home page's banner, its icon row and the brand tab's channel tiles against the test
 * backend, and checks which screen, toast or hand-off each click produces. Before each test, app
 * state is reset through HomeJobTest.fresh, the click throttle's last time is cleared and the
 * recorded Kepler URL is nulled. Each test then reaches the main screen through HomeJobTest.start.
 * web() pops the next started intent and checks that it is the in-app web page with the expected
 * title.
 */
package com.mivimex.yoquan.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;

import com.kepler.jd.login.KeplerApiManager;
import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.module.activity.LianTongKaActivity;
import com.mivimex.yoquan.module.user.ChannelWebActivity;
import com.mivimex.yoquan.refresh.ClickThrottle;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J6 banners, channel tiles and web pages: each opens what the code says. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BannerJobTest {

    @BeforeClass
    public static void up() throws Exception {
        // The backend is started once for the class and shared by all its tests; it is stopped in
        // down().
        AppHarness.startBackend();
    }

    @AfterClass
    public static void down() throws Exception {
        AppHarness.stopBackend();
    }

    @Before
    public void fresh() throws Exception {
        HomeJobTest.fresh();
        // the 1 s click guard keeps the last click time of any earlier test, while the clock starts again
        Field last = ClickThrottle.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        // Nulled so the later lastUrl check only sees a URL passed during this test.
        KeplerApiManager.lastUrl = null;
    }

    private static Intent web(MainActivity main, String title) {
        // getNextStartedActivity pops the oldest queued intent, so calls must follow the clicks in
        // order. A click that starts nothing gives null here and fails on getComponent instead of
        // on an assertion.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("extra_key"));
        return intent;
    }

    @Test
    public void eachBannerKindOpensItsTarget() throws Exception {
        MainActivity main = HomeJobTest.start().get();
        AdapterView banner = HomeJobTest.list(main, 0, 15).findViewById(R.id.banner);
        // Drains every intent queued while starting, so that only the banner clicks' intents are
        // read afterwards.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start asked for
        }
        // Advances 1100 ms, past the one-second click guard, so the next banner click is not
        // dropped. The same step comes before each later click.
        AppHarness.run(1100);
        banner.performItemClick(null, 0, 0); // a goods banner
        Activity detail = AppHarness.next(main);
        assertEquals(GoodsDetailedActivity.class, detail.getClass());
        List<String> texts = AppHarness.texts(detail);
        assertTrue(texts.toString(), texts.contains("露米夏季碎花连衣裙女 收腰显瘦中长款"));
        assertTrue(texts.toString(), texts.contains("使用期限:2024.01.01-2030.12.31"));

        AppHarness.run(1100);
        // Position and id both equal the banner index. In the test environment the app is absent,
        // so this click is expected to end in the not-installed toast.
        banner.performItemClick(null, 1, 1); // a taobao.com page goes to the Taobao app
        assertTrue(ShadowToast.showedToast("未安装手机淘宝"));
        AppHarness.run(1100);
        banner.performItemClick(null, 2, 2); // a jd.com page goes to the JD app (Kepler)
        assertEquals("https://pro.m.jd.com/mall/active/seckill/index.html", KeplerApiManager.lastUrl);
        // A null here shows the third banner handed off through the SDK without also starting an
        // in-app activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        AppHarness.run(1100);
        banner.performItemClick(null, 3, 3); // any other page opens in the app
        Intent page = web(main, "新人专享");
        // Only the path suffix is checked, since the front of the URL is the test backend's base
        // address.
        assertTrue(page.getStringExtra("key_url").endsWith("/h5/newbie.html"));
        assertTrue(AppHarness.texts(AppHarness.open(page)).contains("新人专享"));
    }

    @Test
    public void iconRowTilesOpenChannelPagesAndTheCardOffer() throws Exception {
        MainActivity main = HomeJobTest.start().get();
        RecyclerView list = HomeJobTest.list(main, 0, 15);
        list.findViewById(R.id.layout_jingdong).performClick();
        assertTrue(web(main, "天猫超市-理想生活上天猫").getStringExtra("key_url").endsWith("&relationId=YOUR_RELATION_ID"));
        list.findViewById(R.id.layout_feizhu).performClick();
        assertTrue(web(main, "飞猪首页-阿里旅行").getStringExtra("key_url").startsWith("https://s.click.taobao.com/"));
        list.findViewById(R.id.layout_recommend).performClick();
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(LianTongKaActivity.class.getName(), card.getComponent().getClassName());
        // Opening the card intent as a real activity checks that its layout renders the offer
        // text.
        assertTrue(AppHarness.texts(AppHarness.open(card)).contains("免费领卡"));
    }

    @Test
    public void brandTabChannelTilesOpenTmallPages() throws Exception {
        MainActivity main = HomeJobTest.start().get();
        // Switches to the third bottom tab. Its fragment appears later, so the test waits up to 3
        // s for the first tile view.
        main.findViewById(R.id.main_bottom_tab_2).performClick();
        assertTrue(AppHarness.waitFor(() -> main.findViewById(R.id.layout_chaoshi) != null, 3000));
        int[] tiles = {R.id.layout_chaoshi, R.id.layout_guoji, R.id.layout_baihuo, R.id.layout_muying,
                R.id.layout_haohuo, R.id.layout_baoyou, R.id.layout_juhuasuan, R.id.layout_guoji_fengqiang};
        // titles[i] belongs to tiles[i]; both arrays must keep the same length and order.
        String[] titles = {"天猫超市", "天猫国际", "天猫百货", "天猫母婴", "天猫好货", "天猫包邮", "聚划算", "疯抢国际"};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            String url = web(main, titles[i]).getStringExtra("key_url");
            // The URL doubles as the failure message, so a mismatch prints the whole link.
            assertTrue(url, url.contains("relationId=YOUR_RELATION_ID"));
        }
    }
}

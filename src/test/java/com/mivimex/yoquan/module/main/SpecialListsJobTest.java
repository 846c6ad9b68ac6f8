/*
 * Robolectric tests of the special goods lists: new arrivals, subjects and plates reached from the
 * home list, plus the price-tiered list, the rank list and the timed flash-sale slots. Each test
 * opens a screen through AppHarness and waits for the list adapter to reach the row count the
 * backend data yields. It then reads rows with title and row, borrowed from BrandJobTest, or
 * clicks them and inspects the next started activity. Tabbed screens go through page, which finds
 * a page's goods list by a fragment argument, so the tab-to-argument mapping of those screens must
 * stay as asserted.
 */
package com.mivimex.yoquan.module.main;

import static com.mivimex.yoquan.module.main.BrandJobTest.laidOut;
import static com.mivimex.yoquan.module.main.BrandJobTest.row;
import static com.mivimex.yoquan.module.main.BrandJobTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.module.GoodsDetailedActivity;
import com.mivimex.yoquan.module.MainActivity;
import com.mivimex.yoquan.module.item.PlateItemsActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpecialListsJobTest {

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

    private static Activity open(Class<?> screen) throws Exception {
        return AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The goods list of the page (of a tabbed screen) showing the given number of rows. */
    private static RecyclerView page(FragmentActivity screen, Class<?> type, String key, int value, int rows) throws Exception {
        // A one-element array lets the lambda hand the found list back, since a lambda cannot
        // assign a local variable.
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(AppHarness.waitFor(() -> {
            // Finds one fragment of the given type, steps up to its parent and scans every sibling
            // page; pages whose view is not created yet are skipped.
            for (Fragment f : BrandJobTest.find(screen.getSupportFragmentManager(), type).getParentFragment().getChildFragmentManager().getFragments()) {
                // The key/value argument picks the page, e.g. extra_key_category 2 for the second
                // price tab; if several pages match, the last one scanned wins.
                if (f.getArguments().getInt(key) == value && f.getView() != null) list[0] = f.getView().findViewById(R.id.recyclerview);
            }
            // Polls until that page is built and its adapter holds exactly rows items, so a list
            // still loading, or holding a different count, is never returned.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == rows;
        }, 5000));
        return list[0];
    }

    @Test
    public void homeEntriesOpenNewArrivalsSubjectsAndJdPlates() throws Exception {
        FragmentActivity main = (FragmentActivity) open(MainActivity.class);
        // ViewPager page fragments are found by the tag FragmentPagerAdapter gives them, built
        // from the pager id and the position: here page 0 of tab_viewpager, and inside it page 0
        // of viewpager.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tab_viewpager + ":0");
        RecyclerView homeList = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView().findViewById(R.id.recyclerview);
        // laidOut lays the list out so its rows exist; the plate grid shows up once home data has
        // loaded, and three plates are expected.
        assertTrue(AppHarness.waitFor(() -> laidOut(homeList).findViewById(R.id.grid_plate) != null
                && ((AdapterView<?>) homeList.findViewById(R.id.grid_plate)).getAdapter().getCount() == 3, 5000));
        homeList.findViewById(R.id.layout_new).performClick();
        Activity arrivals = AppHarness.next(main);
        assertEquals("今日上新", ((TextView) arrivals.findViewById(R.id.title_text)).getText().toString());
        RecyclerView list = arrivals.findViewById(R.id.recyclerview);
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getItemCount() == 12, 5000));
        assertEquals("Type-C快充数据线 1米 两条装", title(list, 0)); // newest first

        ((AdapterView<?>) homeList.findViewById(R.id.grid_view)).performItemClick(null, 1, 1);
        Activity subject = AppHarness.next(main);
        assertEquals("专题-零食狂欢", ((TextView) subject.findViewById(R.id.title_text)).getText().toString());
        RecyclerView goods = subject.findViewById(R.id.recyclerview);
        assertTrue(AppHarness.waitFor(() -> goods.getAdapter().getItemCount() == 3, 5000));
        row(goods, 0).performClick();
        // Only the started intent is checked, read from the shadow of the subject screen.
        assertEquals(GoodsDetailedActivity.class.getName(), shadowOf(subject).getNextStartedActivity().getComponent().getClassName());

        AdapterView<?> plates = homeList.findViewById(R.id.grid_plate);
        plates.performItemClick(null, 2, 2); // a web guide, not a JD plate: nothing opens
        // getNextStartedActivity removes the intent it returns, so null here reflects only starts
        // after the earlier reads.
        assertNull(shadowOf(main).getNextStartedActivity());
        plates.performItemClick(null, 1, 1);
        assertEquals(PlateItemsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ninePointNineListsGoodsByPriceTab() throws Exception {
        FragmentActivity screen = (FragmentActivity) open(TabHomeGoodsPriceActivity.class);
        assertEquals("9块9包邮", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        // Category 1 is the first price tab, and three goods are expected on it.
        RecyclerView cheap = page(screen, FrameHomeGoodsPriceFragment.class, "extra_key_category", 1, 3);
        for (int i = 0; i < 3; i++) {
            String price = ((TextView) row(cheap, i).findViewById(R.id.discount_price)).getText().toString();
            // The leading label is stripped from the price text before parsing, and each of the
            // three rows must be at most 9.9.
            assertTrue(price, Double.parseDouble(price.replace("券后", "")) <= 9.9);
        }
        SmartTabLayout tabs = screen.findViewById(R.id.pager_title_strip);
        assertEquals("19.9元", ((TextView) tabs.getTabAt(1)).getText().toString());
        tabs.getTabAt(1).performClick();
        // Tab index 1 maps to category 2, so the category argument is one more than the tab
        // position.
        RecyclerView up19 = page(screen, FrameHomeGoodsPriceFragment.class, "extra_key_category", 2, 1);
        assertEquals("简素男士纯棉T恤 圆领短袖", title(up19, 0));
    }

    @Test
    public void rankListShowsEachRankBySales() throws Exception {
        FragmentActivity screen = (FragmentActivity) open(RankListActivity.class);
        assertEquals("爆款榜单", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        // Category 1 is the first rank tab, with six goods; its first row shows sales 120.
        RecyclerView hour = page(screen, RankListFragment.class, "extra_key_category", 1, 6);
        assertEquals("花研补水保湿面膜 20片装", title(hour, 0));
        assertEquals("销量 120", ((TextView) row(hour, 0).findViewById(R.id.sales)).getText().toString());
        SmartTabLayout tabs = screen.findViewById(R.id.pager_title_strip);
        assertEquals("出单榜", ((TextView) tabs.getTabAt(3)).getText().toString());
        tabs.getTabAt(3).performClick();
        // Tab index 3 is category 4; this rank shows an order index in sales_index and hides the
        // sales field.
        RecyclerView total = page(screen, RankListFragment.class, "extra_key_category", 4, 6);
        View first = row(total, 0);
        assertTrue(((TextView) first.findViewById(R.id.sales_index)).getText().toString().startsWith("出单指数 "));
        assertEquals(View.GONE, first.findViewById(R.id.sales).getVisibility());
    }

    @Test
    public void flashSaleSlotsTellSoldOutAndNotStartedAndOpenRunningGoods() throws Exception {
        Activity screen = open(PanicBuyActivity.class);
        TabLayout slots = screen.findViewById(R.id.tl_tab);
        // There are 15 slot tabs. Tab 0 is labelled as yesterday's slot and tab 11 as tomorrow's;
        // the comments below place today's 00:00 slot at tab 5.
        assertEquals(15, slots.getTabCount());
        assertEquals("昨天开抢", ((TextView) slots.getTabAt(0).getCustomView().findViewById(R.id.tab_text2)).getText().toString());
        assertEquals("明天开抢", ((TextView) slots.getTabAt(11).getCustomView().findViewById(R.id.tab_text2)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        assertTrue(AppHarness.waitFor(() -> slots.getSelectedTabPosition() >= 5, 3000)); // the slot running now, today
        // The result is ignored and the condition never holds, so this only lets one second pass
        // before another slot is chosen.
        AppHarness.waitFor(() -> false, 1000);

        slots.getTabAt(0).select(); // yesterday 00:00: sold out (today's 00:00 slot holds the same goods, without the overlay)
        // The goods here match today's 00:00 slot, so the visible iv_icon_bg overlay is what marks
        // this slot as sold out.
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getItemCount() == 1 && title(list, 0).startsWith("露米纯棉短袖T恤女")
                && row(list, 0).findViewById(R.id.iv_icon_bg).getVisibility() == View.VISIBLE, 5000));
        row(list, 0).performClick();
        // Clicking a sold-out row shows a dialog instead of starting the detail screen.
        assertEquals("您来迟，快抢商品已被抢光!", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        slots.getTabAt(11).select(); // tomorrow 10:00: not started
        // Tomorrow's slot lists two goods; clicking the first only shows the not-started dialog.
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000));
        row(list, 0).performClick();
        assertEquals("亲爱的，快抢商品即将开始哦!", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        slots.getTabAt(5).select(); // today 00:00: running
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getItemCount() == 1 && title(list, 0).startsWith("露米纯棉短袖T恤女"), 5000));
        row(list, 0).performClick();
        // Only a running slot's row starts GoodsDetailedActivity.
        assertEquals(GoodsDetailedActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
